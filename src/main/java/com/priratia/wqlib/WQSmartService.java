/*
 * Holds the Bluetooth adapter and the single BluetoothGatt link, and runs GATT operations one at a
 * time, with currentOperation marking the one in flight. The expected order is initialize for the
 * adapter, then connect, then enableDataNotification after service discovery, which queues the
 * subscription. Notifications from the chosen data characteristic update an ObdReading that goes
 * to WQServiceClient.dispatch. Every notification, and every operation that fails to start, is
 * also sent as a local broadcast.
 */
package com.priratia.wqlib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayDeque;
import java.util.UUID;

/**
 * Bound service holding the GATT link to the device. GATT operations run one at a time from
 * operationQueue; the device's data arrives by notification on its first notifying
 * characteristic outside the standard services (0x1800-0x18FF).
 */
public class WQSmartService extends Service {

    /**
     * The standard Client Characteristic Configuration Descriptor (0x2902), the descriptor that
     * switches notifications on or off.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String SIG_BASE = "-0000-1000-8000-00805f9b34fb";
    /**
     * Together with SIG_BASE this matches 16-bit service UUIDs 0x1800-0x18FF, the ones skipped
     * when looking for the data characteristic.
     */
    private static final String STANDARD_SERVICE_PREFIX = "000018";

    static final int RESULT_FAILED = 5;
    static final int RESULT_WRITTEN = 11;

    /** Outcome of one queued operation. */
    static class ServiceTask {
        int result;
    }

    public class LocalBinder extends Binder {
        public WQSmartService getService() {
            return WQSmartService.this;
        }
    }

    private final IBinder binder = new LocalBinder();

    WQServiceClient owner;
    BluetoothAdapter bluetoothAdapter;
    BluetoothGatt bluetoothGatt;
    /**
     * 0 at start; connect sets 1, and the client counts 2 as connected.
     */
    int connectionState = 0;
    /**
     * Read and changed only inside synchronized methods.
     */
    final ArrayDeque<PendingOperation> operationQueue = new ArrayDeque<PendingOperation>();
    PendingOperation currentOperation;
    BluetoothGattCharacteristic notifyCharacteristic;
    private ObdReading reading = new ObdReading();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean initialize(Context context) {
        owner = WQServiceClient.getInstance();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager or adapter leaves bluetoothAdapter null, so connect returns
        // false.
        bluetoothAdapter = manager != null ? manager.getAdapter() : null;
        return bluetoothAdapter != null;
    }

