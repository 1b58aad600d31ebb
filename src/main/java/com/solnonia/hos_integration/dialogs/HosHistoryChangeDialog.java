package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.HistoryChangeDialog;

import org.joda.time.LocalDate;

/**
 * History-change dialog whose dismissal finishes the host activity.
 */
public class HosHistoryChangeDialog extends HistoryChangeDialog {
    public static final String TAG = "HosHistoryChangeDialog";

    public static HosHistoryChangeDialog newInstance() {
        // Takes the arguments the base factory builds for a new event today with no preset event
        // type, so this subclass reads the same arguments as the base.
        Bundle args = HistoryChangeDialog.Companion.newCreateEventInstance(LocalDate.now(), null).getArguments();

        HosHistoryChangeDialog dialog = new HosHistoryChangeDialog();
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
