/*
 * Wraps the shared exception dialog so it can run as the whole content of a host activity, and
 * finishes that activity once the dialog is dismissed.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import com.solnonia.drivertraq.dialogs.ExceptionDialog;

import org.joda.time.LocalDate;

public class HosAddExceptionDialog extends ExceptionDialog {
    public static final String HOS_ADD_EXCEPTION_DIALOG_TAG = "HosExceptionDialog";

    public static HosAddExceptionDialog newInstance(String title, LocalDate date) {
        HosAddExceptionDialog dialog = new HosAddExceptionDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        // Joda LocalDate is Serializable, so the date can travel in the argument Bundle and
        // survives fragment re-creation.
        args.putSerializable("date", date);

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
