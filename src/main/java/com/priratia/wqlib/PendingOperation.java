package com.priratia.wqlib;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One GATT operation waiting in WQSmartService's queue.
 */
class PendingOperation {
    enum OperationType {
        READ_CHARACTERISTIC, WRITE_CHARACTERISTIC, CHARACTERISTIC_NOTIFICATION, READ_DESCRIPTOR, WRITE_DESCRIPTOR
    }

    final OperationType type;
    final WQSmartService.ServiceTask task;
    final BluetoothGattCharacteristic characteristic;
    /** The value to write; for CHARACTERISTIC_NOTIFICATION, data[0] != 0 enables. */
    final byte[] data;

    PendingOperation(OperationType type, WQSmartService.ServiceTask task, BluetoothGattCharacteristic characteristic, byte[] data) {
        this.type = type;
        this.task = task;
        this.characteristic = characteristic;
        this.data = data;
    }
}
