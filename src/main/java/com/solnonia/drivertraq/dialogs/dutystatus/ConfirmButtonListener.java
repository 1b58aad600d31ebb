package com.solnonia.drivertraq.dialogs.dutystatus;

import android.view.View;

import app.StringRes;
import app.dialogs.ConfirmationDialog;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;

/**
 * The ConfirmButtonListener class is the click listener that stores the form values and completes the duty status
 * change. Driving while the Not CMV exception is set first asks to confirm the removal of that exception.
 */
final class ConfirmButtonListener implements View.OnClickListener {
    final DutyStatusChangeDialog dialog;

    @Override
    public final void onClick(View it) {
        // The note is stored first so it reaches the model on both paths.
        dialog.getModel().setNote(DutyStatusChangeDialog.getNoteEt(dialog).getText().toString());

        // Driving with Not CMV set hands completion to the confirmation dialog; only its positive
        // answer completes.
        if (dialog.getModel().getEventType() == EventType.Driving && dialog.getUserPrefs().getHosExceptions().contains(HosException.NotCmv)) {
            ConfirmationDialog.Factory companion = ConfirmationDialog.Companion;
            String title = dialog.getAppContext().getString(StringRes.warning);
            ConfirmationDialog confirmation = ConfirmationDialog.Factory.newInstance(title, dialog.getAppContext().getString(StringRes.confirm_remove_not_cmv_exception), (android.os.Bundle) null);
            confirmation.setListener(new RemoveExceptionDialogListener(this));
            confirmation.show(dialog.requireFragmentManager(), null);
        } else {
            // Break id, break note and alarm are stored only on this path, never after the
            // confirmation.
            dialog.getModel().setBreakId(DutyStatusChangeDialog.getSpinnerBreaks(dialog).getSelectedItemId());
            dialog.getModel().setBreakNote(DutyStatusChangeDialog.getSpinnerBreaks(dialog).getSelectedItem().toString());
            dialog.getModel().setShouldSetAlarm(DutyStatusChangeDialog.getShouldStartBreakSw(dialog).isChecked());
            dialog.getDutyStatusChangePresenter().onComplete();
        }

    }

    ConfirmButtonListener(DutyStatusChangeDialog dialog) {
        this.dialog = dialog;
    }
}