    public synchronized boolean connect(String address) {
        // A missing adapter or a malformed address returns false without touching the current
        // link.
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address))
            return false;
        // Closing the previous GATT first keeps only one connection object alive.
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, so this is a direct connection attempt; callbacks go to a new
        // GattCallbackHandler bound to this service.
        connectionState = 1;
        bluetoothGatt = device.connectGatt(this, false, new GattCallbackHandler(this));
        // true means only that the attempt started; on false connectionState stays 1.
        return bluetoothGatt != null;
    }

    public synchronized void disconnect() {
        // Only disconnects; the GATT object is kept until the next connect closes it.
        if (bluetoothGatt != null)
            bluetoothGatt.disconnect();
    }

    void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    void broadcastUpdate(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Values of the data characteristic update the reading, which goes to the client's handler.
     */
    void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        // The match is by UUID, not identity; notifications from other characteristics only
        // produce the broadcast.
        if (notifyCharacteristic != null && characteristic.getUuid().equals(notifyCharacteristic.getUuid())) {
            // The field is replaced by the new copy, so the object just dispatched is not modified
            // afterwards.
            reading = reading.update(characteristic.getValue());
            if (owner != null)
                owner.dispatch(DataMessage.TYPE_OBD_READING, reading);
        }
        broadcastUpdate(action);
    }

    void setTaskResult(ServiceTask task, int code) {
        if (task != null)
            task.result = code;
        // Only failures are broadcast; the cause names the type of currentOperation.
        if (code == RESULT_FAILED) {
            Intent intent = new Intent("com.priratia.WQ.ACTION_OPERATION_FAILED");
            intent.putExtra("errorCode", code);
            intent.putExtra("errorCause", "GATT operation failed: " + (currentOperation != null ? currentOperation.type : null));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Subscribes to the first notifying characteristic outside the standard services.
     */
    synchronized void enableDataNotification() {
        if (bluetoothGatt == null)
            return;
        for (BluetoothGattService s : bluetoothGatt.getServices()) {
            String uuid = s.getUuid().toString();
            // UUID.toString is lowercase, so 0000180a-0000-1000-8000-00805f9b34fb is skipped while
            // 0000fff0-0000-1000-8000-00805f9b34fb is searched.
            if (uuid.endsWith(SIG_BASE) && uuid.startsWith(STANDARD_SERVICE_PREFIX))
                continue;
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    // The first match wins and is stored before queuing, so its notifications are
                    // recognised as soon as they arrive.
                    notifyCharacteristic = c;
                    // data[0] = 1 requests enabling, as PendingOperation documents.
                    enqueue(new PendingOperation(PendingOperation.OperationType.CHARACTERISTIC_NOTIFICATION, new ServiceTask(), c, new byte[]{1}));
                    return;
                }
            }
        }
        // Nothing is queued when no service has a notifying characteristic.
        log("WQLib", "WQSS: no data characteristic found");
    }

    synchronized void enqueue(PendingOperation op) {
        operationQueue.add(op);
        // Starts at once only when nothing is in flight; otherwise the operation waits until
        // nextOperation reaches it.
        if (currentOperation == null)
            nextOperation();
    }

    /**
     * Starts the next queued operation; one that cannot start fails and the next is tried.
     */
    synchronized void nextOperation() {
        // The loop ends once an operation has started, the queue is empty, or there is no GATT; an
        // operation that refuses to start is failed and the next one is tried, so the queue never
        // stalls on it.
        while (true) {
            currentOperation = operationQueue.poll();
            if (currentOperation == null || bluetoothGatt == null)
                return;
            if (start(currentOperation))
                return;
            setTaskResult(currentOperation.task, RESULT_FAILED);
        }
    }

    private boolean start(PendingOperation op) {
        // The CCCD is looked up for every type but used only by the notification and descriptor
        // operations.
        BluetoothGattDescriptor cccd = op.characteristic.getDescriptor(CCCD);
        switch (op.type) {
            case READ_CHARACTERISTIC:
                return bluetoothGatt.readCharacteristic(op.characteristic);
            case WRITE_CHARACTERISTIC:
                // The value must be set on the characteristic before writeCharacteristic, which
                // sends what the characteristic holds.
                op.characteristic.setValue(op.data);
                return bluetoothGatt.writeCharacteristic(op.characteristic);
            // Both start by reading the CCCD and fail to start when the characteristic has none.
            case CHARACTERISTIC_NOTIFICATION:
            case READ_DESCRIPTOR:
                return cccd != null && bluetoothGatt.readDescriptor(cccd);
            case WRITE_DESCRIPTOR:
                if (cccd == null)
                    return false;
                cccd.setValue(op.data);
                return bluetoothGatt.writeDescriptor(cccd);
        }
        return false;
    }

    /**
     * Runs outside the queue: it enables notification locally, then writes the CCCD, returning
     * false if there is no GATT, either call refuses, or the CCCD is missing.
     */
    boolean setNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt == null || !bluetoothGatt.setCharacteristicNotification(characteristic, enable))
            return false;
        BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
        if (cccd == null)
            return false;
        cccd.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return bluetoothGatt.writeDescriptor(cccd);
    }

    /**
     * Fails every operation still waiting; the link is gone.
     */
    synchronized void resetOperations() {
        // Only marks results; the queue, currentOperation and broadcasts are left as they are.
        for (PendingOperation op : operationQueue)
            op.task.result = RESULT_FAILED;
        if (currentOperation != null)
            currentOperation.task.result = RESULT_FAILED;
    }

    void releaseGatt() {
        // Until enableDataNotification picks a characteristic again, notifications no longer
        // update the reading.
        notifyCharacteristic = null;
    }
}
