/*
 * Reacts to the outcome of a Bluetooth tethering connection for FmcsaTransferFragment. A failure
 * is reported by dialog or toast, and a connected profile starts the web-service transfer for the
 * stored email. Both callbacks check that the fragment still has a FragmentManager and is resumed
 * before doing fragment work, and fall back to a toast otherwise.
 */
package com.solnonia.fmcsa.transfer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import app.StringRes;
import app.dialogs.AlertDialogFragment;

public final class BluetoothConnectListener implements BluetoothTetheringScanDialog.BtConnectionListener {
    final FmcsaTransferFragment fragment;
    final String email;

    @Override
    public void onConnectionFailed() {
        String message = fragment.getAppContext().getString(StringRes.bluetooth_connection_failed_message);
        // A dialog fragment can only be shown through an attached, resumed fragment, and
        // requireFragmentManager below would throw without a manager, so the toast covers that
        // case.
        if (fragment.getFragmentManager() == null || !fragment.isResumed()) {
            Toast.makeText(fragment.getAppContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        String appString = fragment.getAppContext().getString(StringRes.bluetooth_connection_failed_title);
        AlertDialogFragment.Companion.newInstance(appString, message, null, null).show(fragment.requireFragmentManager(), null);
    }

    BluetoothConnectListener(FmcsaTransferFragment fragment, String email) {
        super();
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void onProfileConnected(BluetoothDevice selectedBtDevice, BluetoothProfile proxy) {
        Toast.makeText(fragment.getAppContext(), "Bluetooth Connected", Toast.LENGTH_LONG).show();

        if (fragment.getFragmentManager() != null && fragment.isResumed()) {
            FmcsaTransferFragment.sendViaWebServiceFor(fragment, email);
        } else {
            Toast.makeText(fragment.getAppContext(), "Unable to transfer data to FMCSA web service. Try again", Toast.LENGTH_LONG).show();
        }
    }
}
