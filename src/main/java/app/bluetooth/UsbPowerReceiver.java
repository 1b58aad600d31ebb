package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.model.impl.ConnectionStatus;

import java.util.Objects;

/** Handles the USB permission result and power connect/disconnect events. */
public final class UsbPowerReceiver extends BroadcastReceiver {

    final UsbAccessoryConnection owner;

    UsbPowerReceiver(UsbAccessoryConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The permission result arrives with the package name as its action, the same string used
        // for the PendingIntent in UsbAccessoryConnection.
        if (Objects.equals(UsbAccessoryConnection.getPackageName2(owner), action)) {
            boolean granted = intent.getBooleanExtra("permission", false);

            // A denied permission is dropped with no retry.
            if (granted)
                UsbAccessoryConnection.openUsbAccessory(owner);
        }

        if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action))
            owner.notifyStatus("Usb Device Disconnected", true);

        // Skipped when already CONNECTED, so power events do not restart a live link.
        if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action) &&
                (ConnectionStatus.CONNECTED != owner.getConnectionStatus())) {
            // try to connect to USB Device 3000 ms later, on the worker thread, without blocking
            // the thread running onReceive.
            owner.getWorkerHandler().postDelayed(new ConnectRunnable(owner), 3000L);
        }
    }
}
