/*
 * Turns connection-updated broadcasts from the black box into manager actions. A reported
 * connection creates a reader and passes it to setDataReader. A reported disconnection goes
 * through notifyStatus with the failure dialog, which also queues a reconnect.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ble.gatt.ReaderFactory;

final class AzugaConnectionReceiver extends BroadcastReceiver {


    final ReaderFactory dataReaderFactory;
    final AzugaDeviceManager owner;


    private static final String ACTION_CONNECTION_UPDATED = "com.azuga.eld.action.CONNECTION_UPDATED";

    AzugaConnectionReceiver(AzugaDeviceManager owner, ReaderFactory dataReaderFactory) {

        this.owner = owner;
        this.dataReaderFactory = dataReaderFactory;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Other actions are ignored, and the extra defaults to false, so a broadcast without it
        // counts as a disconnection.
        if (ACTION_CONNECTION_UPDATED.equals(intent.getAction())) {

            // A connection update from the Azuga device was received.

            boolean connected = intent.getBooleanExtra("isBlackBoxConnected", false);
            Log.d(AzugaDeviceManager.getTag(owner), "Azuga connection status received. Connected: " + connected);

            // statusPending starts true, so the first report is always handled. For example, a
            // first report of false still matches the initial blackBoxConnected of false, yet it
            // resets the link and queues a reconnect.
            if (owner.isBlackBoxConnected() == connected && !owner.isStatusPending()) {
                // Nothing has changed.
                return;
            }

            owner.setStatusPending(false);
            owner.setBlackBoxConnected(connected);

            if (owner.isBlackBoxConnected()) {
                owner.setDataReader(dataReaderFactory.createAzugaReader());
            } else {
                owner.notifyStatus("Disconnected from Azuga device", true);
            }
        }
    }
}
