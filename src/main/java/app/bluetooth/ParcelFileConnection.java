/*
 * Opens the USB accessory data link by reading from a file descriptor. The base
 * UsbAccessoryConnection passes a ParcelFileDescriptor to createConnection. That method wraps the
 * descriptor in the stream class of the same simple name from app.transport.stream. It then asks
 * the shared ReaderFactory for a serial reader over that stream.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.ParcelFileDescriptor;

import app.driverhistory.EventFactory;

import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import kotlin.jvm.internal.Intrinsics;

public final class ParcelFileConnection extends UsbAccessoryConnection {

   public ParcelFileConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
      // All arguments go to the base class unchanged; the Kotlin checks that follow throw on any
      // null argument.
      super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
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
    * The stream class is fully qualified because it shares this class's simple name; this method
    * does not close the descriptor, it only hands it to the wrapper.
    */
   @Override
   protected Lifecycle createConnection(ParcelFileDescriptor parcelFileDescriptor) {
      Intrinsics.checkParameterIsNotNull(parcelFileDescriptor, "parcelFileDescriptor");
      return this.getDataReaderFactory().createSerialReader(new app.transport.stream.ParcelFileConnection(parcelFileDescriptor));
   }
}
