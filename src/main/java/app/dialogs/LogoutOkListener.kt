/*
 * Passes a logout confirmation tap to the hosting activity, if it implements the confirm listener,
 * with the argument account in a one-item list and the checkbox state.
 */
package app.dialogs

import android.accounts.Account
import android.view.View

/**
 * Click listener that confirms the logout of the dialog's account and dismisses the dialog.
 */
internal class LogoutOkListener(private val dialog: LogoutDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val callbackActivity = dialog.activity

        if (callbackActivity is LogoutDialogFragment.OnLogoutConfirmListener) {
            val account = dialog.arguments!!.getParcelable<Account>(LogoutDialogFragment.getArgAccountKey())
            val accountList = ArrayList<Account>()
            accountList.add(account)
             callbackActivity.onLogoutConfirm(dialog, accountList, LogoutDialogFragment.getOffDutyCheckBox(dialog).isChecked)
        }

        // Runs whether or not a listener was found.
        dialog.dismissAllowingStateLoss()
    }
}
