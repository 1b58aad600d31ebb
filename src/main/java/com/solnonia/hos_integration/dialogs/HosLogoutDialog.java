/*
 * Shows the logout dialog for one account, then uses the shared LaunchState to decide the host
 * activity's fate on dismiss. A pending intent is started and the activity finishes; a pending
 * flag with no intent keeps it open; otherwise it just finishes.
 */
package com.solnonia.hos_integration.dialogs;

import android.accounts.Account;
import android.content.DialogInterface;
import android.os.Bundle;

import app.dialogs.LogoutDialogFragment;

import com.solnonia.vtlib.app.LaunchState;

public class HosLogoutDialog extends LogoutDialogFragment {
    public static final String HOS_LOGOUT_DIALOG_TAG = "LogoutDialog";

    private static final String ARG_IS_HIDDEN = "isHidden";
    private static final String ARG_ACCOUNT = "account";

    public static HosLogoutDialog newInstance(Account account) {
        Bundle args = new Bundle();
        // The dialog is always built visible, and the account is passed as a Parcelable under the
        // keys defined above.
        args.putBoolean(ARG_IS_HIDDEN, false);
        args.putParcelable(ARG_ACCOUNT, account);


        HosLogoutDialog dialog = new HosLogoutDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // The intent is checked first, so the pending flag is ignored whenever an intent is also
        // pending.
        if (LaunchState.getPendingIntent() != null) {
            getAppContext().startActivity(LaunchState.getPendingIntent());
        } else if (LaunchState.getPendingFlag()) {
            // Leave the activity running while the flag is set.
            return;
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
