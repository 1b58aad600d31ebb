/*
 * Finishes a Bluetooth PAN connection. When a value arrives, it closes the progress dialog, passes
 * the selected device and the connected profile to the dialog's connection listener, and dismisses
 * the dialog. The Long it receives is ignored, because only its arrival matters.
 */
package com.solnonia.fmcsa.transfer;

import android.bluetooth.BluetoothProfile;

import app.dialogs.ProgressDialogFragment;

import io.reactivex.functions.Consumer;

final class BluetoothPanTimeoutConsumer implements Consumer<Long> {
    final BluetoothTetheringScanDialog.ProfileServiceListener owner;
    final BluetoothProfile profile;

    BluetoothPanTimeoutConsumer(BluetoothTetheringScanDialog.ProfileServiceListener profileServiceListener, BluetoothProfile bluetoothProfile) {
        this.owner = profileServiceListener;
        this.profile = bluetoothProfile;
    }

    @Override
    public final void accept(Long l) {
        ProgressDialogFragment progressDialog = BluetoothTetheringScanDialog.getProgressDialog(this.owner.dialog);
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
        BluetoothTetheringScanDialog.BtConnectionListener connectionListener = BluetoothTetheringScanDialog.getConnectionListener(this.owner.dialog);
        if (connectionListener != null) {
            // The device passed here is the one BluetoothDeviceClickListener stored with
            // setSelectedBtDevice.
            connectionListener.onProfileConnected(BluetoothTetheringScanDialog.getSelectedBtDevice(this.owner.dialog), this.profile);
        }
        this.owner.dialog.dismiss();
    }
}
