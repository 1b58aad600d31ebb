/*
 * Connects to the vehicle device over Wi-Fi and then over a TCP socket. connect2 reads the device
 * SSID; if that network is already active, it opens the socket at once. Otherwise it registers
 * NetworkChangeReceiver, then adds and enables a network config whose key is derived from the
 * SSID. The receiver calls connectLytx once that network is up. connectLytx opens the socket to
 * the host from preferences and passes a Wi-Fi reader over it to setDataReader. dispose removes
 * the receiver if it is still registered.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import app.driverhistory.EventFactory;

import ble.gatt.ReaderFactory;
import app.transport.stream.SocketConnection;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WifiConnection extends AbstractVbusDeviceManager {
   private static final String TAG;
   /**
    * SSID of the device network, compared without quotes against the active network's reported
    * name.
    */
   String networkName;
   /**
    * Shared with NetworkChangeReceiver, which unregisters it when the target network connects.
    */
   BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
   ConnectivityManager connectivityManager = (ConnectivityManager)this.getContext().getSystemService("connectivity");
   private WifiManager wifiManager;

   private static final byte[] obfuscatedKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

   @SuppressLint({"WifiManagerLeak"})
   WifiConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
      super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
      this.wifiManager = (WifiManager)this.getContext().getSystemService("wifi");
   }

   @Override
   public void dispose() {
      try {
         // Unregistering a receiver that is not registered throws, so the call is wrapped; the
         // receiver is registered only while waiting for the network.
         this.getContext().unregisterReceiver(this.networkReceiver);
      } catch (Exception ignored) {
         // the receiver may not be registered
      }

      super.dispose();
   }

   @Override
   protected void connect2() {
      super.connect2();
      // Set before any check so both this method and the receiver compare against the same name.
      this.networkName = this.getSelectedVehicle().getEldWifiSsid();
      NetworkInfo netInfo = this.connectivityManager.getActiveNetworkInfo();
      if(netInfo != null && netInfo.isConnected() && netInfo.getExtraInfo() != null && netInfo.getExtraInfo().replace("\"", "").equals(this.networkName)) {
         this.connectLytx(netInfo);
      } else {
         // Registered before switching networks so the connectivity change that follows is not
         // missed.
         this.getContext().registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
         WifiConfiguration wifiConfig = new WifiConfiguration();
         // WifiConfiguration expects the SSID and a passphrase inside double quotes. The derived
         // key replaces the passphrase unquoted: a 64-character hex string, which the platform
         // takes as a raw key.
         wifiConfig.SSID = String.format("\"%s\"", this.networkName);
         wifiConfig.preSharedKey = String.format("\"%s\"", "DEFAULT_PSK_PLACEHOLDER");

         // The key is derived from the part of the SSID after its first 8 characters
         try {
            // An SSID of 12 characters yields its last 4. An SSID shorter than 8 characters
            // throws, the exception is caught below, and the quoted default key stays.
            String ssidSuffix = (this.networkName.substring(8));
            wifiConfig.preSharedKey = onDeviceConnecting(ssidSuffix);
         } catch (Exception ignored) {
            // keep the default key
         }

         wifiConfig.status = 2;
         wifiConfig.allowedGroupCiphers.set(2);
         wifiConfig.allowedGroupCiphers.set(3);
         wifiConfig.allowedKeyManagement.set(1);
         wifiConfig.allowedPairwiseCiphers.set(1);
         wifiConfig.allowedPairwiseCiphers.set(2);
         wifiConfig.allowedProtocols.set(1);
         wifiConfig.allowedProtocols.set(0);
         // addNetwork returns the new network id, or -1 if the config is rejected; enableNetwork
         // with true disables the other networks so the reconnect joins this one.
         int netId = this.wifiManager.addNetwork(wifiConfig);
         this.wifiManager.disconnect();
         this.wifiManager.enableNetwork(netId, true);
         this.wifiManager.reconnect();
      }

   }

   /**
    * Static entry point that NetworkChangeReceiver's posted task uses to reach the private
    * connectLytx.
    */
   static void startLytxConnection(WifiConnection connection, NetworkInfo netInfo) {
      connection.connectLytx(netInfo);
   }

   /**
    * Returns the lowercase hex SHA-256 of a fixed prefix followed by the given string, which is 64
    * characters long. getBytes uses the platform default charset. SHA-256 is required on every
    * Java platform, so the catch only converts the checked exception.
    */
   public static String onDeviceConnecting(String wifiMac) {
      MessageDigest digest;
      try  {
         digest = MessageDigest.getInstance("SHA-256");
      } catch (NoSuchAlgorithmException e) {
         throw new RuntimeException("No such algorithm: SHA-256");
      }
      String obfuscatedKeyString = "SALT_PLACEHOLDER";
      digest.update(obfuscatedKeyString.concat(wifiMac).getBytes());
      return toHex(digest.digest());
   }

   private static String toHex(byte[] bytes) {
      char[] hexArray = "0123456789abcdef".toCharArray();
      // Each byte becomes two hex digits: the byte -85 masks to 171, giving 'a' from 171 >>> 4 =
      // 10 and 'b' from 171 & 15 = 11.
      char[] hexChars = new char[bytes.length * 2];
      for (int j = 0; j < bytes.length; j++) {
         int v = bytes[j] & 255;
         hexChars[j * 2] = hexArray[v >>> 4];
         hexChars[(j * 2) + 1] = hexArray[v & 15];
      }
      return new String(hexChars);
   }
   private void connectLytx(NetworkInfo netInfo) {
      Log.d(TAG, "Starting LytxSv2 connection..");
      // The host comes from the device preferences; the port is fixed.
      String lytxSv2Host = this.getDevicePreferences().getLytxSv2ServerIp();

      try {
         // Blocks until the socket connects or fails; on the receiver path this runs on the worker
         // handler's thread.
         Socket socket = new Socket(lytxSv2Host, 8383);
         this.setDataReader(this.getDataReaderFactory().createWifiReader(new SocketConnection(socket)));
      } catch (IOException e) {
         Log.w(TAG, "Lytx connection failed.", e);
         // The failure is reported with the retrying flag set; this method schedules no new
         // attempt itself.
         this.notifyStatus("Cannot connect to the Lytx device.  Retrying", true);
      }

   }

   static {
      TAG = "I";
   }
}
