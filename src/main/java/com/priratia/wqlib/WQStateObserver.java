/*
 * An abstract receiver that turns the five local broadcast actions sent by WQSmartService into
 * callbacks a subclass implements. register must be called to start receiving, and unregister with
 * the same kind of context to stop. Unknown actions are ignored.
 */
package com.priratia.wqlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives the connection events WQSmartService broadcasts locally.
 */
public abstract class WQStateObserver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.priratia.WQ.ACTION_GATT_CONNECTED".equals(action)) {
            onConnected();
        } else if ("com.priratia.WQ.ACTION_GATT_DISCONNECTED".equals(action)) {
            onDisconnected();
        } else if ("com.priratia.WQ.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            onDiscovered();
        } else if ("com.priratia.WQ.ACTION_OBD_AVAILABLE".equals(action)) {
            onDataAvailable();
        } else if ("com.priratia.WQ.ACTION_OPERATION_FAILED".equals(action)) {
            // errorCode falls back to 1 when the extra is missing; WQSmartService sends 5 for
            // failures.
            onError(new OperationResult(intent.getIntExtra("errorCode", 1), intent.getStringExtra("errorCause")));
        }
    }

    public abstract void onError(OperationResult result);

    public abstract void onDisconnected();

    public abstract void onConnected();

    public abstract void onDiscovered();

    public abstract void onDataAvailable();

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.priratia.WQ.ACTION_GATT_CONNECTED");
        filter.addAction("com.priratia.WQ.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.priratia.WQ.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.priratia.WQ.ACTION_OBD_AVAILABLE");
        filter.addAction("com.priratia.WQ.ACTION_OPERATION_FAILED");
        // LocalBroadcastManager delivers only broadcasts sent in this process through its own
        // instance, which is how WQSmartService sends them.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
