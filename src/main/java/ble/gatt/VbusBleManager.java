/*
 * Decodes four BLE notification characteristics from a vehicle unit into the shared VbusData.
 * VbusGattCallback is built in the constructor and returned by calculateEngineHours; it drives
 * discovery and notification setup. CharacteristicChangedTask then routes each notification to one
 * of the four parsers here. The static accessors let those package classes reach private state:
 * the UUIDs, the handler, the scan period and the pending-characteristic queue. The callback fills
 * that queue after discovery and drains it one descriptor write at a time. Multi-byte fields are
 * read little-endian.
 */
package ble.gatt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import app.bluetooth.StatusCallback;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class VbusBleManager extends VbusGattConnection {
   private final BluetoothGattCallback gattCallback;
   /**
    * A no-argument Handler binds to the Looper of the thread that constructs the manager. Delayed
    * discovery tasks are posted here, apart from the worker handler that notifications go to.
    */
   private Handler handler = new Handler();
   private boolean connected;
   /**
    * Delay for the second discovery attempt after connecting; the callback converts it to 180000
    * milliseconds.
    */
   private final Duration scanPeriod = Duration.standardMinutes(3L);
   private final UUID serviceUuid;
   private final UUID charUuid2;
   private final UUID charUuid1;
   private final UUID charUuid3;
   private final UUID charUuid4;
   private final UUID charUuid5;
   private final UUID charUuid6;
   private final UUID descriptorUuid;
   private final LinkedList<BluetoothGattCharacteristic> pendingCharacteristics;
   private final String tag;

   public static final UUID getDescriptorUuid(VbusBleManager $this) {
      return $this.descriptorUuid;
   }

   public static final Handler getHandler(VbusBleManager $this) {
      return $this.handler;
   }

   public static final UUID getCharUuid1(VbusBleManager $this) {
      return $this.charUuid1;
   }

   public static final UUID getCharUuid2(VbusBleManager $this) {
      return $this.charUuid2;
   }

   public static final UUID getCharUuid3(VbusBleManager $this) {
      return $this.charUuid3;
   }

   public static final UUID getCharUuid4(VbusBleManager $this) {
      return $this.charUuid4;
   }

   public static final LinkedList getPendingCharacteristics(VbusBleManager $this) {
      return $this.pendingCharacteristics;
   }

   public static final Duration getScanPeriod(VbusBleManager $this) {
      return $this.scanPeriod;
   }

   public static final boolean isConnected(VbusBleManager $this) {
      return $this.connected;
   }

   public static final String getTag(VbusBleManager $this) {
      return $this.tag;
   }

   @Override
   protected BluetoothGattCallback calculateEngineHours() {
      return this.gattCallback;
   }

   /**
    * These static entry points let CharacteristicChangedTask reach the private parsers. Each
    * parser returns without change when the array is null or shorter than its layout.
    */
   public static final void handleSensorPacket(VbusBleManager $this, byte[] message) {
      $this.parseSensorData(message);
   }

   public static final void handleVersionPacket(VbusBleManager $this, byte[] message) {
      $this.parseVersionData(message);
   }

   public static final void handleTimePacket(VbusBleManager $this, byte[] message) {
      $this.parseTimeData(message);
   }

   public static final void handleSerialPacket(VbusBleManager $this, byte[] message) {
      $this.parseSerialData(message);
   }

   /**
    * Layout of at least 16 bytes: byte 0 is speed, bytes 1-4 are the odometer in hundredths, bytes
    * 10-11 are RPM and bytes 12-15 are engine minutes; bytes 5-9 are not read. Example: odometer
    * raw 123456 gives 1234.56, and 90 minutes gives 1.5 engine hours. Each value is stamped with
    * the current time.
    */
   private final void parseSensorData(byte[] message) {
      if(message == null || message.length < 16) {
         return;
      }

      this.getVbusData().setSpeed(Double.valueOf(message[0]));
      this.getVbusData().setSpeedTimestamp(DateTime.now());
      VbusData data = this.getVbusData();
      ByteBuffer buffer = ByteBuffer.wrap(message, 1, 4);
      double val = (double)this.readUnsignedInt(buffer);
      Double.isNaN(val);
      data.setOdometer(val / 100.0D);
      this.getVbusData().setOdometerTimestamp(DateTime.now());
      data = this.getVbusData();
      buffer = ByteBuffer.wrap(message, 10, 2);
      data.setRpm(Double.valueOf((double)this.readUnsignedShort(buffer)));
      this.getVbusData().setRpmTimestamp(DateTime.now());
      data = this.getVbusData();
      buffer = ByteBuffer.wrap(message, 12, 4);
      val = (double)this.readUnsignedInt(buffer);
      Double.isNaN(val);
      data.setEngineHours(Double.valueOf(val / 60.0D));
      this.getVbusData().setEngineHoursTimestamp(DateTime.now());
   }

   /**
    * Needs at least 20 bytes. Bytes 13, 14 and 15 are joined with dots, so 1, 2, 3 gives "1.2.3".
    * Bytes 16-19 are an unsigned seconds count, multiplied into the milliseconds DateTime takes.
    */
   private final void parseVersionData(byte[] message) {
      if(message == null || message.length < 20) {
         return;
      }

      this.getVbusData().setFirmwareVersion(message[13] + "." + message[14] + "." + message[15]);
      VbusData data = this.getVbusData();
      ByteBuffer buffer = ByteBuffer.wrap(message, 16, 4);
      // Seconds since the epoch
      long dt = this.readUnsignedInt(buffer) * (long)1000;
      data.setFirmwareDate(new DateTime(dt));
   }

   /**
    * Needs at least 16 bytes and applies only when byte 11 is zero; otherwise no field changes.
    * Bytes 0-3 and 4-7 are signed latitude and longitude, byte 10 is heading and bytes 12-15 are
    * unsigned seconds for the GPS timestamp.
    */
   private final void parseTimeData(byte[] message) {
      if(message == null || message.length < 16) {
         return;
      }

      if(message[11] == (byte)0) {
         VbusData data = this.getVbusData();
         ByteBuffer buffer = ByteBuffer.wrap(message, 0, 4).order(ByteOrder.LITTLE_ENDIAN);
         double val = (double)buffer.getInt();
         Double.isNaN(val);
         // The signed read keeps negative raw values negative; example: raw 180000000 divided by
         // 3,600,000 gives 50.0.
         data.setLatitude(val / 3.6E6D);
         data = this.getVbusData();
         buffer = ByteBuffer.wrap(message, 4, 4).order(ByteOrder.LITTLE_ENDIAN);
         val = (double)buffer.getInt();
         Double.isNaN(val);
         data.setLongitude(val / 3.6E6D);
         // Heading is byte 10 doubled, so 45 becomes 90.
         this.getVbusData().setHeading(message[10] * 2);
         data = this.getVbusData();
         buffer = ByteBuffer.wrap(message, 12, 4);
         long dt = this.readUnsignedInt(buffer) * (long)1000;
         data.setGpsTimestamp(new DateTime(dt));
      }

   }

   /**
    * The first 17 bytes, decoded as US-ASCII, become the VIN; any bytes after the seventeenth are
    * ignored.
    */
   private final void parseSerialData(byte[] message) {
      if(message == null || message.length < 17) {
         return;
      }

      VbusData data = this.getVbusData();
      Charset charset = Charset.forName("US-ASCII");
      String text = new String(message, charset);
      if(text.length() < 17) {
         return;
      }

      String vin = text.substring(0, 17);
      data.setVin(vin);
   }

   /**
    * Reads two bytes at the buffer's position and masks the result to 0..65535; bytes 0x34, 0x12
    * give 0x1234, which is 4660.
    */
   private final int readUnsignedShort(ByteBuffer $this$readUnsignedShort) {
      ByteBuffer littleEndian = $this$readUnsignedShort.order(ByteOrder.LITTLE_ENDIAN);
      return littleEndian.getShort() & '\uffff';
   }

   /**
    * Masking the sign-extended int with 0xFFFFFFFF yields 0..4294967295, so bytes FF FF FF FF give
    * 4294967295 instead of -1.
    */
   private final long readUnsignedInt(ByteBuffer $this$readUnsignedInt) {
      ByteBuffer littleEndian = $this$readUnsignedInt.order(ByteOrder.LITTLE_ENDIAN);
      return (long)littleEndian.getInt() & 4294967295L;
   }

   /**
    * Fields are initialised after super returns and the callback is created last. The callback
    * gets the worker handler for notifications and the name and error handler for disconnect
    * reports.
    */
   public VbusBleManager(Context appContext, VtDevicePreferences devicePreferences, IUserSession userSession, Handler workerHandler, VbusVehicle selectedVehicle, String managerName, BluetoothDevice btDevice, io.reactivex.Observer<VbusData> vbusCachedDataObserver, io.reactivex.Observer<VbusData> vbusDataObserver, StatusCallback errorHandler) {
      super(appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName, btDevice, vbusCachedDataObserver, vbusDataObserver, errorHandler);
      this.tag = VbusBleManager.class.getSimpleName();
      this.serviceUuid = UUID.fromString("569a1104-b87f-490c-92cb-11ba5ea5167c");
      this.charUuid2 = UUID.fromString("569a4000-b87f-490c-92cb-11ba5ea5167c");
      this.charUuid1 = UUID.fromString("569a4001-b87f-490c-92cb-11ba5ea5167c");
      this.charUuid3 = UUID.fromString("569a4002-b87f-490c-92cb-11ba5ea5167c");
      this.charUuid4 = UUID.fromString("569a4003-b87f-490c-92cb-11ba5ea5167c");
      this.charUuid5 = UUID.fromString("569a2000-b87f-490c-92cb-11ba5ea5167c");
      this.charUuid6 = UUID.fromString("569a2001-b87f-490c-92cb-11ba5ea5167c");
      this.descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
      this.pendingCharacteristics = new LinkedList();
      this.gattCallback = (BluetoothGattCallback)(new VbusGattCallback(this, workerHandler, managerName, errorHandler));
   }
}
