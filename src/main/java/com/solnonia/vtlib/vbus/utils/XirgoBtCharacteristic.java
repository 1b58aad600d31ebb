/*
 * Turns a Bluetooth GATT characteristic into readable text. The characteristic's UUID selects a
 * XirgoParam, then the raw bytes are decoded per parameter into valueText. An unrecognised UUID
 * leaves every field null, and a null value leaves valueText null. A parse error is logged and
 * keeps any text built before it. Equality and hash use only the parameter UUID, so two readings
 * of one parameter with different values are equal.
 */
package com.solnonia.vtlib.vbus.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public class XirgoBtCharacteristic {
   /**
    * The enum constant's name, replaced by "unknown" in the default case.
    */
   private String paramName;
   private UUID paramUuid;
   private String valueText;
   private XirgoParam param;

   public XirgoBtCharacteristic(BluetoothGattCharacteristic characteristic) {
      this.param = XirgoParam.getXirgoParamByUUID(characteristic.getUuid().toString());
      // A null lookup leaves the object empty, with param, name, UUID and text all null.
      if (this.param == null) return;
      this.paramName = this.param.name();
      this.paramUuid = this.param.getUuid();

      byte[] raw = characteristic.getValue();
      if (raw == null)
          return;

      // Multi-byte fields arrive little-endian and are reversed before reading.
      try {
         int e;
         byte[] gpsInfo;
         switch(param) {
         case GPS_INFO:
            gpsInfo = new byte[4];

            for(e = 0; e < 4; ++e) {
               // Example: raw bytes 10 20 30 40 (hex) become 40 30 20 10 and are read as the
               // signed int 0x40302010.
               gpsInfo[e] = raw[3 - e];
            }

            // Bytes 0-3, printed as the raw integer.
            int unixTime = ByteBuffer.wrap(gpsInfo).getInt();
            valueText = "Unix Time:" + unixTime;

            gpsInfo = new byte[4];
            for(e = 0; e < 4; ++e) {
               gpsInfo[e] = raw[7 - e];
            }
            // Bytes 4-7, in millionths of a degree: 45123456 prints as 45.123456, and negative
            // values keep their sign.
            double latitude = (double)ByteBuffer.wrap(gpsInfo).getInt();
            Double.isNaN(latitude);
            valueText += "\nLatitude:" + String.valueOf(latitude / 1000000.0D);

            gpsInfo = new byte[4];
            for(e = 0; e < 4; ++e) {
               gpsInfo[e] = raw[11 - e];
            }

            double longitude = (double)ByteBuffer.wrap(gpsInfo).getInt();
            Double.isNaN(longitude);
            valueText += "\nLongitude:" + String.valueOf(longitude / 1000000.0D);
            // Byte 12 is read unsigned, so 0xC8 prints 200.
            valueText += "\nGPS Speed:" + String.valueOf(readUnsignedInt(new byte[]{raw[12]}, 0));

            gpsInfo = new byte[2];
            for(e = 0; e < 2; ++e) {
               gpsInfo[e] = raw[14 - e];
            }

            // Bytes 13-14 hold tenths: raw[13]=0x0E and raw[14]=0x01 give 0x010E = 270, printed as
            // 27.0.
            double tenths = (double)readUnsignedInt(gpsInfo, 0);
            Double.isNaN(tenths);
            valueText += "\nHeading:" + String.valueOf(tenths / 10.0D);

            gpsInfo = new byte[2];
            for(e = 0; e < 2; ++e) {
               gpsInfo[e] = raw[16 - e];
            }

            // Bytes 15-16 hold HDOP in tenths, decoded the same way as the heading.
            tenths = (double)readUnsignedInt(gpsInfo, 0);
            Double.isNaN(tenths);
            valueText += "\nHDOP:" + String.valueOf(tenths / 10.0D);
            // Bytes 17 and 18 come last, so the value needs 19 bytes; a shorter array throws
            // ArrayIndexOutOfBoundsException, which is caught below.
            valueText += "\nSatellites:" + String.valueOf(readUnsignedInt(new byte[]{raw[17]}, 0));
            valueText += "\nGPS Lock Status:" + String.valueOf(readUnsignedInt(new byte[]{raw[18]}, 0));
            break;
         case VEHICLE_SPEED:
            gpsInfo = new byte[2];

            for(e = 0; e < 2; ++e) {
               gpsInfo[e] = raw[1 - e];
            }

            // Integer division drops the fraction, so 1057 prints 105; the fuel level divides by
            // 10.0 instead.
            valueText = "Vehicle Speed:" + String.valueOf(readUnsignedInt(gpsInfo, 0) / 10);
            break;
         case TRUE_ODOMETER:
            gpsInfo = new byte[4];

            for(e = 0; e < 4; ++e) {
               gpsInfo[e] = raw[3 - e];
            }

            double odometer = (double)ByteBuffer.wrap(gpsInfo).getInt();
            Double.isNaN(odometer);
            // 123456789 prints as 123456.789.
            valueText = "True Odometer:" + String.valueOf(odometer / 1000.0D);
            break;
         case DERIVED_ODOMETER:
            gpsInfo = new byte[4];

            for(e = 0; e < 4; ++e) {
               gpsInfo[e] = raw[3 - e];
            }

            // Printed as the signed int with no scaling.
            valueText = "Derived Odometer:" + String.valueOf(ByteBuffer.wrap(gpsInfo).getInt());
            break;
         case ENGINE_STATUS:
            // Reads the first four bytes at most, big-endian and without reversing, so the single
            // byte 01 gives 1 and the bytes 01 00 give 256.
            valueText = "Engine Status:" + String.valueOf(readUnsignedInt(characteristic.getValue(), 0));
            break;
         case RPM:
            gpsInfo = new byte[4];

            for(e = 0; e < 4; ++e) {
               gpsInfo[e] = raw[3 - e];
            }

            valueText = "RPM:" + String.valueOf(ByteBuffer.wrap(gpsInfo).getInt());
            break;
         case PROTOCOL:
            valueText = "Protocol:" + String.valueOf(readUnsignedInt(characteristic.getValue(), 0));
            break;
         case VIN:
            // Bytes are decoded with the platform default charset.
            valueText = "VIN:" + new String(raw);
            break;
         case ENGINE_HOURS:
            gpsInfo = new byte[4];

            for(e = 0; e < 4; ++e) {
               gpsInfo[e] = raw[3 - e];
            }

            // Converted to double only for display, so 3600 prints as 3600.0.
            valueText = "Engine Hours:" + String.valueOf((double)ByteBuffer.wrap(gpsInfo).getInt());
            break;
         case VEHICLE_MOVING_INDICATOR:
            valueText = "Vehicle Moving Indicator:" + String.valueOf(readUnsignedInt(characteristic.getValue(), 0));
            break;
         case ECM_STATUS:
            valueText = "ECM Status:" + String.valueOf(readUnsignedInt(characteristic.getValue(), 0));
            break;
         case FUEL_LEVEL:
            gpsInfo = new byte[2];

            for(e = 0; e < 2; ++e) {
               gpsInfo[e] = raw[1 - e];
            }

            // The value is in tenths, so 255 gives 25.5.
            valueText = "Fuel Level:" + String.valueOf(readUnsignedInt(gpsInfo, 0) / 10.0D);
            break;
         case ENGINE_RUN_TIME:
            gpsInfo = new byte[4];

            for(e = 0; e < 4; ++e) {
               gpsInfo[e] = raw[3 - e];
            }

            valueText = "Run Time:" + String.valueOf(ByteBuffer.wrap(gpsInfo).getInt());
            break;
         default:
            this.paramName = "unknown";
            // Parameters with no decoder print the signed bytes, such as [1, -2].
            valueText = Arrays.toString(characteristic.getValue());
         }
      } catch (Exception e) {
         // param is non-null here because of the early return; text built before the failure stays
         // in valueText.
         Log.e("XirgoBtCharacteristic", "Error parsing " + param.toString());
         return;
      }
   }

   // Packs up to four bytes, big-endian, into an int.
   private static int readUnsignedInt(byte[] ds, int startIndex) {
      int out = 0;

      // An empty array gives 0, and only the first four bytes are read, so {1,2,3,4,5} gives
      // 0x01020304; four bytes FF FF FF FF give -1.
      for(int i = 0; i < 4 && i + startIndex < ds.length; ++i) {
         out <<= 8;
         // The mask stops sign extension, so each byte adds 0-255.
         out |= ds[i] & 255;
      }

      return out;
   }

   public XirgoParam getParam() {
      return this.param;
   }

   @Override
   public boolean equals(Object o) {
      if(this == o) {
         return true;
      } else if(o != null && XirgoBtCharacteristic.class == o.getClass()) {
         XirgoBtCharacteristic that = (XirgoBtCharacteristic)o;
         // Two unknown characteristics, both with a null UUID, compare equal.
         return Objects.equals(this.paramUuid, that.paramUuid);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(this.paramUuid);
   }

   @Override
   public String toString() {
      return "charName=\'" + this.paramName + '\'' + ", charUUID=" + this.paramUuid + ", value=" + this.valueText + '}';
   }

   public String getValueText() {
      return this.valueText;
   }
}
