/*
 * Turns Bluetooth LE GATT events into state on the shared EldDevice. A connect event starts
 * service discovery. Discovery enables notifications on each notifying characteristic and queues
 * its descriptor writes, which are then sent one per completion callback. Each notification adds
 * text to a buffer, and the first complete CRLF-terminated line is cut out and routed by the
 * device's data mode: to the record parser, the firmware-update queue or the debug queue. Write
 * callbacks in firmware-update mode push a success or failure acknowledgement.
 */
package app.eld.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

/**
 * Routes GATT events into the fields of the EldDevice passed in; this class keeps only the
 * descriptor writes still waiting to be issued.
 */
class EldGattCallback extends BluetoothGattCallback {
    /**
     * Shared device state. This callback both reads and writes its fields (mode, buffers, queues,
     * gatt handle), so all connection state lives there rather than here.
     */
    final EldDevice connection;
    /**
     * Descriptors waiting to be written. They are sent one at a time, each after the previous
     * write completes, so only one GATT write is outstanding.
     */
    private final ArrayDeque<BluetoothGattDescriptor> pendingDescriptors = new ArrayDeque<>();

    EldGattCallback(EldDevice connection) {
        this.connection = connection;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Status 0 is GATT success. In firmware-update mode each write result becomes a "Success"
        // or "Failed" entry in ackQueue; in other modes the write is only logged.
        byte[] data = characteristic.getValue();
        String s = new String();

        try {
            if (connection.dataMode == EldDevice.DataMode.ELD_FIRMWARE_UPDATE) {
                if (status == 0) {
                    connection.ackQueue.add("Success");
                } else {
                    connection.ackQueue.add("Failed");
                }
            }
        } catch (Exception e) {
            Log.i("FW_UPD", e.getMessage());
        }
        for (byte b: data) {
            // Each byte is printed in hex, space-padded to width 2, and negative bytes print as
            // their unsigned value: 5 gives "0x 5 " and -1 gives "0xff ".
            s += String.format("0x%2x ", b);
        }
        Log.i("ELD_FW_UPDATE_STATUS", s + "] status: " + Integer.toString(status));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        RecordType recordType;

        // Notifications are accepted only from the characteristic chosen during discovery,
        // compared by reference.
        if (connection.characteristic == null || connection.characteristic != characteristic) {
            return;
        }
        byte[] data = characteristic.getValue();

        int len = data.length;

        // The first byte of each notification is not part of the text.
        byte[] res = Arrays.copyOfRange(data, 1, len);

        // Decoded with the platform default charset.
        String s = new String(res);

        // statusText keeps partial lines across notifications until a CRLF arrives.
        connection.statusText = connection.statusText + s;

        if(connection.statusText.contains("\r\n")) {

            // The cut line keeps its CRLF. For example, the buffer "AB\r\nCD" gives line "AB\r\n"
            // and leaves "CD" buffered.
            connection.line = connection.statusText.substring(0, connection.statusText.indexOf("\r\n") + 2);

            try {
                connection.statusText = connection.statusText.substring(connection.statusText.indexOf("\r\n") + 2);
            } catch (Exception e) {
                connection.statusText = "";
            }

            String l = new String(connection.line);
            Log.i("EldStr: [", l + "]");

            // The mode switches before the dispatch below, so the line containing "Flash" already
            // goes to rxQueue rather than to the parser.
            if (l.contains("Flash")) {
                connection.downloading = true;
                connection.dataMode = EldDevice.DataMode.ELD_FIRMWARE_UPDATE;
            }

            switch (connection.dataMode) {
                case ELD_NORMAL_DATA:
                    // The record handed to dataSink comes from RecordRegistry's getter for the
                    // parsed type, not from parse's return value. Types without a case here are
                    // dropped.
                    recordType = DataRecordParser.parse(connection.line);

                    switch(recordType) {

                        case ELD_FUEL_RECORD:
                            // Each record type is forwarded only if the caller listed it in
                            // recordTypes.
                            if (connection.recordTypes.contains(RecordType.ELD_FUEL_RECORD)) {
                                connection.dataSink.onRecord(RecordRegistry.getInstance().getFuelRecord(), RecordType.ELD_FUEL_RECORD);
                            }
                            break;
                        case ELD_BUFFER_RECORD:
                            if (connection.recordTypes.contains(RecordType.ELD_BUFFER_RECORD)) {
                                connection.dataSink.onRecord(RecordRegistry.getInstance().getBufferRecord(), RecordType.ELD_BUFFER_RECORD);
                            }
                            break;
                        case ELD_CACHED_RECORD:
                            if (connection.recordTypes.contains(RecordType.ELD_CACHED_RECORD)) {
                                connection.dataSink.onRecord(RecordRegistry.getInstance().getCachedRecord(), RecordType.ELD_CACHED_RECORD);
                            }
                            break;
                        case ELD_DATA_RECORD:
                            if (connection.recordTypes.contains(RecordType.ELD_DATA_RECORD)) {
                                connection.dataSink.onRecord(RecordRegistry.getInstance().getDataRecord(), RecordType.ELD_DATA_RECORD);
                            }
                            break;

                    }
                    break;

                case ELD_FIRMWARE_UPDATE:
                    Log.i("ELD_FW: [", l + "]");
                    try {
                        // The whole line, CRLF included, is queued for the firmware-update code.
                        connection.rxQueue.add(l);
                    } catch (Exception e) {
                        Log.i("EldStr: Exception", e.getMessage());
                    }
                    break;

                case ELD_DEBUG_DATA:
                    try {
                        connection.debugQueue.add(connection.line);
                    } catch (Exception e) {
                        Log.i("EldStr: Dbg Exception", e.getMessage());
                    }
                    break;
            }

            // Only one line is handled per notification; text after its CRLF stays in statusText.

        }

    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Discovery results arrive later in onServicesDiscovered.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            connection.gatt.discoverServices();
        }
        // Notifications are turned off before the gatt handle is closed, and any running update
        // thread is interrupted first.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connection.disconnected = true;

