/*
 * Watches the Priratia service client's state and turns both errors and disconnects into a
 * "ClientDeviceHandler.MESSAGE_DISCONNECTED" status on the error handler. The status report is
 * posted to the handler, not sent inside the observer callback. Log lines use the owning
 * PriratiaVbusSource's tag.
 */
package ble.gatt;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import com.priratia.wqlib.OperationResult;
import com.priratia.wqlib.WQStateObserver;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

/**
 * Both onError and onDisconnected end by posting a disconnect report to the handler. The other
 * overrides do nothing.
 */
public final class PriratiaBleCallback extends WQStateObserver {
    final PriratiaVbusSource client;

    @Override
    public void onError(@Nullable OperationResult operationResult) {
        String cause;
        // The message is logged only when both the result and its cause are non-null. The
        // disconnect is reported either way.
        if (operationResult != null && (cause = operationResult.cause) != null) {
            Log.e(PriratiaVbusSource.getLogTag(client), cause);
            if (devicePrefs.isDebugMode()) {
                ErrorLogger.logMessage(ErrorLogger.INSTANCE, PriratiaVbusSource.getLogTag(client), cause, null, 4, null);
            }
        }

        handler.post(new ReportDisconnectRunnableAlt(this));
    }

    @Override
    public void onDisconnected() {
        // The adapter state only goes into the log message. No branch depends on it.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        String msg = "ClientDeviceHandler.handleMessage " + "PriratiaBleSmartDataReader.MESSAGE_DISCONNECTED btAdapter.getState()=" + btAdapter.getState();
        Log.e(PriratiaVbusSource.getLogTag(client), msg);
        handler.post(new ReportDisconnectRunnable(this));
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDiscovered() {
    }

    @Override
    public void onDataAvailable() {
    }

    /**
     * In onError, this decides whether the cause is also sent to ErrorLogger.
     */
    final VtDevicePreferences devicePrefs;
    /**
     * Both report runnables read this field to send the disconnect status.
     */
    final StatusCallback errorHandler;
    final Handler handler;

    PriratiaBleCallback(PriratiaVbusSource client,
                         Handler handler,
                         StatusCallback errorHandler,
                         VtDevicePreferences devicePrefs) {
        this.client = client;
        this.handler = handler;
        this.errorHandler = errorHandler;
        this.devicePrefs = devicePrefs;
    }
}
