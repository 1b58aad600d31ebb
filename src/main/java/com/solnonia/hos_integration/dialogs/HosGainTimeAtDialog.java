/*
 * Runs the shared gain-time dialog with no arguments and ends its host activity when it is
 * dismissed, so the dialog acts as the whole screen.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;

import com.solnonia.drivertraq.dialogs.GainTimeDialog;

public class HosGainTimeAtDialog extends GainTimeDialog {
    public static final String HOS_GAIN_TIME_AT_DIALOG_TAG = "GainTimeAtDialog";

    public static HosGainTimeAtDialog newInstance() {
        return new HosGainTimeAtDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
