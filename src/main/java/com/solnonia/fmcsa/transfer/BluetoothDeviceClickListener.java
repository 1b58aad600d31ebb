/*
 * Handles a tap on one row of the Bluetooth device list. It shows the scan dialog's progress
 * dialog, records the tapped device on that dialog, then asks the platform for a PAN profile proxy
 * through reflection. The proxy is built with a ProfileServiceListener that belongs to the same
 * dialog, and that listener carries on once the profile service answers. If the reflective call
 * fails, the listener logs it, reports a connection failure and closes the dialog.
 */
package com.solnonia.fmcsa.transfer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import app.dialogs.ProgressDialogFragment;

import java.lang.reflect.Constructor;

import kotlin.jvm.internal.Intrinsics;

final class BluetoothDeviceClickListener implements DialogInterface.OnClickListener {

    final BluetoothTetheringScanDialog fragment;

    BluetoothDeviceClickListener(BluetoothTetheringScanDialog bluetoothTetheringScanDialog) {
        this.fragment = bluetoothTetheringScanDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The progress dialog is shown only while the fragment is attached to an activity, but the
        // device lookup below runs in both cases.
        if (this.fragment.getActivity() != null) {
            ProgressDialogFragment progressDialog = BluetoothTetheringScanDialog.getProgressDialog(this.fragment);
            if (progressDialog != null) {
                FragmentManager requireFragmentManager = this.fragment.requireFragmentManager();
                Intrinsics.checkExpressionValueIsNotNull(requireFragmentManager, "requireFragmentManager()");
                progressDialog.show(requireFragmentManager, BluetoothTetheringScanDialog.getDialogTag(this.fragment));
            }
        }
        // which is the tapped row's index and must fall inside the dialog's device list, or get
        // throws.
        BluetoothDevice selectedDevice = BluetoothTetheringScanDialog.getDevices(this.fragment).get(which);
        Intrinsics.checkExpressionValueIsNotNull(selectedDevice, "pairedBluetoothDevices[which]");
        BluetoothTetheringScanDialog.setSelectedBtDevice(this.fragment, selectedDevice);
        try {
            // BluetoothPan is looked up by name and its (Context, ServiceListener) constructor is
            // opened with setAccessible. Any lookup, access or construction error lands in the
            // catch block below.
            Constructor constructor = Class.forName("android.bluetooth.BluetoothPan").getDeclaredConstructor(new Class[]{Context.class, BluetoothProfile.ServiceListener.class});
            Intrinsics.checkExpressionValueIsNotNull(constructor, "constructor");
            constructor.setAccessible(true);
            constructor.newInstance(new Object[]{this.fragment.getAppContext(), this.fragment.new ProfileServiceListener()});
        } catch (Exception e) {
            Log.e(BluetoothTetheringScanDialog.getTag(this.fragment), "Unable to reflect android.bluetooth.BluetoothPan", e);
            BluetoothTetheringScanDialog.BtConnectionListener connectionListener = BluetoothTetheringScanDialog.getConnectionListener(this.fragment);
            if (connectionListener != null) {
                connectionListener.onConnectionFailed();
            }
            this.fragment.dismiss();
        }
    }
}
