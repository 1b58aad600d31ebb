/*
 * Opens the toll-road preferences dialog in its unlocked form and finishes the host activity on
 * dismiss, so the dialog stands as a screen of its own.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.TollRoadPrefsDialog;

public class HosTimeRemainingClocksDialog extends TollRoadPrefsDialog {
    public static final String HOS_TIME_REMAINING_DIALOG_TAG = "TimeRemainingDialog";

    public static HosTimeRemainingClocksDialog newInstance() {
        Bundle args = new Bundle();
        // is_lock is always false here; this factory offers no way to open the locked form.
        args.putBoolean("is_lock", false);

        HosTimeRemainingClocksDialog dialog = new HosTimeRemainingClocksDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
