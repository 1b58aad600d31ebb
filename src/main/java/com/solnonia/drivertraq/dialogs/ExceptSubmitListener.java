package com.solnonia.drivertraq.dialogs;

import android.view.View;

import app.common.core.R;
import app.dialogs.ConfirmationDialog;
import app.dialogs.ErrorDialogFragment;

import com.solnonia.hos.model.impl.HosException;

import kotlin.text.StringsKt;

/**
 * A [View.OnClickListener] to handle the submit of the [ExceptionDialog]
 *
 * @property dialog the [ExceptionDialog] to handle
 */
final class ExceptSubmitListener implements View.OnClickListener {
    final ExceptionDialog dialog;

    /**
     * Save the changes made and dismiss the [dialog]
     *
     * @param view the [View] calling on click
     */
    @Override
    public final void onClick(View view) {
        // Retrieve the [String] from the [EditText]
        String remarksText = ExceptionDialog.getEtExceptionRemarks(dialog).getText().toString();

        // If exceptions are being checked and the remarks are empty, alert the user and focus the remarks field
        if (ExceptionDialog.getSelectedExceptions(dialog).size() > 0 && StringsKt.isBlank(remarksText)) {
            // Any selected exception needs a non-blank remark. The error is shown and the submit
            // stops, so nothing is saved.
            ErrorDialogFragment.Companion.newInstance(dialog.getAppContext().getString(R.string.except_error_message_reason_empty))
                    .show(dialog.requireFragmentManager(), "ExceptReasonEmpty");
            // Clearing the field removes whitespace-only input before focus returns to it.
            ExceptionDialog.getEtExceptionRemarks(dialog).setText("");
            ExceptionDialog.getInputValidationTv(dialog).setVisibility(View.VISIBLE);
            ExceptionDialog.getEtExceptionRemarks(dialog).requestFocus();
            return;
        }

        // If the oil field exception is not selected but waiting at site is, prompt the user to convert the option to
        // an exception
        if (!ExceptionDialog.getSelectedExceptions(dialog).contains(HosException.OilFieldOperations)
                && ExceptionDialog.isWaitingAtSite(dialog)) {
            // Runs only after the remark check passes. Mask 4 means the third argument falls back
            // to its default, so the null passed there is ignored.
            ConfirmationDialog confirmationDialog = ConfirmationDialog.Factory.newInstance(dialog.getAppContext().getString(R.string.warning), dialog.getAppContext().getString(R.string.except_warning_message_convert_waitingAtSite), (android.os.Bundle) null);
            // Request code 1 sends the answer back to the ExceptionDialog. Saving does not happen
            // on this path.
            confirmationDialog.setTargetFragment(dialog, 1);
            confirmationDialog.show(dialog.requireFragmentManager(), "ChangeException");
            return;
        }

        // If there is no issue, save the changes and dismiss the dialog
        ExceptionDialog.callSaveAndDismiss(dialog);
    }

    ExceptSubmitListener(ExceptionDialog dialog) {
        this.dialog = dialog;
    }
}
