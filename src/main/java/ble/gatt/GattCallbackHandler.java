/*
 * Drives one BLE session for a VbusBleReader: once connected it discovers services, finds the
 * reader's notify and write characteristics by UUID, enables notifications, and then sends the
 * reader's command queue through the write characteristic. The calls must happen in this order:
 * connect, then discoverServices, then onServicesDiscovered writes the notification descriptor,
 * then onDescriptorWrite sends the first command, and each notification containing the reader's
 * "$OK" terminator sends the next command. Notifications without "$OK" go into the reader's
 * response buffer, are split into "\r\n" lines and are posted as ParseTask jobs. The queue,
 * buffer, characteristics and log tag all belong to the reader and are reached only through its
 * static accessors.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bluetooth.StatusCallback;
import app.crash.ErrorLogger;

import java.util.List;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Responsible for receiving bluetooth callbacks and forwarding
 * GATT updates to the {@link VbusBleReader}.
 */
@SuppressWarnings("MissingPermission")
public final class GattCallbackHandler extends BluetoothGattCallback {
    /**
     * This is the reader's worker handler. Line parsing, the delayed discovery check and the
     * disconnect task are posted to it and are not run inside the GATT callback.
     */
    final Handler handler;
    final StatusCallback errorHandler;
    final String managerName;
    final VbusBleReader reader;

    GattCallbackHandler(@NonNull final VbusBleReader reader,
                        @NonNull final Handler handler,
                        @NonNull final String managerName,
                        @NonNull final StatusCallback errorHandler) {
        this.reader = reader;
        this.handler = handler;
        this.managerName = managerName;
        this.errorHandler = errorHandler;
    }

    @Override
    public void onCharacteristicChanged(@NonNull final BluetoothGatt gatt,
                                        @NonNull final BluetoothGattCharacteristic characteristic) {

        // A chunk containing "$OK" means the last command was answered. It is logged and used to
        // send the next queued command, and it is not appended to the response buffer.
        if (new String(characteristic.getValue(), Charsets.UTF_8).contains(VbusBleReader.getResponseTerminator(reader))) {
            Log.d(VbusBleReader.getTag(reader), new String(characteristic.getValue(), Charsets.UTF_8));
            byte[] nextCommand = VbusBleReader.getCommandQueue(reader).poll();
            if (nextCommand != null) {
                Log.d(VbusBleReader.getTag(reader), "Writing characteristic length " + nextCommand.length + " " + new String(nextCommand, Charsets.UTF_8));
                if (VbusBleReader.getWriteCharacteristic(reader) != null) {
                    VbusBleReader.getWriteCharacteristic(reader).setValue(nextCommand);
                }
                gatt.writeCharacteristic(VbusBleReader.getWriteCharacteristic(reader));
            }
        } else {
            // Notification chunks can end partway through a line, so text is added to the buffer
            // until a newline has arrived.
            VbusBleReader.getResponseBuffer(reader).append(new String(characteristic.getValue(), Charsets.UTF_8));
            if (StringsKt.contains(VbusBleReader.getResponseBuffer(reader), "\n", false)) {
                // With a limit of 0 the split is unbounded. For "A\r\nB" the parts are ["A","B"]
                // and the buffer restarts as "B". For "A\r\nB\r\nC" the buffer restarts as the
                // last part, "C", and "A" and "B" are parsed. A bare "\n" yields one part and
                // empties the buffer.
                List<String> parts = StringsKt.split(VbusBleReader.getResponseBuffer(reader), new String[]{"\r\n"}, false, 0);
                VbusBleReader.setResponseBuffer(reader, parts.size() > 1 ? new StringBuilder(parts.get(parts.size() - 1)) : new StringBuilder());
                // The loop posts max(1, parts - 1) tasks, each given the tail of the list from
                // index i. For ["A","B","C"] it posts two tasks, with [A,B,C] and [B,C]. A single
                // part gives one task holding just that part.
                for (int i = 0; i < Math.max(1, parts.size() - 1); i++) {
                    handler.post(new ParseTask(this, parts.subList(i, parts.size())));
                }
            }
        }
    }

    @Override
    public void onCharacteristicWrite(@Nullable final BluetoothGatt gatt,
                                      @Nullable final BluetoothGattCharacteristic characteristic,
                                      int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        // A failed write is only logged. The queue check below still runs.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(VbusBleReader.getTag(reader), "Failed to write dataRequest");

            if (reader.getDevicePrefs().isDebugMode()) {
                ErrorLogger.logMessage(ErrorLogger.INSTANCE, VbusBleReader.getTag(reader), "Failed to write dataRequese", null, 4, null);
            }
        }

