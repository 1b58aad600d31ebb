/*
 * Switches the fragment's password field between plain and masked text when the checkbox changes.
 */
package com.solnonia.vtlib.authentication;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

final class ShowPasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {
    ShowPasswordCheckedListener(AuthenticatorFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Setting a transformation method re-applies the text and moves the cursor. The selection
        // start is therefore read first and restored afterwards, so the cursor stays where the
        // user left it.
        int selectionStart = AuthenticatorFragment.getPasswordEt(fragment).getSelectionStart();
        AuthenticatorFragment.getPasswordEt(fragment).setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        AuthenticatorFragment.getPasswordEt(fragment).setSelection(selectionStart);
    }

    final /* synthetic */ AuthenticatorFragment fragment;
}
