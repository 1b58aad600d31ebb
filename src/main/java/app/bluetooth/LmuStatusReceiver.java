/*
 * Handles broadcast connection status for an LmuConnection. Each intent's parcel extra is read and
 * checked to be a CmfConnectionStatus; anything else, or a parcel that fails to unpack, is
 * dropped. A status is acted on only when it differs from the stored flag or no status has been
 * handled yet, and then the flags are updated and either a reader is installed on the worker
 * handler or a disconnect is reported.
 */
package app.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import ble.gatt.ReaderFactory;

import com.calamp.mdt.cmfapi.CmfConnectionStatus;

public final class LmuStatusReceiver extends BroadcastReceiver {

    final LmuConnection lmuConnection;
    final Handler handler;
    final ReaderFactory dataReaderFactory;

    LmuStatusReceiver(LmuConnection lmuConnection, Handler handler, ReaderFactory dataReaderFactory) {
        this.lmuConnection = lmuConnection;
        this.handler = handler;
        this.dataReaderFactory = dataReaderFactory;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Parcelable parcelableExtra = null;

        // A BadParcelableException from unpacking is logged and leaves the extra null, so the
        // broadcast is ignored instead of crashing the receiver.
        try {
            parcelableExtra = intent.getParcelableExtra("com.calamp.mdt.cmf.extra.DATA_NAME");
        } catch (BadParcelableException e) {
            Log.i(LmuConnection.getTag(lmuConnection), "encountered a bad parcel. unknown msg type.");
        }

        // Extras of any other parcel type are treated the same as a missing extra.
        if (!(parcelableExtra instanceof CmfConnectionStatus)) {
            parcelableExtra = null;
        }

        if (parcelableExtra != null) {
            CmfConnectionStatus status = (CmfConnectionStatus) parcelableExtra;
            Log.d(LmuConnection.getTag(lmuConnection), "LMU connection status received.");

            // Example: on the first broadcast with disconnected status, the stored flag is false
            // and pending is true, so the status is still handled and the disconnect is reported;
            // a second identical broadcast changes nothing.
            boolean wasConnected = LmuConnection.isLmuConnected(lmuConnection);
            if (status != null) {
                // Ignore an unchanged state unless no status has been handled yet
                if (wasConnected != status.isConnectedToLmu() || LmuConnection.isStatusPending(lmuConnection)) {
                    LmuConnection.setStatusPending(lmuConnection, false);
                    LmuConnection.setLmuConnected(lmuConnection, status.isConnectedToLmu());

                    if (LmuConnection.isLmuConnected(lmuConnection)) {
                        // Reader creation is posted to the worker handler rather than done on the
                        // broadcast thread.
                        handler.post(new ConnectionStatusRunnable(this));
                    } else {
                        // Reported with the true flag each time the status goes from connected to
                        // disconnected, or on a first status that is disconnected.
                        lmuConnection.notifyStatus("Disconnected from LMU4230", true);
                    }
                }
            }
        }
    }
}
