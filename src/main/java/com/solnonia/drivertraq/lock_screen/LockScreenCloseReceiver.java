/*
 * Broadcast receiver that finishes the lock screen activity on every broadcast it receives; which
 * intents reach it depends on how it is registered. A null context or intent throws before
 * finishing.
 */
package com.solnonia.drivertraq.lock_screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class LockScreenCloseReceiver extends BroadcastReceiver {
    final LockScreenWarningActivity activity;

    LockScreenCloseReceiver(LockScreenWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        
        activity.finish();
    }
}
