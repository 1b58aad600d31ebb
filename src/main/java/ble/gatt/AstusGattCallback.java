/*
 * Runs a BLE GATT session for a reader object as a chain of callbacks. Android's GATT client
 * handles one operation at a time, so each step starts from the callback of the step before it. On
 * connect, services are discovered, and their characteristics are sorted into the reader's write,
 * notify and read slots. Setup then writes a configuration string or enables notifications, and
 * enabling notifications leads to a login write. Completed writes on the write characteristic can
 * send the next request. Notified bytes are appended to the reader's shared buffer and parsed
 * there.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import com.solnonia.vtlib.preferences.VtDevicePreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AstusGattCallback extends BluetoothGattCallback {
    /**
     * Reader whose static accessors hold the state these callbacks share: the characteristic
     * slots, the byte buffer, the write-in-progress flag and the retry subscription.
     */
    final AstusBleDataReader manager;
    /**
     * Receives the runnables that onConnectionStateChange posts or delays.
     */
    final Handler handler;
    final String address;
    final StatusCallback errorHandler;
    final VtDevicePreferences preferences;
    
    AstusGattCallback(AstusBleDataReader manager, Handler handler, String address, StatusCallback errorHandler, VtDevicePreferences preferences) {
        this.manager = manager;
        this.handler = handler;
        this.address = address;
        this.errorHandler = errorHandler;
        this.preferences = preferences;
    }
    
    // Runs a CharacteristicWriter after two seconds and stores the resulting subscription on the reader.
    private final void startRetryTimer() {
        // Observable.interval emits every two seconds, not just once, so CharacteristicWriter runs
        // on each tick until the stored subscription is disposed.
        AstusBleDataReader.setSubscription(this.manager, io.reactivex.Observable.interval(2L, TimeUnit.SECONDS).doOnNext(new CharacteristicWriter(this)).subscribe());
    }
    
    @Override
    public void onCharacteristicChanged(@NotNull BluetoothGatt gatt, @NotNull BluetoothGattCharacteristic characteristic) {
        // Bytes from successive notifications pile up in arrival order, and processBuffer runs
        // after every append to parse whatever has arrived so far.
        ArrayList buffer = AstusBleDataReader.getBuffer(this.manager);
        byte[] value = characteristic.getValue();
        // asList wraps the byte array as a list of boxed Byte values, so addAll can append them
        // one by one.
        buffer.addAll((Collection) kotlin.collections.ArraysKt.asList(value));
        AstusBleDataReader.processBuffer(this.manager);
    }
    
    @Override
    public void onCharacteristicWrite(@Nullable BluetoothGatt gatt, @Nullable BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Status 0 is GATT_SUCCESS. A failed write is only logged, and the branches below still
        // run.
        if (status != 0) {
            Log.e(AstusBleDataReader.getTag(this.manager), "Failed to write dataRequest");
            if (this.manager.getDevicePrefs().isDebugMode()) {
                ErrorLogger.INSTANCE.logMessage(AstusBleDataReader.getTag(this.manager), "Failed to write dataRequest", (Throwable) null);
            }
        }
        // This is the completion of the configuration write from onServicesDiscovered.
        // Notifications are enabled locally, then ENABLE_NOTIFICATION_VALUE is written to the
        // 0x2902 client configuration descriptor, and that result arrives in onDescriptorWrite.
        // areEqual treats two nulls as equal.
        if (Intrinsics.areEqual(characteristic, AstusBleDataReader.getReadCharacteristic(this.manager))) {
            if (gatt != null) {
                gatt.setCharacteristicNotification(AstusBleDataReader.getNotifyCharacteristic(this.manager), true);
            }
            BluetoothGattDescriptor descriptor = null;
            BluetoothGattCharacteristic notifyCharacteristic = AstusBleDataReader.getNotifyCharacteristic(this.manager);
            if (notifyCharacteristic != null) {
                descriptor = notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            }
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            if (gatt != null) {
                gatt.writeDescriptor(descriptor);
            }
        }
        // When no write is flagged in progress, a finished write here sends buildRequest for the
        // current response type and sets the flag. This includes the login write from
        // onDescriptorWrite. While the flag stays set, later completions only start the retry
        // timer, and only when no subscription is stored.
        if (Intrinsics.areEqual(characteristic, AstusBleDataReader.getWriteCharacteristic(this.manager))) {
            if (!AstusBleDataReader.isWriteInProgress(this.manager)) {
                if (characteristic != null) {
                    characteristic.setValue(AstusBleDataReader.buildRequest(this.manager, AstusBleDataReader.getResponseType(this.manager)));
                }
                if (gatt != null) {
                    gatt.writeCharacteristic(characteristic);
                }
                AstusBleDataReader.setWriteInProgress(this.manager, true);
            }
            else if (AstusBleDataReader.getSubscription(this.manager) == null) {
                startRetryTimer();
            }
            
        }
    }
    
    @Override
    public void onConnectionStateChange(@Nullable BluetoothGatt gatt, int status, int newState) {
        Log.i("onConnectionStateChange", "Status: " + status);
        // The connecting and disconnecting states fall to default and are logged as unknown.
        switch (newState) {
            case BluetoothProfile.STATE_DISCONNECTED:
            {
                if (this.manager.getDevicePrefs().isDebugMode()) {
                    ErrorLogger.INSTANCE.logMessage(AstusBleDataReader.getTag(this.manager), "gattCallback Bluetooth LE Disconnected", (Throwable) null);
                }
                // The timeout runnable is posted to the handler rather than run inside this
                // callback.
                this.handler.post(new AstusRequestTimeoutRunnable(this));
                break;
            }
            case BluetoothProfile.STATE_CONNECTED:
            {
                if (gatt != null) {
                    // discoverServices only starts discovery, and its result comes later in
                    // onServicesDiscovered. GattServicesRunnable is posted after the reader's
                    // timeout whether or not that has happened; for example, a 10 second timeout
                    // delays it by 10000 ms.
                    gatt.discoverServices();
                    final Handler workerHandler = this.handler;
                    Runnable servicesRunnable = new GattServicesRunnable(gatt, this);
                    org.joda.time.base.BaseDuration scanPeriod = AstusBleDataReader.getTimeout(this.manager);
                    workerHandler.postDelayed(servicesRunnable, scanPeriod.getMillis());
                }
                break;
            }
            default:
            {
                Log.e(AstusBleDataReader.getTag(this.manager), "gattCallback Bluetooth LE unknown connection status");
                if (this.manager.getDevicePrefs().isDebugMode()) {
                    ErrorLogger.INSTANCE.logMessage(AstusBleDataReader.getTag(this.manager), "gattCallback Bluetooth LE unknown connection status", (Throwable) null);
                }
                break;
            }
        }
    }
    
    @Override
    public void onDescriptorWrite(@Nullable BluetoothGatt gatt, @Nullable BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // The failure is only logged, and the login write below still goes ahead.
        if (status != 0) {
            ErrorLogger.INSTANCE.logMessage(AstusBleDataReader.getTag(this.manager), "Failed to notify on read characteristic", (Throwable) null);
        }
        Object descriptorCharacteristic = descriptor != null ? descriptor.getCharacteristic() : null;
        // Only a descriptor of the notify characteristic triggers the login. The login request
        // goes to the write characteristic, and its completion reaches the write branch of
        // onCharacteristicWrite.
        if (Intrinsics.areEqual(descriptorCharacteristic, AstusBleDataReader.getNotifyCharacteristic(this.manager))) {
            BluetoothGattCharacteristic characteristic = AstusBleDataReader.getWriteCharacteristic(this.manager);
            if (characteristic != null) {
                characteristic.setValue(AstusBleDataReader.getLoginRequest(this.manager));
                if (gatt != null) {
                    gatt.writeCharacteristic(characteristic);
                }
            }
        }
    }
    
    @Override
    public void onServicesDiscovered(@NotNull BluetoothGatt gatt, int status) {
        // The flag is set as soon as discovery reports, before any UUID is matched and without
        // checking status.
        AstusBleDataReader.setDataRequested(this.manager, true);
        Iterable services = gatt.getServices();
        for (Object serviceElement : services) {
            final BluetoothGattService service = (BluetoothGattService) serviceElement;
            Iterable characteristics = service.getCharacteristics();
            for (Object characteristicElement : characteristics) {
                final BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) characteristicElement;
                // Matches on getWriteUuid, getVbusReadUuid or getEldReadUuid fill the write slot.
                // getReadUuid, getVbusWriteUuid and getEldWriteUuid fill the notify slot, and
                // getEldNotifyUuid fills the read slot. A later match overwrites an earlier one in
                // the same slot.
                UUID uuid = characteristic.getUuid();
                if (Intrinsics.areEqual(uuid, AstusBleDataReader.getWriteUuid(this.manager))) {
                    AstusBleDataReader.setWriteCharacteristic(this.manager, characteristic);
                }
                else if (Intrinsics.areEqual(uuid, AstusBleDataReader.getVbusReadUuid(this.manager))) {
                    AstusBleDataReader.setWriteCharacteristic(this.manager, characteristic);
                }
                else if (Intrinsics.areEqual(uuid, AstusBleDataReader.getEldReadUuid(this.manager))) {
                    AstusBleDataReader.setWriteCharacteristic(this.manager, characteristic);
                }
                else if (Intrinsics.areEqual(uuid, AstusBleDataReader.getReadUuid(this.manager))) {
                    AstusBleDataReader.setNotifyCharacteristic(this.manager, characteristic);
                }
                else if (Intrinsics.areEqual(uuid, AstusBleDataReader.getVbusWriteUuid(this.manager))) {
                    AstusBleDataReader.setNotifyCharacteristic(this.manager, characteristic);
                }
                else if (Intrinsics.areEqual(uuid, AstusBleDataReader.getEldWriteUuid(this.manager))) {
                    AstusBleDataReader.setNotifyCharacteristic(this.manager, characteristic);
                }
                else if (Intrinsics.areEqual(uuid, AstusBleDataReader.getEldNotifyUuid(this.manager))) {
                    AstusBleDataReader.setReadCharacteristic(this.manager, characteristic);
                }
                // Logged for each characteristic, matched or not, with no debug-mode check.
                ErrorLogger.INSTANCE.logMessage(AstusBleDataReader.getTag(this.manager), "Characteristic: " + characteristic.getUuid(), (Throwable) null);
            }
        }
        // A set read slot gets the configuration string, and notifications follow from
        // onCharacteristicWrite. Without it, notifications are enabled here at once. With neither
        // slot set, the device is reported as unrecognized and the chain stops.
        if (AstusBleDataReader.getReadCharacteristic(this.manager) != null) {
            BluetoothGattCharacteristic characteristic = AstusBleDataReader.getReadCharacteristic(this.manager);
            if (characteristic != null) {
                byte[] bytes = "9600,8,0,1,0".getBytes(Charsets.UTF_8);
                characteristic.setValue(bytes);
            }
            gatt.writeCharacteristic(AstusBleDataReader.getReadCharacteristic(this.manager));
        }
        else {
            if (AstusBleDataReader.getNotifyCharacteristic(this.manager) != null) {
                gatt.setCharacteristicNotification(AstusBleDataReader.getNotifyCharacteristic(this.manager), true);
                BluetoothGattDescriptor descriptor = null;
                BluetoothGattCharacteristic notifyCharacteristic = AstusBleDataReader.getNotifyCharacteristic(this.manager);
                if (notifyCharacteristic != null) {
                    descriptor = notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                }
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                gatt.writeDescriptor(descriptor);
            }
            else {
                if (this.preferences.isDebugMode()) {
                    ErrorLogger.INSTANCE.logMessage(AstusBleDataReader.getTag(this.manager), "BLE device not recognized", (Throwable) null);
                }
                Log.e(AstusBleDataReader.getTag(this.manager), "BLE device not recognized");
            }
        }
    }
}
