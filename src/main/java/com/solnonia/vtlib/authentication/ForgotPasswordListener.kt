/*
 * Opens a password-reset dialog, prefilled with the trimmed account name currently typed in the
 * fragment.
 */
package com.solnonia.vtlib.authentication

import android.view.View

import com.solnonia.vtlib.authentication.dialogs.PasswordResetDialog

internal class ForgotPasswordListener(private val fragment: AuthenticatorFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val accountName = fragment.accountNameEt.text.toString().trim()

        // The dialog is shown with a null tag, so it cannot be looked up later by tag.
        PasswordResetDialog.newInstance(accountName).show(fragment.requireFragmentManager(), null)
    }
}
