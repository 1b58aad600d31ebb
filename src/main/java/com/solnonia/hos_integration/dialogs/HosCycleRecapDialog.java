/*
 * Shows the shared cycle recap dialog with no arguments and finishes its host activity once the
 * dialog is dismissed, so closing the dialog also closes the screen.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;

import com.solnonia.drivertraq.dialogs.HosRecapDialog;

public class HosCycleRecapDialog extends HosRecapDialog {
    public static final String HOS_CYCLE_RECAP_DIALOG_TAG = "HOS_CYCLE_RECAP_DIALOG_TAG";

    public static HosCycleRecapDialog newInstance() {
        return new HosCycleRecapDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // getActivity() is null once the fragment is detached, and then the finish is skipped.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
