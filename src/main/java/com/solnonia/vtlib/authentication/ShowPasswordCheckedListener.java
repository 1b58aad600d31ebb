package com.solnonia.vtlib.authentication;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

final class ShowPasswordCheckedListener implements CompoundButton.OnCheckedChangeListener {
    ShowPasswordCheckedListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Changing the transformation method resets the cursor, so the selection start is saved
        // here and restored afterwards.
        int selectionStart = LoginFragment.getPasswordEt(fragment).getSelectionStart();
        // Checked shows the password as plain text, and unchecked masks it again.
        LoginFragment.getPasswordEt(fragment).setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        LoginFragment.getPasswordEt(fragment).setSelection(selectionStart);
    }

    final /* synthetic */ LoginFragment fragment;
}
