/*
 * Connects to the device over BLE and pairs that connection with a firmware updater. The base
 * class supplies the Bluetooth device to createDeviceConnection, which gets a BLE reader from the
 * shared ReaderFactory. poll shows the updater's progress dialog unless the vehicle is driving.
 * dispose releases the updater's receiver before the base teardown runs.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import app.driverhistory.EventFactory;
import app.firmware.EldFirmwareUpdater;

import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import kotlin.jvm.internal.Intrinsics;

public final class BleDataConnection extends DeviceConnection {
   /**
    * Built once per connection and given this object, so the updater acts on this connection; its
    * receiver is unregistered in dispose.
    */
   private final EldFirmwareUpdater firmwareUpdater;

   public BleDataConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
      super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
      this.firmwareUpdater = new EldFirmwareUpdater(this.getContext(), this);
      Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
      Intrinsics.checkParameterIsNotNull(userSession, "userSession");
      Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
      Intrinsics.checkParameterIsNotNull(connectionStatusDbHelper, "connectionStatusDbHelper");
      Intrinsics.checkParameterIsNotNull(eldMalfunctionDbHelper, "eldMalfunctionDbHelper");
      Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
      Intrinsics.checkParameterIsNotNull(dataReaderFactory, "dataReaderFactory");
      Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
   }

   /**
    * The Kotlin null check throws at once on a null device instead of passing null to the factory.
    */
   @Override
   protected Lifecycle createDeviceConnection(BluetoothDevice btDevice) {
      Intrinsics.checkParameterIsNotNull(btDevice, "btDevice");
      return this.getDataReaderFactory().createBleReader(btDevice);
   }

   @Override
   public void dispose() {
      // Released first so the updater's broadcast receiver does not outlive the connection that
      // super.dispose tears down.
      this.firmwareUpdater.unregisterReceiver();
      super.dispose();
   }

   @Override
   public void poll() {
      // While driving, no dialog is shown and nothing else happens.
      if(this.isDriving()) {
         return;
      }

      // Cancel is offered only while retries remain: with a limit of 3, a count of 2 allows cancel
      // and a count of 3 does not.
      boolean allowCancel = this.getRetryCount2() < this.getRetryLimit();
      this.firmwareUpdater.showProgressDialog(allowCancel);
   }
}
