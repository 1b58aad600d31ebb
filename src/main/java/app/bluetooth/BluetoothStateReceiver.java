/*
 * Reacts to Bluetooth adapter on/off broadcasts for one connection service. It shows a toast for
 * each of the two states and, when Bluetooth comes back on while the service is still live, asks
 * the service to report a reset. In debug mode it logs the service's connection status under the
 * service's tag.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.crash.ErrorLogger;

import com.solnonia.vtlib.preferences.VtDevicePreferences;

public final class BluetoothStateReceiver extends BroadcastReceiver {

    final BluetoothConnectionService connection;
    final VtDevicePreferences preferences;

    /**
     * Package-private, so only code in app.bluetooth can build it with the service whose status it
     * reads and notifies.
     */
    BluetoothStateReceiver(BluetoothConnectionService connection, VtDevicePreferences preferences) {
        this.connection = connection;
        this.preferences = preferences;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing extra yields ERROR, which matches neither case and falls to default;
            // intermediate states such as turning on or turning off also do nothing here.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Toast.makeText(context, "Bluetooth disabled.", Toast.LENGTH_LONG).show();

                    if (preferences.isDebugMode()) {
                        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                        String TAG = BluetoothConnectionService.getTag(connection);
                        errorLogger.logMessage(TAG, "onReceive BluetoothAdapter.STATE_OFF connectionStatus=" + connection.getConnectionStatus() , (Throwable) null);
                    }
                    break;

                case BluetoothAdapter.STATE_ON:
                    Toast.makeText(context, "Bluetooth enabled.", Toast.LENGTH_LONG).show();

                    if (preferences.isDebugMode()) {
                        ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                        String TAG = BluetoothConnectionService.getTag(connection);
                        errorLogger.logMessage(TAG, "onReceive BluetoothAdapter.STATE_ON connectionStatus=" + connection.getConnectionStatus() , (Throwable) null);
                    }
                    // A disposed service is left alone, so turning Bluetooth on after shutdown
                    // shows the toast but sends no status.
                    if (!connection.isDisposed()) {
                        connection.notifyStatus("Bluetooth re-enabled. Bluetooth connection will be reset.", false);
                    }
                    break;

                default: break;
            }

            // Runs for every state-change broadcast, including the states the switch ignores.
            if (preferences.isDebugMode()) {
                ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                String TAG = BluetoothConnectionService.getTag(connection);
                errorLogger.logMessage(TAG, "onReceive finishing connectionStatus=" + connection.getConnectionStatus() , (Throwable) null);
            }
        }
    }
}
