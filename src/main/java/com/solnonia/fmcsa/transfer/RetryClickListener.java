/*
 * Reloads the scan dialog's list of bonded Bluetooth devices each time its view is clicked.
 */
package com.solnonia.fmcsa.transfer;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {

    final BluetoothTetheringScanDialog fragment;

    RetryClickListener(BluetoothTetheringScanDialog bluetoothTetheringScanDialog) {
        this.fragment = bluetoothTetheringScanDialog;
    }

    @Override
    public final void onClick(View it) {
        BluetoothTetheringScanDialog.loadBondedDevices(this.fragment);
    }
}
