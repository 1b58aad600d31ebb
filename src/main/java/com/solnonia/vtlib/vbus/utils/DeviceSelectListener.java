/*
 * List-item handler for the scan dialog. It looks up the chosen BluetoothDevice by position,
 * stores its address and name on the dialog, and enables the positive button so the choice can be
 * confirmed.
 */
package com.solnonia.vtlib.vbus.utils;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import java.util.List;

final class DeviceSelectListener implements DialogInterface.OnClickListener {
   final VbusBluetoothScanDialog dialog;

   DeviceSelectListener(VbusBluetoothScanDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      List devices = VbusBluetoothScanDialog.getDevices(this.dialog);
      if (devices != null) {
         // which indexes straight into the dialog's device list, so that list must match the order
         // of the items shown; a null list makes the click do nothing.
         BluetoothDevice device = (BluetoothDevice) devices.get(which);
         VbusBluetoothScanDialog.setMacAddress(this.dialog, device.getAddress());
         VbusBluetoothScanDialog.setDeviceLabel(this.dialog, device.getName());
         VbusBluetoothScanDialog.getPositiveButton(this.dialog).setEnabled(true);
      }

   }
}
