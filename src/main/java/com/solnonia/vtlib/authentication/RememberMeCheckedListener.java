/*
 * Saves the checkbox state as a boolean in the fragment's private SharedPreferences under its
 * save-password key. apply() writes asynchronously, so the listener returns at once.
 */
package com.solnonia.vtlib.authentication;

import android.widget.CompoundButton;

final class RememberMeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    RememberMeCheckedListener(AuthenticatorFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AuthenticatorFragment.getPrivatePrefs(fragment).edit().putBoolean(AuthenticatorFragment.getSavePasswordKey(fragment), isChecked).apply();
    }

    final /* synthetic */ AuthenticatorFragment fragment;
}
