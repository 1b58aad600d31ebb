package com.solnonia.drivertraq.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver which dismisses the [TollRoadPrefsDialog] when it is shown as the locked clocks.
 *
 * @property dialog the [TollRoadPrefsDialog] to potentially dismiss
 */
public final class LockedClocksReceiver extends BroadcastReceiver {
    final TollRoadPrefsDialog dialog;

    LockedClocksReceiver(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Dismiss the [dialog]
     *
     * @param context the [Context] calling the receiver
     * @param intent the [Intent] passed to the receiver
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // If this is a [TollRoadPrefsDialog] which is locked, dismiss
        if ("LockedTimeRemainingClocks".equals(dialog.getTag())) {
            // A broadcast can arrive after the host has saved its state; a plain dismiss would
            // throw there, while this one just drops the state change.
            dialog.dismissAllowingStateLoss();
        }
    }
}
