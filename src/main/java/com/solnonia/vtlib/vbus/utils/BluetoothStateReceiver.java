/*
 * Reacts to Bluetooth adapter state broadcasts and keeps the scan dialog in step with them. When
 * Bluetooth turns off it tells the user, stops scanning, clears the list and disables the scan
 * button. When Bluetooth turns on it tells the user, enables the button and stores a fresh default
 * adapter on the fragment.
 */
package com.solnonia.vtlib.vbus.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.StringRes;

public final class BluetoothStateReceiver extends BroadcastReceiver {
    final BleScanDialogFragment scanner;

    BluetoothStateReceiver(BleScanDialogFragment bleScanDialogFragment) {
        scanner = bleScanDialogFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
            // If the extra is missing, Integer.MIN_VALUE is returned, which matches neither
            // branch, so the broadcast is ignored.
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
            // 10 = STATE_OFF, 12 = STATE_ON
            if (state == 10) {
                Toast.makeText(context, context.getString(StringRes.bluetooth_disabled), Toast.LENGTH_LONG).show();
                // The scan is stopped before the list is cleared and the button disabled, so no
                // further results arrive and the user cannot restart a scan while the adapter is
                // off.
                BleScanDialogFragment.stopScan(scanner);
                BleScanDialogFragment.clearDevices(scanner);
                BleScanDialogFragment.getScanButton(scanner).setEnabled(false);
            } else if (state == 12) {
                Toast.makeText(context, context.getString(StringRes.bluetooth_enabled), Toast.LENGTH_LONG).show();
                BleScanDialogFragment.getScanButton(scanner).setEnabled(true);
                BleScanDialogFragment bleScanDialogFragment = scanner;
                // The default adapter is fetched again on each switch-on and handed to the
                // fragment for later scans.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BleScanDialogFragment.setBluetoothAdapter(bleScanDialogFragment, bluetoothAdapter);
            }
        }
    }
}
