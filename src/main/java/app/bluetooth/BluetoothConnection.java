/*
 * Opens the Bluetooth data link for a device, with an LE scan step on API 19 and below.
 * startBluetoothConnection either builds the reader at once, or stores the device in pendingDevice
 * and starts an LE scan. ScanCallbackAdapter posts each scan result to the worker handler as a
 * DeviceMatchTask. When a result's address matches, the task stops the scan and installs the
 * reader through the static accessors. pendingDevice and dataReader2 are the state shared with
 * those classes. dispose tears down the base connection, stops any scan and destroys the
 * WQServiceClient set up in the constructor.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import app.StringRes;
import app.crash.ErrorLogger;
import app.driverhistory.EventFactory;

import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;
import com.solnonia.vtlib.util.SystemFeatures;

import kotlin.jvm.internal.Intrinsics;

public final class BluetoothConnection extends BluetoothConnectionService {
   /**
    * Holds the device whose address an LE scan must match; it is set in startBluetoothConnection
    * before the scan starts.
    */
   private BluetoothDevice pendingDevice;
   private final String tag4 = BluetoothConnection.class.getSimpleName();
   /**
    * One instance is kept so stopLeScan receives the same callback object that startLeScan
    * registered; the platform identifies a scan by its callback instance.
    */
   private final BluetoothAdapter.LeScanCallback scanCallback;
   /**
    * Holds the reader built for the pending device; it is passed to setDataReader right after
    * creation.
    */
   private Lifecycle dataReader2;

   public BluetoothConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
      super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
      Intrinsics.checkParameterIsNotNull(selectedVehicle, "selectedVehicle");
      Intrinsics.checkParameterIsNotNull(userSession, "userSession");
      Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
      Intrinsics.checkParameterIsNotNull(connectionStatusDbHelper, "connectionStatusDbHelper");
      Intrinsics.checkParameterIsNotNull(eldMalfunctionDbHelper, "eldMalfunctionDbHelper");
      Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
      Intrinsics.checkParameterIsNotNull(dataReaderFactory, "dataReaderFactory");
      Intrinsics.checkParameterIsNotNull(eventFactory, "eventFactory");
      // Given the worker handler so each scan result is processed on that handler's thread rather
      // than inside the scan callback.
      this.scanCallback = new ScanCallbackAdapter(this, workerHandler, dataReaderFactory);
      // Both wqlib singletons are initialized with the context here; WQServiceClient is destroyed
      // again in dispose.
      com.priratia.wqlib.ConnectionManager.getInstance().initialize(this.getContext());
      com.priratia.wqlib.WQServiceClient.getInstance().initialize(this.getContext());
   }

   // Accessors used by the LE scan callback classes
   public static final BluetoothDevice getPendingDevice(BluetoothConnection connection) {
      // Throws Kotlin's UninitializedPropertyAccessException, rather than returning null, when no
      // device has been stored.
      BluetoothDevice device = connection.pendingDevice;
      if(device == null) {
         Intrinsics.throwUninitializedPropertyAccessException("btDeviceToConnect");
      }

      return device;
   }

   public static final Lifecycle getDataReader2(BluetoothConnection connection) {
      // Follows the same rule as getPendingDevice: reading before a reader is set throws instead
      // of returning null.
      Lifecycle reader = connection.dataReader2;
      if(reader == null) {
         Intrinsics.throwUninitializedPropertyAccessException("priratiaBleSmartDataReader");
      }

      return reader;
   }

   public static final void stopLeScanning(BluetoothConnection connection) {
      // Stops the LE scan; the helper it calls does nothing but call stopLeScan.
      connection.startDataReader();
   }

   private final void showConnectionFailedDialog() {
      // Starts the LE scan that feeds ScanCallbackAdapter. Without LE support, a long toast
      // reports the problem. With LE support but a missing or disabled adapter, no scan starts and
      // no message is shown, so no reader is created.
      BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
      if(SystemFeatures.INSTANCE.hasBluetoothLe(this.getContext())) {
         if(btAdapter != null && btAdapter.isEnabled()) {
            btAdapter.startLeScan(this.scanCallback);
         }
      } else {
         Toast.makeText(this.getContext(), this.getContext().getString(StringRes.error_bluetooth_not_supported) + " LE", Toast.LENGTH_LONG).show();
      }

   }

   private final void startDataReader() {
      BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
      if(btAdapter != null) {
         // A null default adapter means there is no Bluetooth hardware, so there is no scan to
         // stop.
         btAdapter.stopLeScan(this.scanCallback);
      }

   }

   @Override
   public void dispose() {
      // The scan is stopped after the base teardown; a result already posted still sees isDisposed
      // in DeviceMatchTask and stops scanning there.
      super.dispose();
      this.startDataReader();
      // Pairs with the initialize call in the constructor.
      com.priratia.wqlib.WQServiceClient.getInstance().destroy(this.getContext());
   }

   public static final void setDataReader2(BluetoothConnection connection, Lifecycle reader) {
      // Written by DeviceMatchTask on the worker handler's thread after a scan match.
      connection.dataReader2 = reader;
   }

   @Override
   protected void startBluetoothConnection(BluetoothDevice btDevice) {
      Intrinsics.checkParameterIsNotNull(btDevice, "btDevice");
      // In debug mode only, logs the adapter state before connecting.
      if(this.getDevicePreferences().isDebugMode()) {
         BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
         ErrorLogger errorLogger = ErrorLogger.INSTANCE;
         String tag = this.tag4;
         Intrinsics.checkExpressionValueIsNotNull(tag, "TAG");
         Intrinsics.checkExpressionValueIsNotNull(btAdapter, "btAdapter");
         errorLogger.logMessage(tag, "startBluetoothConnection starting btAdapter.getState()=" + btAdapter.getState(), (Throwable)null);
      }

      // Older platforms scan for the device before creating the reader
      if(Build.VERSION.SDK_INT <= 19) {
         // Must be set before the scan starts, because DeviceMatchTask compares every result
         // against this device's address.
         this.pendingDevice = btDevice;
         this.showConnectionFailedDialog();
      } else {
         // Newer platforms skip the scan and build the reader for the given device directly.
         this.dataReader2 = this.getDataReaderFactory().createPriratiaReader(btDevice);
         this.setDataReader(this.dataReader2);
      }

   }
}
