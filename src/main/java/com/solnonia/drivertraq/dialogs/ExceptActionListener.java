package com.solnonia.drivertraq.dialogs;

import android.view.View;

/**
 * A [View.OnClickListener] which shows the date picker of the [HistoryChangeDialog]
 *
 * @property dialog the [HistoryChangeDialog] to handle
 */
final class ExceptActionListener implements View.OnClickListener {
    final HistoryChangeDialog dialog;

    /**
     * Shows a date picker for [dialog]
     *
     * @param view the view calling on click
     */
    @Override
    public final void onClick(View view) {
        // Only opens the date picker; nothing else on the dialog changes here.
        HistoryChangeDialog.showDatePicker(dialog);
    }

    ExceptActionListener(HistoryChangeDialog dialog) {
        this.dialog = dialog;
    }
}
