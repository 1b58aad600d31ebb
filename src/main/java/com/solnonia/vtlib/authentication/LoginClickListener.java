package com.solnonia.vtlib.authentication;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {

    LoginClickListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View it) {
        // Every click builds and runs a fresh LoginTask with the fragment's HTTP helper.
        fragment.new LoginTask(fragment.getOkHttpHelper()).execute();
    }

    final /* synthetic */ LoginFragment fragment;
}
