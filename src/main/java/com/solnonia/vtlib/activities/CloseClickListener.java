/*
 * Click handler that closes the SendEmailActivityDialog it was built with by finishing that
 * activity when its view is tapped.
 */
package com.solnonia.vtlib.activities;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final SendEmailActivityDialog dialog;

    CloseClickListener(SendEmailActivityDialog activityDialog) {
        this.dialog = activityDialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.finish();
    }
}
