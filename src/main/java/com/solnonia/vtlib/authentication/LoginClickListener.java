/*
 * Click handler that runs a new ResendEmailTask, an inner class bound to the fragment, using the
 * fragment's ApiClient.
 */
package com.solnonia.vtlib.authentication;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {

    LoginClickListener(AuthenticatorFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onClick(View it) {
        fragment.new ResendEmailTask(fragment.getOkHttpHelper()).execute();
    }

    final /* synthetic */ AuthenticatorFragment fragment;
}
