/*
 * Dialog button handler that only finishes the OneMinuteConfirmOnDutyActivityDialog it holds,
 * ignoring which dialog interface and button id fired the click.
 */
package com.solnonia.vtlib.activities;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final OneMinuteConfirmOnDutyActivityDialog dialog;

    DismissClickListener(OneMinuteConfirmOnDutyActivityDialog activityDialog) {
        this.dialog = activityDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.dialog.finish();
    }
}
