/*
 * Takes any broadcast, ignoring the intent's contents, and posts a DebugDataTask to the handler so
 * the manager's debug command runs outside onReceive.
 */
package ble.gatt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.jetbrains.annotations.NotNull;

public final class DebugDataReceiver extends BroadcastReceiver {
    final EldVbusManager manager;
    final Handler handler;
    
    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        this.handler.post(new DebugDataTask(this));
    }
    
    DebugDataReceiver(EldVbusManager manager, Handler handler) {
        super();
        this.manager = manager;
        this.handler = handler;
    }
}
