/*
 * Click handler that closes the lock screen warning by finishing the activity it holds, whichever
 * view was clicked.
 */
package com.solnonia.drivertraq.lock_screen;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final LockScreenWarningActivity activity;

    DismissClickListener(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        activity.finish();
    }
}
