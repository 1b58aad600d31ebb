/*
 * Receives Bluetooth GATT callbacks and acts directly on the fields of the owning WQSmartService.
 * The read and write callbacks check the type of service.currentOperation, record failure as 5
 * (and a characteristic write success as 11) on its task, then call nextOperation so queued
 * operations run one at a time. Changed characteristics and successful reads are broadcast as
 * data-available intents. Connection changes drop the queue and current operation and set
 * connectionState. On connect they start service discovery, and on disconnect they release, close
 * and null the gatt.
 */
package com.priratia.wqlib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

class GattCallbackHandler extends BluetoothGattCallback {
    final WQSmartService service;

    GattCallbackHandler(WQSmartService logicService) {
        service = logicService;
    }

    @Override
    public void onCharacteristicChanged(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications are broadcast whatever operation is current, and they do not advance the
        // queue.
        service.broadcastUpdate("com.priratia.WQ.ACTION_OBD_AVAILABLE", characteristic);
    }

    @Override
    public void onCharacteristicRead(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Only a pending characteristic read is completed here; otherwise the callback is ignored
        // and the queue stays put.
        if (service.currentOperation.type == PendingOperation.OperationType.READ_CHARACTERISTIC) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Success sets no task result here; the value reaches listeners through the
                // broadcast.
                service.broadcastUpdate("com.priratia.WQ.ACTION_OBD_AVAILABLE", characteristic);
            } else {
                service.setTaskResult(service.currentOperation.task, 5);
            }

            // The queue advances on success or failure alike, so one failed read does not stall
            // later operations.
            service.nextOperation();
        }
    }

    @Override
    public void onCharacteristicWrite(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        PendingOperation pendingOperation = service.currentOperation;
        WQSmartService.ServiceTask serviceTask;

        if (pendingOperation.type == PendingOperation.OperationType.WRITE_CHARACTERISTIC) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                serviceTask = pendingOperation.task;
                service.setTaskResult(serviceTask, 11);
            } else {
                service.setTaskResult(pendingOperation.task, 5);
            }

            service.nextOperation();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String intentAction;

        service.log("WQLib",
                "onConnectionStateChange state: " + newState + " status: " + status);

        // A connected state is ignored when the service holds no gatt.
        if (newState == BluetoothProfile.STATE_CONNECTED && service.bluetoothGatt != null) {
            // Operations queued for an earlier connection are dropped before new ones are
            // accepted.
            service.operationQueue.clear();
            service.currentOperation = null;

            intentAction = "com.priratia.WQ.ACTION_GATT_CONNECTED";
            service.connectionState = 2;
            service.broadcastUpdate(intentAction);
            Log.d("WQLib", "WQSS: Connected to GATT server.");
            // Attempts to discover services after successful connection.
            Log.d("WQLib", "WQSS: Attempting to start service discovery:" +
                    service.bluetoothGatt.discoverServices());
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            intentAction = "com.priratia.WQ.ACTION_GATT_DISCONNECTED";
            service.connectionState = 0;

            service.resetOperations();
            service.operationQueue.clear();
            service.currentOperation = null;
            if (service.bluetoothGatt != null) {
                // releaseGatt runs while bluetoothGatt is still set; the field is then closed and
                // nulled.
                service.releaseGatt();
                service.bluetoothGatt.close();
                service.bluetoothGatt = null;
            }
            Log.d("WQLib", "WQSS: Disconnected from GATT server.");
            // Broadcast after the cleanup so receivers see the reset state.
            service.broadcastUpdate(intentAction);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

        if (service.currentOperation.type == PendingOperation.OperationType.CHARACTERISTIC_NOTIFICATION) {
            // data[0] holds the enable flag, and a failed status is recorded only when enabling.
            if (service.currentOperation.data[0] != 0x0 && status != BluetoothGatt.GATT_SUCCESS) {
                service.setTaskResult(service.currentOperation.task, 5);
            }

            // Matches the descriptor's characteristic to notifyCharacteristic by both service UUID
            // and characteristic UUID.
            if (characteristic.getService().getUuid().compareTo(service.notifyCharacteristic.getService().getUuid())
                    == 0 &&
                    characteristic.getUuid().compareTo(service.notifyCharacteristic.getUuid()) == 0) {

                boolean enable = (service.currentOperation.data[0] != 0);
                // Unlike the read-descriptor branch, this branch does not call nextOperation.
                if (!service.setNotification(enable, characteristic)) {
                    service.setTaskResult(service.currentOperation.task, 5);
                }
            }
        } else if (service.currentOperation.type == PendingOperation.OperationType.READ_DESCRIPTOR) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                service.setTaskResult(service.currentOperation.task, 5);
            }

            service.nextOperation();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

        final PendingOperation.OperationType operationType = service.currentOperation.type;

        if (operationType == PendingOperation.OperationType.CHARACTERISTIC_NOTIFICATION) {

        } else if (operationType == PendingOperation.OperationType.WRITE_DESCRIPTOR) {

        }
        // The queue advances after every descriptor write, whatever the operation type or status.
        service.nextOperation();
    }

    @Override
    // New services discovered
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.v("WQLib", "WQSS: onServicesDiscovered mBluetoothGatt = " +
                    service.bluetoothGatt);

            service.broadcastUpdate("com.priratia.WQ.ACTION_GATT_SERVICES_DISCOVERED");
            // The owner's listener is called directly after the broadcast; a failed discovery is
            // only logged.
            service.owner.listener.onServicesDiscovered();

        } else {
            Log.d("WQLib", "WQSS: onServicesDiscovered received: " +
                    status);
        }
    }

};
