package com.solnonia.vtlib.authentication;

import android.widget.CompoundButton;

final class RememberMeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    RememberMeCheckedListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Persists the choice under the fragment's save-password key. apply() writes
        // asynchronously without blocking the UI.
        LoginFragment.getPrivatePrefs(fragment).edit().putBoolean(LoginFragment.getSavePasswordKey(fragment), isChecked).apply();
    }

    final /* synthetic */ LoginFragment fragment;
}
