/*
 * Saves the trimmed name and password to private prefs on every click, even when they are empty.
 * It then checks the account name before the password, so at most one field gets an error and
 * focus. Only when both fields are non-empty does it call performLogin.
 */
package com.solnonia.vtlib.authentication

import android.text.TextUtils
import android.view.View

import app.StringRes

/** Listener to handle user click event of the login button.  */
internal class LoginButtonListener
/** Constructor.  */
(private val fragment: AuthenticatorFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val accountName = fragment.accountNameEt.text.toString().trim()
        val password = fragment.passwordEt.text.toString().trim()

        // store what user typed
        fragment.privatePrefs
                .edit()
                .putString(fragment.lastLoginKey, accountName)
                .putString(fragment.lastPasswordKey, password)
                .apply()

        // The branches are checked in order; with both fields empty, only the account name field
        // shows an error.
        when {
            TextUtils.isEmpty(accountName) -> {
                fragment.accountNameEt.error = fragment.getString(StringRes.error_required_username)
                fragment.accountNameEt.requestFocus()
            }
            TextUtils.isEmpty(password) -> {
                fragment.passwordEt.error = fragment.getString(StringRes.error_required_password)
                fragment.passwordEt.requestFocus()
            }
            else -> {
                fragment.performLogin(accountName, password)
            }
        }
    }
}
