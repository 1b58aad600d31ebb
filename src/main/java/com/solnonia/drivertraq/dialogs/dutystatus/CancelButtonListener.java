package com.solnonia.drivertraq.dialogs.dutystatus;

import android.view.View;

/**
 * The CancelButtonListener class is the click listener for the dismissing the dialog
 */
final class CancelButtonListener implements View.OnClickListener {
    final DutyStatusChangeDialog dialog;

    @Override
    public final void onClick(View it) {
        // Closes without completing; edits the watchers already wrote stay in the model.
        dialog.dismiss();
    }

    CancelButtonListener(DutyStatusChangeDialog dialog) {
        this.dialog = dialog;
    }
}
