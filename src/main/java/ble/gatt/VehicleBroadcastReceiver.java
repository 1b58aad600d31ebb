/*
 * Receives vehicle broadcasts and hands each intent to the manager's worker handler as an
 * IntentDispatchTask, so parsing runs off the receiving thread.
 */
package ble.gatt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public final class VehicleBroadcastReceiver extends BroadcastReceiver {
    final VehicleDataManager manager;
    final Handler handler;

    @Override
    public void onReceive(Context context, final Intent intent) {
        // onReceive returns at once, and the intent is processed later, in handler order.
        this.handler.post((Runnable) (new IntentDispatchTask(this, intent)));
    }

    VehicleBroadcastReceiver(VehicleDataManager manager, Handler handler) {
        this.manager = manager;
        this.handler = handler;
    }
}