            if (connection.updateThread != null) {
                connection.updateThread.interrupt();
            }

            if (connection.characteristic != null) {
                connection.gatt.setCharacteristicNotification(connection.characteristic, false);
            }
            if (connection.gatt != null) {
                connection.gatt.close();
            }
        }

        // Every state change, including a disconnect after close, is reported as the raw newState
        // value.
        if (connection.progressCallback != null) {
            connection.progressCallback.onProgress(newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        connection.servicesDiscovered = true;
        // Cleared so that a repeated discovery does not replay stale descriptor writes.
        pendingDescriptors.clear();

        for (BluetoothGattService gattService : connection.gatt.getServices()) {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                    // Each match overwrites the previous one, so after the loops the last
                    // notifying characteristic found is the one whose notifications are processed.
                    connection.characteristic = gattCharacteristic;

                    // Notifications are enabled again and the enable value queued once for each
                    // descriptor; the writes are issued one at a time.
                    for (BluetoothGattDescriptor descriptor : gattCharacteristic.getDescriptors()) {
                        connection.gatt.setCharacteristicNotification(gattCharacteristic, true);
                        descriptor.setValue( BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        pendingDescriptors.add(descriptor);
                    }
                }

            }
        }
        // Starts the write chain; onDescriptorWrite continues it.
        writeNextDescriptor();

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // The next write is issued whatever status the previous one returned.
        writeNextDescriptor();
    }

    private void writeNextDescriptor() {
        BluetoothGattDescriptor descriptor = pendingDescriptors.poll();
        // An empty queue ends the chain.
        if (descriptor == null) {
            return;
        }
        // Retry the descriptor write once if it could not be started.
        if (!connection.gatt.writeDescriptor(descriptor)) {
            connection.gatt.writeDescriptor(descriptor);
        }
    }
}
