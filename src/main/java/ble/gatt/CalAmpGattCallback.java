/*
 * Drives the GATT session for the reader. On connect it starts service discovery and schedules a
 * ServiceDiscoveryTask. On discovery it stores the credit characteristic and enables notifications
 * on the notify characteristic, and the resulting descriptor write triggers the first credit
 * grant. Each notification then spends one credit, has its three-byte header stripped, is decoded
 * as UTF-8 and is posted to the worker handler as a VinUpdateTask. On disconnect a TimeoutTask
 * reports the reset through errorHandler; all shared state lives in the reader and goes through
 * its static accessors.
 */
package ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import java.util.Arrays;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.Duration;

public final class CalAmpGattCallback extends BluetoothGattCallback {
    /**
     * Back reference to the reader that owns all session state. ServiceDiscoveryTask and
     * TimeoutTask also read these package-private fields directly.
     */
    final CalAmpBleDataReader reader;
    final Handler handler;
    final String managerName;
    final StatusCallback errorHandler;

    // Grants the device 100 new notification credits.
    private final void requestCredits() {
        // The credit value is a single byte; getCreditCharacteristic throws if discovery has not
        // found the characteristic yet.
        CalAmpBleDataReader.getCreditCharacteristic(reader).setValue(new byte[]{(byte)100});
        BluetoothGatt gatt = reader.getCacheObserver();
        // getCacheObserver supplies the BluetoothGatt; with no GATT the write is skipped and
        // written stays null.
        Boolean written = gatt != null?gatt.writeCharacteristic(CalAmpBleDataReader.getCreditCharacteristic(reader)):null;
        // Credits are reset to 100 when the write is initiated, not when onCharacteristicWrite
        // confirms it. A rejected write leaves the count unchanged.
        if(written != null && written.booleanValue()) {
            CalAmpBleDataReader.setCredits(reader, 100);
        }

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Intrinsics.checkParameterIsNotNull(gatt, "gatt");
        Intrinsics.checkParameterIsNotNull(characteristic, "characteristic");

        // Each notification uses up one credit; top up when few are left.
        CalAmpBleDataReader dataReader = this.reader;
        CalAmpBleDataReader.setCredits(dataReader, CalAmpBleDataReader.getCredits(dataReader) - 1);
        // Example: starting from 100, the 91st notification leaves 9 and triggers a top-up, and
        // each later notification asks again while the count stays below 10.
        if(CalAmpBleDataReader.getCredits(dataReader) < 10) {
            this.requestCredits();
        }

        byte[] dataArray = characteristic.getValue();
        // The first three bytes hold the sequence number.
        byte[] withoutSeqNo = Arrays.copyOfRange(dataArray, 3, dataArray.length);
        Intrinsics.checkExpressionValueIsNotNull(withoutSeqNo, "withoutSeqNo");
        String data = new String(withoutSeqNo, kotlin.text.Charsets.UTF_8);
        // The decoded text is posted to the handler, so it is processed on the handler's thread
        // rather than inside this callback.
        this.handler.post(new VinUpdateTask(this, data));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Any nonzero status is logged as a credit failure, whichever characteristic was written;
        // credits are not rolled back.
        if(status != 0) {
            Log.e(CalAmpBleDataReader.getTag(this.reader), "Failed to write credits");
            if(this.reader.getDevicePrefs().isDebugMode()) {
                ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, CalAmpBleDataReader.getTag(this.reader), "Failed to write credits", null, 4, null);
            }
        }

    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i("onConnectionStateChange", "Status: " + status);
        switch(newState) {
            // 2 is BluetoothProfile.STATE_CONNECTED: discovery starts now, and
            // ServiceDiscoveryTask runs once after the three-minute scan period to retry if
            // discovery has not finished.
            case 2:
                if(gatt != null) {
                    gatt.discoverServices();
                    Handler delayedHandler = this.handler;
                    ServiceDiscoveryTask task = new ServiceDiscoveryTask(this, gatt);
                    Duration scanPeriod = CalAmpBleDataReader.getScanPeriod(this.reader);
                    Intrinsics.checkExpressionValueIsNotNull(scanPeriod, "SCAN_PERIOD");
                    delayedHandler.postDelayed(task, scanPeriod.getMillis());
                }
                break;
            // 0 is BluetoothProfile.STATE_DISCONNECTED; TimeoutTask then reports a reset through
            // errorHandler on the handler thread.
            case 0:
                if(this.reader.getDevicePrefs().isDebugMode()) {
                    ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, CalAmpBleDataReader.getTag(this.reader), "gattCallback Bluetooth LE Disconnected", null, 4, null);
                }

                this.handler.post(new TimeoutTask(this));
                break;
            // The connecting and disconnecting states also land here and are only logged.
            default:
                Log.e(CalAmpBleDataReader.getTag(this.reader), "gattCallback Bluetooth LE unknown connection status");
                if(this.reader.getDevicePrefs().isDebugMode()) {
                    ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, CalAmpBleDataReader.getTag(this.reader), "gattCallback Bluetooth LE unknown connection status", null, 4, null);
                }
        }

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if(status != 0) {
            Log.e(CalAmpBleDataReader.getTag(this.reader), "Callback: Error writing GATT Descriptor: " + status);
            if(this.reader.getDevicePrefs().isDebugMode()) {
                ErrorLogger.logMessage$default(ErrorLogger.INSTANCE, CalAmpBleDataReader.getTag(this.reader), "Callback: Error writing GATT Descriptor: " + status, null, 4, null);
            }
        }

        // Requests credits even when the descriptor write failed; this is the first grant after
        // notifications are enabled.
        this.requestCredits();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Intrinsics.checkParameterIsNotNull(gatt, "gatt");
        // Marked as discovered whatever the status, which stops ServiceDiscoveryTask from
        // retrying.
        CalAmpBleDataReader.setServicesDiscovered(this.reader, true);
        Iterable<BluetoothGattService> services = gatt.getServices();
        Intrinsics.checkExpressionValueIsNotNull(services, "gatt.services");

        for (BluetoothGattService service : services) {
            Intrinsics.checkExpressionValueIsNotNull(service, "service");

            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                Intrinsics.checkExpressionValueIsNotNull(characteristic, "characteristic");
                if(Intrinsics.areEqual(characteristic.getUuid(), CalAmpBleDataReader.getCreditCharacteristicUuid(this.reader))) {
                    CalAmpBleDataReader.setCreditCharacteristic(this.reader, characteristic);
                } else if(Intrinsics.areEqual(characteristic.getUuid(), CalAmpBleDataReader.getNotifyCharacteristicUuid(this.reader))) {
                    // Notifications are enabled locally and, by writing ENABLE_NOTIFICATION_VALUE
                    // to the descriptor, on the device. The write completes in onDescriptorWrite,
                    // which then requests credits.
                    gatt.setCharacteristicNotification(characteristic, true);
                    // getDescriptor must find this descriptor; a null result fails the check on
                    // the next line with an exception.
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    Intrinsics.checkExpressionValueIsNotNull(descriptor, "descriptor");
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    CalAmpGattCallback(CalAmpBleDataReader reader, Handler handler, String managerName, StatusCallback errorHandler) {
        super();
        this.reader = reader;
        this.handler = handler;
        this.managerName = managerName;
        this.errorHandler = errorHandler;
    }
}
