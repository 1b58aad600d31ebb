/*
 * Runs a Bluetooth LE GATT link to a tracker as a text and binary serial channel, and reports its
 * progress as local broadcasts. connect opens a GATT, or reuses one cached per address in
 * mRecentDevices. The connection callback starts service discovery, discovery asks mMHT to enable
 * notification, and the completed CCCD write triggers sync(), which sends GetDeviceInfo;
 * deviceStatusHandler stores the resulting DeviceInfo and broadcasts sync OK or fail. Notification
 * bytes from TX_CHAR_UUID collect in mCtrlBuffer until a packet ends in '\r', and are then parsed
 * as a ControlFrame and routed to mMHT as a request or a status. Writes go one at a time, each
 * blocked on mControlLatch until onCharacteristicWrite or reset releases it.
 */
package com.pt.sdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pt.TLog;
import com.pt.sdk.request.GetDeviceInfo;
import com.pt.ws.DeviceInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Uart {
	/**
	 * Values held in mConnectionState; STATE_WAIT_FOR_CONNECT is entered when a link drops while
	 * connected, and connect throws TrackerAlreadyConnectedException while in it.
	 */
	protected static final int STATE_CONNECTED = 2;
	protected static final int STATE_CONNECTING = 1;
	protected static final int STATE_DISCONNECTED = 0;
	protected static final int STATE_DISCONNECTING = 4;
	protected static final int STATE_WAIT_FOR_CONNECT = 3;

	public static final String TAG = "PT";
	private final boolean DUMP_RAW_BUFFER = false;
/*
 * Device serialisation information
 */
	public static final UUID DIS_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID MAUNF_NAME_CHAR_UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
	public static final UUID MODEL_CHAR_UUID      = UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");
	public static final UUID SERIAL_CHAR_UUID     = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");
	public static final UUID HW_REV_CHAR_UUID     = UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");
	public static final UUID FW_REV_CHAR_UUID     = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
	public static final UUID SW_REV_CHAR_UUID     = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
    public static final UUID SYSID_CHAR_UUID      = UUID.fromString("00002A23-0000-1000-8000-00805f9b34fb");//system id

/*
 * Application specified services
 */	
	public static final UUID TX_POWER_UUID = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");
	public static final UUID TX_POWER_LEVEL_UUID = UUID.fromString("00002a07-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Under this service, RX_CHAR_UUID takes control frame writes, RX_BIN_CHAR_UUID takes binary
     * writes, TX_CHAR_UUID notifications are parsed as control frames and TX_BIN_CHAR_UUID values
     * are only logged.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_BIN_CHAR_UUID = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_BIN_CHAR_UUID = UUID.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e");

	protected BluetoothManager mBluetoothManager = null;
	protected BluetoothAdapter mBluetoothAdapter = null;
	protected String mBluetoothDeviceAddress = null;
	/**
	 * The active connection; connect, the connection callback and the upgrade branch of reset
	 * replace it, and every read and write goes through it.
	 */
	protected BluetoothGatt mBluetoothGatt = null;

	protected int mConnectionState = STATE_DISCONNECTED;
	/**
	 * Holds TX_CHAR_UUID text across notifications until a packet ending in '\r' completes it; it
	 * is touched only under the lock on this object, in onData and reset.
	 */
	protected StringBuilder mCtrlBuffer = new StringBuilder();
	/**
	 * Recreated for each write in writeCharacteristic and counted down by onCharacteristicWrite or
	 * reset, so only one write is awaited at a time.
	 */
	private CountDownLatch mControlLatch = null;

	/**
	 * Set by init; used as the context for connectGatt and for every local broadcast, so init must
	 * run before connect.
	 */
	protected Service mClientService = null;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Notifications and successful reads both go through onData; reads with any other
			// status are dropped.
			onData("com.pt.UART.ACTION_DATA_AVAILABLE", characteristic);
		}

		@Override 
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				onData("com.pt.UART.ACTION_DATA_AVAILABLE", characteristic);
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Releases the thread blocked in writeCharacteristic once the stack reports the write
			// finished.
			if (mControlLatch != null) mControlLatch.countDown();
		}
		
		@Override
		public void onConnectionStateChange(BluetoothGatt mBluetoothGatt, int status, int newState) {
			// The parameter shadows the field of the same name, so Uart.this.mBluetoothGatt is
			// used below wherever the active connection is meant.
			String address = mBluetoothGatt.getDevice().getAddress();
			TLog.i(TAG,"US: onConnectionStateChange for " + address +",GATT instance " + mBluetoothGatt.toString());
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate("com.pt.UART.ACTION_GATT_CONNECTED");
				TLog.i(TAG,"US: Connected to GATT server");
				// A first-time address caches its GATT. A cached address other than the current
				// one becomes the active connection. Discovery then starts on the active
				// connection.
				if(mRecentDevices.containsKey(address)){
					if(!address.equals(mBluetoothDeviceAddress)){
						Uart.this.mBluetoothGatt = mBluetoothGatt;
						mBluetoothDeviceAddress = address;
					}
				}else {
					mRecentDevices.put(address, mBluetoothGatt);
				}
				TLog.d(TAG, "US: Attempting to start service discovery ..." + Uart.this.mBluetoothGatt.discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// update mConnectionState before broadcast
				if(mConnectionState == STATE_DISCONNECTED){
					TLog.i(TAG,"US: Disconnect received, while disconnected, ignore");
					return;
				}
				// A drop while connected goes to STATE_WAIT_FOR_CONNECT, because new GATTs are
				// opened with autoConnect. A drop while connecting or disconnecting goes to
				// STATE_DISCONNECTED, for example after disconnect() set STATE_DISCONNECTING.
				if(mConnectionState == Uart.STATE_CONNECTED){
					mConnectionState = Uart.STATE_WAIT_FOR_CONNECT;
				}else{
					mConnectionState = Uart.STATE_DISCONNECTED;
				}
				TLog.i(TAG,"US: Disconnected from GATT server for "+ address);
				broadcastUpdate("com.pt.UART.ACTION_GATT_DISCONNECTED");
				reset();
			}
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, 	BluetoothGattDescriptor descriptor,	int status) {
			TLog.d(TAG,"US: onDescrWrite "+descriptor.getUuid()+"state ="+mConnectionState);
			// Only a CCCD write completing while connected starts the device-info sync; the write
			// status is not checked.
			if ((descriptor.getUuid().compareTo(Uart.CCCD) == 0) && (mConnectionState == Uart.STATE_CONNECTED)) {
				// Start DIS upon completion of notification set
				sync();
			}
		}
		
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			TLog.d(TAG,"US: onReliableWrite ");
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The device-info sync starts later, in onDescriptorWrite, once a CCCD write
			// completes.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				TLog.i(TAG,"US: onServices discovered. mBluetoothGatt = "+ Uart.this.mBluetoothGatt);
				broadcastUpdate("com.pt.UART.ACTION_GATT_SERVICES_DISCOVERED");
				// Set UART TX notification on success
                TrackerService.getInstance().mMHT.setNotification(true);
			} else {
				TLog.i(TAG,"US: onServicesDiscovered received: " + status);
			}
		}
	};

	// handler to listener on receipt of device information
	StatusHandler deviceStatusHandler = new StatusHandler() {
		@Override
		public void onError(Context context) {
			TrackerService.getInstance().mModel.mDevInfo = null;
			TLog.e(TAG, "Failed to get device info, ");
			broadcastUpdate("com.pt.UART.DEVICE_SYNC_FAIL");
		}

		@Override
		public void onRecv(Context ct, BaseStatus status) {
			String product = status.getValue(BaseStatus.Key.PRODUCT);
			String vin = status.getValue(BaseStatus.Key.VIN);
			String serial = status.getValue(BaseStatus.Key.SERIAL);
			// Product and serial are required, while an empty VIN is accepted.
			if (TextUtils.isEmpty(product) || TextUtils.isEmpty(serial)) {
				TLog.e(TAG, "5.6.5, product, sn missing!");
				broadcastUpdate("com.pt.UART.DEVICE_SYNC_FAIL");
				return;
			}
			try {
				// mDevInfo is replaced only when both version fields parse; any exception from
				// parsing broadcasts DEVICE_SYNC_FAIL instead.
				VersionInfoParam vip = new VersionInfoParam(status, BaseStatus.Key.MAIN_VI);
				VersionInfoParam bvi = new VersionInfoParam(status, BaseStatus.Key.BLE_VI);
				TrackerService.getInstance().mModel.mDevInfo = new DeviceInfo(product, vin, serial, vip.vi, bvi.vi);
				TLog.i(TAG, "US: Device info synched.");
				// DEVICE_SYNC_OK is sent only on the change from unsynched to synched; reset
				// clears isSynched through invalidate, so the next sync broadcasts again.
				if (!TrackerService.getInstance().mModel.isSynched) {
					TrackerService.getInstance().mModel.isSynched = true;
					broadcastUpdate("com.pt.UART.DEVICE_SYNC_OK");
				}
			} catch (Exception e) {
				TLog.e(TAG, "US: Bad version, cf:" + status.toString(),e.fillInStackTrace());
				broadcastUpdate("com.pt.UART.DEVICE_SYNC_FAIL");
			} 
		}
    };

    /**
     * Sends an intent with no extras, delivered only inside the app through mClientService's
     * LocalBroadcastManager.
     */
    private void broadcastUpdate(final String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(mClientService).sendBroadcast(intent);
	}

	/**
	 * Synchronized so packets from GATT callbacks and the buffer clear in reset do not interleave.
	 */
	private synchronized void onData(String action, BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);

		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
			byte[] data = characteristic.getValue();
			mCtrlBuffer.append(new String(data));
			// A packet whose last byte is '\r' closes a frame. For example, notifications "$S1,"
			// then "2\r" build "$S1,2\r", which is parsed once after the second packet.
			if (data[data.length - 1] == '\r') {
				// A completed buffer that does not start with '$' is discarded unparsed; the
				// buffer is emptied either way.
				if (mCtrlBuffer.indexOf("$") == 0) {
					ControlFrame cf = new ControlFrame(mCtrlBuffer);
					if (cf.mType.startsWith("R")) {
						TrackerService.getInstance().mMHT.onRxRequest(
								new BaseRequest(cf)); 
					} else if (cf.mType.startsWith("S")) {
						TrackerService.getInstance().mMHT.onRxStatus(
								new BaseStatus(cf));

					} else {
						TLog.w(TAG, "US: Unexpected control frame: "+ cf.mType);
					}
				}
				mCtrlBuffer.setLength(0);
			}
		} else if (TX_BIN_CHAR_UUID.equals(characteristic.getUuid())) {
			// For the binary and device-information characteristics, the value is only logged;
			// mMHT.onRxChar gets no data.
			TLog.e(TAG, String.format("Received %s", new String(characteristic.getValue())));
			TrackerService.getInstance().mMHT.onRxChar();
		} else if (FW_REV_CHAR_UUID.equals(characteristic.getUuid())) {
			TLog.e(TAG, String.format("Received %s", new String(characteristic.getValue())));
			TrackerService.getInstance().mMHT.onRxChar();
		} else if (SW_REV_CHAR_UUID.equals(characteristic.getUuid())) {
			TLog.e(TAG, String.format("Received %s", new String(characteristic.getValue())));
			TrackerService.getInstance().mMHT.onRxChar();
		} else if (HW_REV_CHAR_UUID.equals(characteristic.getUuid())) {
			TLog.e(TAG, String.format("Received %s", new String(characteristic.getValue())));
			TrackerService.getInstance().mMHT.onRxChar();
		} else if (SERIAL_CHAR_UUID.equals(characteristic.getUuid())) {
			TLog.e(TAG, String.format("Received %s", new String(characteristic.getValue())));
			TrackerService.getInstance().mMHT.onRxChar();
		} else if (MODEL_CHAR_UUID.equals(characteristic.getUuid())) {
			TLog.e(TAG, String.format("Received %s", new String(characteristic.getValue())));
			TrackerService.getInstance().mMHT.onRxChar();
		}

	}
	
	private void showMessage(String msg) {
		TLog.e(TAG, msg);
	}

	/**
	 * Maps a device address to its GATT so connect can reuse it instead of calling connectGatt
	 * again; close and the upgrade branch of reset remove entries, and init clears the map.
	 */
	protected HashMap<String,BluetoothGatt> mRecentDevices = new HashMap<>();
	
	/**
	 * Forgets the current address, closes the GATT and resets; the state is set to disconnected
	 * first, so a later disconnect callback is ignored.
	 */
	public void close() {
		if (mBluetoothDeviceAddress != null) {
			mRecentDevices.remove(mBluetoothDeviceAddress);
			mBluetoothDeviceAddress = null;
		}
		mConnectionState = STATE_DISCONNECTED;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		} else {
			TLog.w(TAG, "US: Gatt not initialized during close");
		}
		reset();
		TLog.i(TAG, "US: GATT closed.");
	}

	/**
	 * Returns true when a connection attempt was started; the actual connection is reported later
	 * through ACTION_GATT_CONNECTED. On the cached path, the result of BluetoothGatt.connect is
	 * returned, and on false the state is left unchanged.
	 */
	public boolean connect(final String deviceAddress)
			throws TrackerAlreadyConnectedException, TrackerNotFoundException {
		if (mBluetoothAdapter == null) {
			throw new IllegalStateException("BT adaptor null while connecting to " + deviceAddress);
		}
	
		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(deviceAddress);
		if (device == null) {
			throw new TrackerNotFoundException("Device with address "
					+ deviceAddress + " not found.");
		}

		if(mConnectionState == STATE_WAIT_FOR_CONNECT){
			throw new TrackerAlreadyConnectedException(mBluetoothGatt.getDevice());
		}

		if(mRecentDevices.containsKey(deviceAddress)){
			TLog.i(TAG, "US: Use an existing GATT connection.");
			mBluetoothGatt = mRecentDevices.get(deviceAddress);
			mBluetoothDeviceAddress = deviceAddress;
			if(mBluetoothGatt.connect()){
				mConnectionState = Uart.STATE_CONNECTING;
				return true;
			}
			return false;
		}

		// autoConnect is true, and every callback for this connection goes to mGattCallback.
		mBluetoothGatt = device.connectGatt(mClientService, true, mGattCallback);
		TLog.i(TAG, "US: Create a new GATT connection. GATT insatnce"+ mBluetoothGatt.toString());
		mBluetoothDeviceAddress = deviceAddress;
		mConnectionState = Uart.STATE_CONNECTING;
		return true;
	}

	/**
	 * Setting STATE_DISCONNECTING first makes the later disconnect callback end in
	 * STATE_DISCONNECTED rather than STATE_WAIT_FOR_CONNECT; the GATT stays open and cached for
	 * reuse by connect.
	 */
	public void disconnect() {
		if (mBluetoothGatt == null) {
			TLog.w(TAG, "US: Gatt not initialized during disconnect");
			close();
			return;
		}
		mConnectionState = STATE_DISCONNECTING;
		mBluetoothGatt.disconnect();
		reset();
		TLog.i(TAG, "US: GATT disconnect initiated ...");
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This
	 * should be invoked only after {@code BluetoothGatt#discoverServices()}
	 * completes successfully.
	 * 
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}

	/**
	 * Must be called before connect; it binds the adapter and broadcast context, and empties the
	 * address cache.
	 */
	public void init(TrackerService mTrackerService, Service ct) {
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) ct.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				throw new IllegalArgumentException("US: Unable to initialize BluetoothManager.");
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			throw new IllegalArgumentException("US: Unable to obtain a BluetoothAdapter.");
		}
		mClientService = ct;
		mRecentDevices.clear();
	}

	/**
	 * Marks the device info as unsynched, so the next successful sync broadcasts DEVICE_SYNC_OK
	 * again.
	 */
	protected void invalidate() {
		TrackerService.getInstance().mModel.isSynched = false;
	}
	
	/**
	 * True only in STATE_CONNECTED with a GATT whose device is known; writeCharacteristic refuses
	 * to write otherwise.
	 */
	public boolean isConnected() {
		if (mConnectionState == Uart.STATE_CONNECTED) {
			if (mBluetoothGatt == null) {
				TLog.e(TAG, "US: Connected with no Gatt !");
				return false;
			}
			return mBluetoothGatt.getDevice() != null;
		}
		return false;
	}

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean result = mBluetoothGatt.readCharacteristic(characteristic);
		if (!result) {
			TLog.w(TAG, "US: readCharacteristic failed");
		}
		return result;
	}

	/**
	 * Runs on a disconnect callback, close and disconnect. While upgrading, it also closes and
	 * forgets the current GATT. Every call clears the device info and the sync flag, releases any
	 * writer still waiting on the latch, empties the frame buffer and resets mMHT.
	 */
	public void reset() {
		if(TrackerService.getInstance().isUpgrading()){
			TLog.w(TAG, "US: Tracker disappeared while upgrading, disconnecting from this tracker: "+mBluetoothDeviceAddress);
			mRecentDevices.remove(mBluetoothDeviceAddress);
			mBluetoothDeviceAddress = null;
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			} else {
				TLog.w(TAG, "US: Gatt not initialized during reset");
			}
			mConnectionState = STATE_DISCONNECTED;
			TLog.i(TAG, "US: GATT closed (from reset).");
		}
		TrackerService.getInstance().mModel.mDevInfo = null;
		invalidate();
		if((mControlLatch !=null) && (mControlLatch.getCount()>0)){
			mControlLatch.countDown();
		}
		synchronized (this) {
			mCtrlBuffer.setLength(0);
		}
		TrackerService.getInstance().mMHT.reset();
	}
	
    public boolean setTXNotification(Boolean enabled) {
    	if (mBluetoothGatt == null) {
    		TLog.w(TAG, "US: BluetoothAdapter not initialized");
    		return false;
    	}
    	BluetoothGattService rxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
    	if (rxService == null) {
    		broadcastUpdate("com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART");
    		return false;
    	}

    	BluetoothGattCharacteristic txChar = rxService.getCharacteristic(TX_CHAR_UUID);
		if (txChar == null) {
			broadcastUpdate("com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART");
			return false;
		}

		mBluetoothGatt.setCharacteristicNotification(txChar, true);

		BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
		descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

		// Completion arrives in onDescriptorWrite, which starts sync() when connected.
		boolean result = mBluetoothGatt.writeDescriptor(descriptor);
		if (!result) {
			TLog.w(TAG, "US: setTXNotification failed");
		} 
		return result;
    }
    
    void sync() {
		TLog.i(TAG, "US: Sync device info ...");
		GetDeviceInfo request = new GetDeviceInfo();
		// Sends GetDeviceInfo with a timeout of 2000; the answer or error comes back to
		// deviceStatusHandler.
		TrackerService.getInstance().sendRequest(request, deviceStatusHandler, 2000);
	}
    
	/**
	 * Sends the whole array as one write to RX_BIN_CHAR_UUID, unlike writeControlFrame, which
	 * splits its data.
	 */
	protected boolean writeBinaryData(byte[] data) {

		if (mBluetoothGatt == null) {
			TLog.w(TAG, "US: BluetoothAdapter not initialized");
			return false;
		}

		BluetoothGattService rxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
		if (rxService == null) {
			TLog.w(TAG, "US: Uart service not found");
			broadcastUpdate("com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART");
			return false;
		}

		BluetoothGattCharacteristic txChar = rxService.getCharacteristic(RX_BIN_CHAR_UUID);
		if (txChar == null) {
			TLog.w(TAG, "US: Uart read characteristics not found");
			broadcastUpdate("com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART");
			return false;
		}

		return writeCharacteristic(txChar, data);
	}

	/**
	 * Blocks the caller for up to 10 seconds, until onCharacteristicWrite or reset counts the
	 * latch down. A timeout or interrupt is only logged, and the method still returns true once
	 * the write was queued.
	 */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data){
		if(!isConnected()){
			return false;
		}
		mControlLatch = new CountDownLatch(1);
		characteristic.setValue(data);
		boolean result = mBluetoothGatt.writeCharacteristic(characteristic);
		if (!result) {
			mControlLatch = null;
			TLog.e(TAG, "US: write failed: " + characteristic.getUuid().toString());
		} else {
			try {
				if(!mControlLatch.await(10, TimeUnit.SECONDS))
				{
					TLog.e(TAG, "US: latch await expired (10)");
				}
			}catch (InterruptedException e){
				TLog.w(TAG, "US: latch interupted",e.fillInStackTrace());
			}
		}
		return result;
	}
	
	/**
	 * Splits data into writes of at most 20 bytes, each awaited before the next. For example, 45
	 * bytes go as 20, 20 and 5. It stops at the first failed write and returns the last result, so
	 * empty data returns false.
	 */
	protected boolean writeControlFrame(byte[] data) {
		if (mBluetoothGatt == null) {
			TLog.w(TAG, "US: BluetoothAdapter not initialized");
			return false;
		}

		BluetoothGattService rxService = mBluetoothGatt
				.getService(RX_SERVICE_UUID);
		if (rxService == null) {
			TLog.w(TAG, "US: Uart service not found");
			broadcastUpdate("com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART");
			return false;
		}

		BluetoothGattCharacteristic txChar = rxService
				.getCharacteristic(RX_CHAR_UUID);
		if (txChar == null) {
			TLog.w(TAG, "US: Uart read characteristics not found");
			broadcastUpdate("com.pt.UART.DEVICE_DOES_NOT_SUPPORT_UART");
			return false;
		}
		boolean result = false;

		// limit data to 20 bytes to match max mtu
		int offs = 0;
		int length = data.length;
		while (offs < length) {
			int iLen = (((length - offs) > 20) ? 20 : (length - offs));
			byte[] dataSubset = Arrays.copyOfRange(data, offs, offs+iLen);
			result = writeCharacteristic(txChar,dataSubset);
			if (!result) {
				break;
			}
			offs += 20;
		}
		return result;
	}



	/**
	 * The value read arrives later through onCharacteristicRead and onData.
	 */
	public boolean readCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
		BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
		return readCharacteristic(characteristic);
	}

}