        // For the seven-command queue, this writes the fourth and fifth commands back to back
        // without waiting for "$OK". Both are the unterminated first two pieces of the split
        // AT$BTEN command. At any other queue size the next command waits for a reply in
        // onCharacteristicChanged.
        if (VbusBleReader.getCommandQueue(reader).size() == 3 || VbusBleReader.getCommandQueue(reader).size() == 4) {
            byte[] nextCommand = VbusBleReader.getCommandQueue(reader).poll();
            if (nextCommand != null) {
                Log.d(VbusBleReader.getTag(reader), "Writing characteristic length " + nextCommand.length + " " + new String(nextCommand, Charsets.UTF_8));
                if (VbusBleReader.getWriteCharacteristic(reader) != null) {
                    VbusBleReader.getWriteCharacteristic(reader).setValue(nextCommand);
                }

                if (gatt != null) {
                    gatt.writeCharacteristic(VbusBleReader.getWriteCharacteristic(reader));
                }
            }
        }
    }

    @Override
    public void onConnectionStateChange(@Nullable final BluetoothGatt gatt,
                                        final int status,
                                        final int newState) {
        Log.i("onConnectionStateChange", "Status: " + status);
        // Only newState picks the branch. The status is just logged.
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                if (gatt != null) {
                    // The result arrives in onServicesDiscovered. The check posted below runs
                    // after the reader's scanPeriod, three minutes, with the same gatt.
                    gatt.discoverServices();
                    // Check later to see if services are discovered
                    handler.postDelayed(new DelayedDiscoverCheckTask(gatt, this),
                            VbusBleReader.getScanPeriod(reader).getMillis());
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                if (reader.getDevicePrefs().isDebugMode()) {
                    ErrorLogger.logMessage(ErrorLogger.INSTANCE, VbusBleReader.getTag(reader), "gattCallback Bluetooth LE Disconnected", null, 4, null);
                }

                // The disconnect is handled on the worker handler through ConnectTimeoutTask.
                handler.post(new ConnectTimeoutTask(this));
                break;
            // Intermediate states such as connecting or disconnecting land here.
            default:
                Log.e(VbusBleReader.getTag(reader), "gattCallback Bluetooth LE unknown connection status");
                if (reader.getDevicePrefs().isDebugMode()) {
                    ErrorLogger.logMessage(ErrorLogger.INSTANCE, VbusBleReader.getTag(reader), "gattCallback Bluetooth LE unknown connection status", null, 4, null);
                }
        }
    }

    @Override
    public void onDescriptorWrite(@Nullable final BluetoothGatt gatt,
                                  @Nullable final BluetoothGattDescriptor descriptor,
                                  final int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            ErrorLogger.logMessage(ErrorLogger.INSTANCE, VbusBleReader.getTag(reader), "Failed to notify on read characteristic", null, 4, null);
        }

        // Only a descriptor write on the notify characteristic starts the command queue. It does
        // this even if the write failed. An empty queue sends nothing.
        if (Intrinsics.areEqual(descriptor != null ? descriptor.getCharacteristic() : null, VbusBleReader.getNotifyCharacteristic(reader))) {
            byte[] nextCommand = VbusBleReader.getCommandQueue(reader).poll();
            if (nextCommand != null) {
                Log.d(VbusBleReader.getTag(reader), "Writing characteristic " + new String(nextCommand, Charsets.UTF_8));
                if (VbusBleReader.getWriteCharacteristic(reader) != null) {
                    VbusBleReader.getWriteCharacteristic(reader).setValue(nextCommand);
                }

                if (gatt != null) {
                    gatt.writeCharacteristic(VbusBleReader.getWriteCharacteristic(reader));
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(@NonNull final BluetoothGatt gatt,
                                     final int status) {
        // The flag is set before the characteristics are scanned, whatever the status is.
        VbusBleReader.setServicesDiscovered(reader, true);

        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                UUID charUuid = characteristic.getUuid();

                // If a UUID appears in more than one service, the last match found is kept.
                if (Intrinsics.areEqual(charUuid, VbusBleReader.getNotifyCharacteristicUuid(reader))) {
                    VbusBleReader.setNotifyCharacteristic(reader, characteristic);
                } else if (Intrinsics.areEqual(charUuid, VbusBleReader.getWriteCharacteristicUuid(reader))) {
                    VbusBleReader.setWriteCharacteristic(reader, characteristic);
                }

                // Every characteristic is logged, whether or not debug mode is on.
                ErrorLogger.logMessage(ErrorLogger.INSTANCE, VbusBleReader.getTag(reader), "Characteristic: " + characteristic.getUuid(), null, 4, null);
            }
        }

        // If no notify characteristic was found, no descriptor is written, so the first command is
        // not sent from onDescriptorWrite.
        if (VbusBleReader.getNotifyCharacteristic(reader) != null) {
            gatt.setCharacteristicNotification(VbusBleReader.getNotifyCharacteristic(reader), true);
            BluetoothGattCharacteristic characteristic = VbusBleReader.getNotifyCharacteristic(reader);
            BluetoothGattDescriptor descriptor = null;
            if (characteristic != null) {
                // Client characteristic configuration descriptor
                descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            }

            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }

            // When this write completes, onDescriptorWrite is called, and it begins the command
            // exchange.
            gatt.writeDescriptor(descriptor);
        }
    }
}
