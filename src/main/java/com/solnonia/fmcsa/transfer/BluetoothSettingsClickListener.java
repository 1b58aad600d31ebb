/*
 * Opens the system Bluetooth settings screen when its view is clicked.
 */
package com.solnonia.fmcsa.transfer;

import android.content.Intent;
import android.view.View;

final class BluetoothSettingsClickListener implements View.OnClickListener {

    final BluetoothTetheringScanDialog fragment;

    BluetoothSettingsClickListener(BluetoothTetheringScanDialog bluetoothTetheringScanDialog) {
        this.fragment = bluetoothTetheringScanDialog;
    }

    @Override
    public final void onClick(View it) {
        Intent i = new Intent("android.settings.BLUETOOTH_SETTINGS");
        // The activity is started from the application context, which is not an Activity, so
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.fragment.getAppContext().startActivity(i);
    }
}
