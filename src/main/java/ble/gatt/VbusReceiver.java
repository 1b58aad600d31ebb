/*
 * Broadcast receiver that does no work in onReceive. It posts each received Intent to the handler
 * as an LmuIntentTask built with this receiver.
 */
package ble.gatt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

public final class VbusReceiver extends BroadcastReceiver {
    /**
     * owner, vehicle and context are not used here. They are kept for the posted task, which
     * receives this receiver.
     */
    final CalampVbusManager owner;
    final Handler handler;
    final VbusVehicle vehicle;
    final Context context;

    VbusReceiver(CalampVbusManager owner, Handler handler, VbusVehicle vehicle, Context context) {
        this.owner = owner;
        this.handler = handler;
        this.vehicle = vehicle;
        // The context stored here is the constructor's, not the one passed to onReceive.
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent rxIntent) {
        // The intent is handled later, on the handler's thread, so onReceive returns at once.
        handler.post(new LmuIntentTask(this, rxIntent));
    }
}
