/*
 * One onClick serves both buttons because this fragment is passed as the listener for each, and
 * the alert closes by itself after a press. Only BUTTON_POSITIVE maps to RESULT_OK; any other
 * button reports RESULT_CANCELED.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import app.R;

/**
 * Asks whether to go off duty before certifying. Yes sends RESULT_OK, No RESULT_CANCELED to the
 * target fragment under its request code.
 */
public final class ConfirmOffDutyDialog extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    public static ConfirmOffDutyDialog newInstance() {
        return new ConfirmOffDutyDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.go_off_duty)
                .setMessage(R.string.confirm_go_off_duty)
                .setPositiveButton(R.string.yes, this)
                .setNegativeButton(R.string.no, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment target = getTargetFragment();
        // Without a target fragment a press only closes the alert and nothing is reported.
        if (target != null) {
            // The data Intent is null, so the receiver gets only the request and result codes.
            // Closing without a button press does not reach this method, so nothing is reported
            // then.
            target.onActivityResult(getTargetRequestCode(), which == DialogInterface.BUTTON_POSITIVE ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }
}
