/*
 * Pairs a device setting's key and label with an editable value, and publishes the fixed key
 * strings for device settings through a static Companion holder. key and label are set once in the
 * constructor, and only value changes afterwards through setValue.
 */
package com.solnonia.vtlib.model.impl;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class EldConfigParam
{
   public static final EldConfigParam.Companion Companion;
   /**
    * These keys are private, so code outside this class reads them only through the Companion
    * getters; each getter returns the static field's current value.
    */
   private static String ELD_DEVICE = "__eld_device";
   private static String ELD_DEVICE_DESCRIPTION = "__eld_device_description";
   private static String ELD_DEVICE_MANUFACTURER = "__eld_device_manufacturer";
   private static String ELD_DEVICE_NAME = "__eld_device_name";
   private static String ELD_ESN = "__eld_esn";
   private static String ELD_CONNECTION_TYPE = "__eld_connection_type";
   private static String ELD_MAC_ADDRESS = "__eld_mac_address";
   private static String ELD_PIN = "__eld_pin";
   private static String ELD_PASSWORD = "__eld_password";
   private static String ELD_WIFI_SSID = "__eld_wifi_ssid";
   private static String ELD_WIFI_AP_SSID = "__eld_wifi_ap_ssid";
   private static String ELD_WIFI_AP_PASSWORD = "__eld_wifi_ap_password";
   private final String key;
   private final String label;
   /**
    * The only mutable field; it holds whatever the constructor or setValue receives, including
    * null.
    */
   private String value;

   public final String getKey() {
      return this.key;
   }

   public final String getLabel() {
      return this.label;
   }

   public final String getValue() {
      return this.value;
   }

   public final void setValue(String value) {
      this.value = value;
   }

   public EldConfigParam(String key, String label, String value) {
      this.key = key;
      this.label = label;
      this.value = value;
   }

   static {
      // Class initialization creates the single Companion instance before outside code can touch
      // the class, so EldConfigParam.Companion is never null for callers.
      EldConfigParam.Companion companion = new EldConfigParam.Companion(null);
      Companion = companion;
   }
   /**
    * A stateless holder whose getters each return one of the key strings above; it keeps no fields
    * of its own.
    */
   public static final class Companion {
      public final String getEldDevice() {
         return EldConfigParam.ELD_DEVICE;
      }

      public final String getEldDeviceDescription() {
         return EldConfigParam.ELD_DEVICE_DESCRIPTION;
      }

      public final String getEldDeviceManufacturer() {
         return EldConfigParam.ELD_DEVICE_MANUFACTURER;
      }

      public final String getEldDeviceName() {
         return EldConfigParam.ELD_DEVICE_NAME;
      }

      public final String getEldEsn() {
         return EldConfigParam.ELD_ESN;
      }

      public final String getEldConnectionType() {
         return EldConfigParam.ELD_CONNECTION_TYPE;
      }

      public final String getEldMacAddress() {
         return EldConfigParam.ELD_MAC_ADDRESS;
      }

      public final String getEldPin() {
         return EldConfigParam.ELD_PIN;
      }

      public final String getEldPassword() {
         return EldConfigParam.ELD_PASSWORD;
      }

      public final String getEldWifiSsid() {
         return EldConfigParam.ELD_WIFI_SSID;
      }

      public final String getEldWifiApSsid() {
         return EldConfigParam.ELD_WIFI_AP_SSID;
      }

      public final String getEldWifiApPassword() {
         return EldConfigParam.ELD_WIFI_AP_PASSWORD;
      }

      private Companion() {
      }

      /**
       * Ignores its marker argument and delegates to the private constructor; the static block
       * passes null here.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
