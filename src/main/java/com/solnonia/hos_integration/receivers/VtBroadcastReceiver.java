/*
 * Runs each incoming broadcast through a receiver built for its intent. The factory field is
 * filled by Dagger injection, and then a wake lock is taken. The factory creates a receiver from
 * the intent, and that receiver is executed. Any exception is logged and reported back to the
 * sender as a result broadcast with code 2. The lock is released in the finally block whatever the
 * outcome.
 */
package com.solnonia.hos_integration.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import app.hos.receivers.ReceiverFactory;

import dagger.android.AndroidInjection;

/**
 * Passes off processing of incoming broadcasts to the receiver created for the intent.
 */
public final class VtBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = VtBroadcastReceiver.class.getSimpleName();

    public ReceiverFactory broadcastHandlerFactory;

    private PowerManager.WakeLock wakeLock;

    @Override public void onReceive(Context context, Intent intent) {
        try {
            // Injection has to happen first, because broadcastHandlerFactory is field-injected and
            // is still null until this call.
            AndroidInjection.inject(this, context);
            acquireWakeLock(context);

            // A null receiver means the factory has no handler for this intent, so nothing runs
            // and no result is broadcast.
            AbstractReceiver receiver = broadcastHandlerFactory.createReceiver(intent);
            if (receiver != null) {
                receiver.execute();
            }
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage(), exception);
            // The failure result echoes the intent's REQUEST_CODE (-1 if absent) and its action
            // (empty if null).
            AbstractReceiver.Companion.broadcastResult(
                    context,
                    intent.getIntExtra("REQUEST_CODE", -1),
                    intent.getAction() != null ? intent.getAction() : "",
                    2,
                    exception.getMessage() != null ? exception.getMessage() : ""
            );

        } finally {
            // The lock is null when no PowerManager was available, so there is nothing to release
            // then.
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * The lock is acquired with no timeout, which is why the lint warning is suppressed, so it
     * stays held until onReceive's finally block releases it. Each call replaces the field with a
     * new lock.
     */
    @SuppressLint("WakelockTimeout")
    private void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager != null ? powerManager.newWakeLock(1, "FleetApp: DriverHistoryChangeReceiverWakeLock") : null;
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }}
