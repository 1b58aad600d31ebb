/*
 * Drives one BLE connection through connect, service discovery and a chain of characteristic
 * reads. When the link connects, two runnables are posted on the manager's handler: one after 2000
 * ms and one after the scan duration. When services are discovered, the characteristics of the
 * second service are stored and the manager is marked ready. An RxJava interval then feeds ticks
 * to DelayedConnectConsumer. Once a read is under way, each onCharacteristicRead starts the next
 * one until readIndex reaches characteristicCount. A disconnect stops the interval and posts
 * RequestTimeoutRunnable.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import app.crash.ErrorLogger;
import app.bluetooth.StatusCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class BleGattCallback extends BluetoothGattCallback {
    /**
     * Interval subscription created in onServicesDiscovered; it is disposed when the link reports
     * disconnected.
     */
    private Disposable timerSubscription;
    /**
     * Cursor into characteristics for the next read; readNextCharacteristic advances it and
     * setReadIndex moves it.
     */
    private int readIndex;
    /**
     * Size of characteristics, captured at discovery; the read chain stops once readIndex equals
     * it.
     */
    private int characteristicCount;
    /**
     * Empty until onServicesDiscovered replaces it with the second service's characteristics.
     */
    private List<? extends BluetoothGattCharacteristic> characteristics = new ArrayList();
    final String deviceAddress;
    final Handler handler;
    final StatusCallback listener;
    final XirgoBluetoothManager manager;

    /**
     * Lets the caller reposition the read cursor, for example back to 0 to run the read sequence
     * again.
     */
    public final void setReadIndex(int index) {
        this.readIndex = index;
    }

    BleGattCallback(XirgoBluetoothManager xirgoBluetoothManager, Handler handler, String str, StatusCallback statusCallback) {
        super();
        this.manager = xirgoBluetoothManager;
        this.handler = handler;
        this.deviceAddress = str;
        this.listener = statusCallback;
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
        // 0 is BluetoothGatt.GATT_SUCCESS, so only successful reads are handed to the handler for
        // notification.
        if (i == 0) {
            this.handler.post(new NotifyCharacteristicRunnable(this, bluetoothGattCharacteristic));
        }
        // The chain goes on even after a failed read. With 3 characteristics, the read of index 2
        // leaves readIndex at 3, so no further read is issued.
        if (this.readIndex != this.characteristicCount) {
            readNextCharacteristic(bluetoothGatt);
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        Log.i("onConnectionStateChange", "Status: " + status);
        // The status is only logged.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (this.manager.getDevicePrefs().isDebugMode()) {
                ErrorLogger errorLogger = ErrorLogger.INSTANCE;
                String tag = XirgoBluetoothManager.getTag(this.manager);
                errorLogger.logMessage(tag, "gattCallback Bluetooth LE Disconnected", null);
            }
            // Stops the interval so DelayedConnectConsumer gets no more ticks for this link.
            Disposable subscription = this.timerSubscription;
            if (subscription != null) {
                subscription.dispose();
            }
            this.handler.post(new RequestTimeoutRunnable(this));
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (bluetoothGatt != null) {
                Log.i("gattCallback", "Bluetooth LE Connected");
                // Both runnables go to the manager's handler, not the handler field: discovery
                // after 2000 ms, and ServiceDiscoveryRunnable after the scan duration.
                XirgoBluetoothManager.getHandler(this.manager).postDelayed(new DiscoverServicesRunnable(bluetoothGatt), 2000L);
                XirgoBluetoothManager.getHandler(this.manager).postDelayed(new ServiceDiscoveryRunnable(this, bluetoothGatt), XirgoBluetoothManager.getScanDuration(this.manager).getMillis());
                return;
            }
            return;
        }
        // Any other state, such as connecting or disconnecting, is only logged.
        Log.e(XirgoBluetoothManager.getTag(this.manager), "gattCallback Bluetooth LE unknown connection status");
        if (this.manager.getDevicePrefs().isDebugMode()) {
            ErrorLogger errorLogger2 = ErrorLogger.INSTANCE;
            String tag = XirgoBluetoothManager.getTag(this.manager);
            errorLogger2.logMessage(tag, "gattCallback Bluetooth LE unknown connection status", null);
        }
    }

    @Override // android.bluetooth.BluetoothGattCallback
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int i) {
        List<BluetoothGattService> list = bluetoothGatt.getServices();
        // Only the second discovered service is read
        BluetoothGattService bluetoothGattService = kotlin.collections.CollectionsKt.getOrNull(list, 1);
        // With fewer than two services, getOrNull yields null, so the manager is not marked ready
        // and only an error is logged.
        if (bluetoothGattService != null) {
            XirgoBluetoothManager.setReady(this.manager, true);
            List<BluetoothGattCharacteristic> list2 = bluetoothGattService.getCharacteristics();
            this.characteristics = list2;
            this.characteristicCount = this.characteristics.size();
            // Each tick of the interval passes this gatt to DelayedConnectConsumer; the
            // subscription is kept so a disconnect can cancel it.
            this.timerSubscription = Observable.interval(XirgoBluetoothManager.getRetryDelayMillis(this.manager), TimeUnit.SECONDS).subscribe(new DelayedConnectConsumer(this, bluetoothGatt));
            return;
        }
        Log.e(XirgoBluetoothManager.getTag(this.manager), "FAILED TO DISCOVER SERVICES");
    }

    public final void readNextCharacteristic(BluetoothGatt gatt) {
        if (gatt != null) {
            // The result of the read arrives later in onCharacteristicRead, which drives the next
            // step.
            gatt.readCharacteristic(this.characteristics.get(this.readIndex));
        }
        // The cursor advances even when gatt is null, so that characteristic is skipped.
        this.readIndex++;
    }
}
