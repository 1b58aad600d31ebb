/*
 * Broadcast receiver that logs the new device time and calls the handler's onTimeChanged. It never
 * reads the intent, so it reacts to any broadcast it is registered for.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.joda.time.DateTime;

public final class TimeChangedReceiver extends BroadcastReceiver {
    final VbusConnectionHandler service;

    TimeChangedReceiver(VbusConnectionHandler vbusConnectionHandler) {
        service = vbusConnectionHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(VbusConnectionHandler.getTag(service), "Android device time has changed: " + DateTime.now().toString("hh:mm:ss"));
        VbusConnectionHandler.onTimeChanged(service);
    }
}
