/*
 * Dialog button handler for OneMinuteConfirmOnDutyActivityDialog: on click it runs the dialog's
 * static onDutyDeclined hook, then onDutyConfirmed, in that order, and then finishes the activity.
 */
package com.solnonia.vtlib.activities;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final OneMinuteConfirmOnDutyActivityDialog dialog;

    ConfirmClickListener(OneMinuteConfirmOnDutyActivityDialog activityDialog) {
        this.dialog = activityDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        OneMinuteConfirmOnDutyActivityDialog.onDutyDeclined(this.dialog);
        OneMinuteConfirmOnDutyActivityDialog.onDutyConfirmed(this.dialog);
        this.dialog.finish();
    }
}
