/*
 * Links a WQServiceClient to the bound WQSmartService. On connection it takes the service from the
 * LocalBinder, marks the client bound and initializes Bluetooth with the client's static context.
 * On disconnection it only clears the bound flag.
 */
package com.priratia.wqlib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class ServiceConnectionHandler implements ServiceConnection {
    final WQServiceClient owner;

    ServiceConnectionHandler(WQServiceClient client) {
        this.owner = client;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {

        // The binder must be a WQSmartService.LocalBinder, or this cast throws ClassCastException.
        owner.service = ((WQSmartService.LocalBinder) service).getService();

         Log.d("WQLib", "TS: onServiceConnected mService= " + owner.service );

        // bound is set before initialize, so it stays true even when initialization fails; that
        // failure is only logged.
        owner.bound = true;
        // Initializes Bluetooth in the bound service.
        if (!owner.service.initialize(WQServiceClient.context)) {
            Log.e("WQLib", "TS: Unable to initialize Bluetooth");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.e("WQLib", "TS: onServiceDisconnected; Cleanup not performed");
        // owner.service keeps its reference; only the flag changes.
        owner.bound = false;
    }
};
