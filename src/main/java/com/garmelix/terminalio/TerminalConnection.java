/*
 * Drives one BLE Terminal I/O link through connection, service check, credit set-up and
 * credit-limited transfer. open starts a GATT connection under a 15 s timer, and on connect,
 * services are discovered under a 10 s timer. setServiceState then checks the four
 * characteristics, queues two subscriptions and an initial grant of 32 credits, and the link
 * becomes ready when that grant's write completes. GATT callbacks enter synchronized methods that
 * ignore a stale gatt object, and queued operations are issued one at a time, each posted after
 * the previous write callback clears the one in flight. A drop while still connecting is retried
 * up to three times.
 */
package com.garmelix.terminalio;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Terminal I/O link over BLE: the central writes data to the UART RX characteristic and gets data
 * by notification from UART TX. Each side may send one 20 byte frame per credit the other side
 * granted; credits are granted through the credits characteristics. GATT operations run one at a
 * time from a queue.
 */
public abstract class TerminalConnection {

    static final UUID SERVICE_UUID = UUID.fromString("0000fefb-0000-1000-8000-00805f9b34fb");
    static final UUID DATA_RX_UUID = UUID.fromString("00000001-0000-1000-8000-008025000000");
    static final UUID DATA_TX_UUID = UUID.fromString("00000002-0000-1000-8000-008025000000");
    static final UUID CREDITS_RX_UUID = UUID.fromString("00000003-0000-1000-8000-008025000000");
    static final UUID CREDITS_TX_UUID = UUID.fromString("00000004-0000-1000-8000-008025000000");
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * This is the size of each grant to the peripheral and the ceiling remoteCredits is reset to;
     * it must fit in the one byte that is sent.
     */
    private static final int MAX_CREDITS = 32;
    /**
     * Each data frame carries at most this many bytes.
     */
    private static final int FRAME_SIZE = 20;
    private static final long CONNECT_TIMEOUT = 15000;
    private static final long DISCOVERY_TIMEOUT = 10000;
    private static final long RETRY_DELAY = 3000;
    private static final int MAX_RETRIES = 3;

    /**
     * The ordinals are the state numbers handed to the listener, so the order of the constants
     * matters.
     */
    enum ConnState { csIdle, csConnecting, csConnected, csServicesDiscovered, csReady }

    interface EventListener {
        void onValueChanged(int position, int value);
    }

    static final class TimerHelper {
        final TerminalConnection connection;

        TimerHelper(TerminalConnection connection)
        {
            this.connection = connection;
        }
    }

    static final class DiscoveryHelper {
        final TerminalConnection connection;

        DiscoveryHelper(TerminalConnection connection)
        {
            this.connection = connection;
        }
    }

    /** One queued GATT operation: a CCCD write (value null) or a characteristic write. */
    private static final class Op {
        final UUID uuid;
        final byte[] value;
        final boolean indicate;

        Op(UUID uuid, byte[] value, boolean indicate)
        {
            this.uuid = uuid;
            this.value = value;
            this.indicate = indicate;
        }
    }

    final BluetoothDevice device;
    final Context context;
    ConnState state = ConnState.csIdle;
    /**
     * Holds the status of the last connection state callback, which is sent along with every state
     * change.
     */
    int lastStatus;
    boolean rssiRequested;
    BluetoothGatt gatt;

    private final EventListener stateListener = new ForwardingListener(this);
    private final TimerHelper timerHelper = new TimerHelper(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending GATT operations. current holds the one in flight, and at most one is in flight at a
     * time.
     */
    private final ArrayDeque<Op> operations = new ArrayDeque<Op>();
    private Op current;
    private Timer timer;
    private BluetoothGattService service;
    private int retries;
    private boolean closing;
    /**
     * Frames the central may still write. CREDITS_TX notifications raise it, and it drops as each
     * data frame starts.
     */
    private int localCredits;
    /**
     * Frames the peripheral may still send before it needs a new grant.
     */
    private int remoteCredits;
    /**
     * Progress of the latest transmit. A new call resets both values even while earlier frames are
     * still queued.
     */
    private int txSize;
    private int txDone;

    protected TerminalConnection(BluetoothDevice device, Context context)
    {
        this.device = device;
        this.context = context;
    }

    protected abstract void reportData(byte[] data);
    protected abstract void reportError(String text);
    protected abstract void reportMessage(String text);
    protected abstract void reportState(int state, int diag);
    protected abstract void reportProgress(int value, int size);
    protected abstract void reportReady();

    public synchronized void connect()
    {
        // Resetting closing lets a connection that was disconnected before retry again.
        retries = 0;
        closing = false;
        open();
    }

    public synchronized void disconnect()
    {
        // Setting closing stops any later retry. closeGatt nulls gatt, so the disconnect callback
        // of the old object is ignored.
        closing = true;
        closeGatt();
        setState(ConnState.csIdle);
    }

    /** Bytes that can be sent now, from the credits the peripheral granted. */
    public synchronized int available()
    {
        // Frames already queued are not subtracted: 3 credits give 60 even when frames are
        // waiting.
        return localCredits * FRAME_SIZE;
    }

    public synchronized void transmit(byte[] data) throws IOException
    {
        if (state != ConnState.csReady)
            throw new IOException("Terminal connection is not open");
        txSize = data.length;
        txDone = 0;
        // A 45 byte write becomes frames of 20, 20 and 5 bytes; an empty array queues none.
        for (int i = 0; i < data.length; i += FRAME_SIZE)
            operations.add(new Op(DATA_RX_UUID, Arrays.copyOfRange(data, i, Math.min(data.length, i + FRAME_SIZE)), false));
        post();
    }

    String statusText(int status)
    {
        switch (status) {
            case 0: return "success";
            case 8: return "connection timeout";
            case 19: return "terminated by peer";
            case 22: return "terminated locally";
            case 133: return "GATT error";
            default: return "status " + status;
        }
    }

    /**
     * Closes the link but keeps the current state, then sends that state again with the last
     * status.
     */
    synchronized void handleIdleTimeout(String text)
    {
        closeGatt();
        reportError("Connection timeout: " + text);
        stateListener.onValueChanged(state.ordinal(), lastStatus);
    }

    synchronized void retryConnect(String text)
    {
        if (closing)
            return;
        reportMessage("Retrying connection after " + text);
        open();
    }

    synchronized void setServiceState(ConnState newState)
    {
        // Runs only from csConnected, so a late call after the link dropped or the state moved on
        // does nothing.
        if (state != ConnState.csConnected)
            return;
        cancelTimer();
        service = gatt != null ? gatt.getService(SERVICE_UUID) : null;
        // All four characteristics are required; if any one is missing, the link is closed.
        if (service == null || service.getCharacteristic(DATA_RX_UUID) == null || service.getCharacteristic(DATA_TX_UUID) == null
                || service.getCharacteristic(CREDITS_RX_UUID) == null || service.getCharacteristic(CREDITS_TX_UUID) == null) {
            reportError("Terminal I/O service not found");
            disconnect();
            return;
        }
        setState(newState);
        // The peripheral has granted nothing yet, and remoteCredits matches the 32 credit grant
        // queued below.
        operations.clear();
        localCredits = 0;
        remoteCredits = MAX_CREDITS;
        // Order matters: credit indications and data notifications are subscribed before the
        // grant, and the grant's completed write is what marks the link ready.
        operations.add(new Op(CREDITS_TX_UUID, null, true));
        operations.add(new Op(DATA_TX_UUID, null, false));
        operations.add(new Op(CREDITS_RX_UUID, new byte[]{(byte) MAX_CREDITS}, false));
        post();
    }

    /** Starts the next queued operation unless one is running or no credit allows the next frame. */
    synchronized void runTask()
    {
        if (current != null || gatt == null || service == null || operations.isEmpty())
            return;
        Op op = operations.peek();
        // A data frame without credit waits at the head and blocks every operation behind it. It
        // stays there until a CREDITS_TX notification adds credit and posts again.
        if (op.uuid.equals(DATA_RX_UUID) && localCredits == 0)
            return;
        operations.poll();
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(op.uuid);
        boolean started;
        if (op.value == null) {
            // Enables local delivery of changes; the peripheral starts sending only after the CCCD
            // write.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD_UUID);
            // A missing CCCD counts as a failed start.
            started = cccd != null;
            if (started) {
                cccd.setValue(op.indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                started = gatt.writeDescriptor(cccd);
            }
        } else {
            if (op.uuid.equals(DATA_RX_UUID))
                localCredits--;
            characteristic.setValue(op.value);
            started = gatt.writeCharacteristic(characteristic);
        }
        if (started) {
            // current is set only when a write started, so nothing else is issued until
            // onWriteDone clears it.
            current = op;
        } else {
            reportError("GATT operation failed: " + op.uuid);
            disconnect();
        }
    }

    private void open()
    {
        // The old gatt is closed first, so its late callbacks fail the identity checks.
        closeGatt();
        setState(ConnState.csConnecting);
        // autoConnect is false, so the platform tries one direct connection; the timer covers a
        // hang.
        gatt = device.connectGatt(context, false, gattCallback);
        schedule(new IdleTimerTask(this), CONNECT_TIMEOUT);
    }

    private void closeGatt()
    {
        cancelTimer();
        operations.clear();
        current = null;
        service = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void setState(ConnState newState)
    {
        if (state == newState)
            return;
        state = newState;
        stateListener.onValueChanged(newState.ordinal(), lastStatus);
    }

    private void post()
    {
        handler.post(new TaskRunner(this));
    }

    private void schedule(TimerTask task, long delay)
    {
        // Only one timer runs at a time: any pending task is cancelled, and a new Timer is made
        // because a cancelled one cannot be reused.
        cancelTimer();
        timer = new Timer();
        timer.schedule(task, delay);
    }

    private void cancelTimer()
    {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private synchronized void onWriteDone(BluetoothGatt g, int status)
    {
        if (g != gatt)
            return;
        Op op = current;
        current = null;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            reportError("GATT write failed: " + statusText(status));
            disconnect();
            return;
        }
        // Readiness follows a credit grant write only in csServicesDiscovered, so grants made once
        // the link is ready do not report it again.
        if (op != null && op.uuid.equals(CREDITS_RX_UUID) && state == ConnState.csServicesDiscovered) {
            setState(ConnState.csReady);
            reportReady();
        } else if (op != null && op.uuid.equals(DATA_RX_UUID)) {
            // Progress is cumulative: a 45 byte transmit reports 20, 40 and 45 out of 45.
            txDone += op.value.length;
            reportProgress(txDone, txSize);
        }
        post();
    }

    private synchronized void onChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic)
    {
        if (g != gatt)
            return;
        byte[] value = characteristic.getValue();
        if (CREDITS_TX_UUID.equals(characteristic.getUuid())) {
            // The byte is read unsigned: 0xC8 adds 200, not -56.
            if (value != null && value.length > 0)
                localCredits += value[0] & 0xFF;
            post();
        } else if (DATA_TX_UUID.equals(characteristic.getUuid())) {
            // Each notification is one frame and uses one of the credits granted to the
            // peripheral.
            remoteCredits--;
            if (value != null)
                reportData(value);
            // After 16 frames, remoteCredits is 16, so a grant of 32 - 16 = 16 goes to the front
            // of the queue, ahead of data frames waiting for credit. The count then returns to 32.
            if (remoteCredits <= MAX_CREDITS / 2) {
                operations.addFirst(new Op(CREDITS_RX_UUID, new byte[]{(byte) (MAX_CREDITS - remoteCredits)}, false));
                remoteCredits = MAX_CREDITS;
                post();
            }
        }
    }

    private synchronized void onStateChange(BluetoothGatt g, int status, int newState)
    {
        if (g != gatt)
            return;
        lastStatus = status;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            cancelTimer();
            setState(ConnState.csConnected);
            g.discoverServices();
            schedule(new ServicesDiscoveryTimeoutTask(timerHelper), DISCOVERY_TIMEOUT);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Only a drop while still connecting is retried, at most three times and 3 s apart. A
            // drop after connecting, or a fourth failure, goes to idle.
            boolean wasConnecting = state == ConnState.csConnecting;
            closeGatt();
            if (!closing && wasConnecting && retries < MAX_RETRIES) {
                retries++;
                schedule(new RetryTask(timerHelper), RETRY_DELAY);
            } else {
                setState(ConnState.csIdle);
            }
        }
    }

    private synchronized void onDiscovered(BluetoothGatt g, int status)
    {
        if (g != gatt)
            return;
        // A zero delay moves the work to a Timer thread, and replacing the timer cancels the
        // discovery timeout.
        schedule(new ServicesDiscoveredTask(new DiscoveryHelper(this)), 0);
    }

    /**
     * Every callback except the RSSI one goes to a synchronized method, so platform callbacks and
     * the public methods do not touch this object's state at the same time.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
        {
            onStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            onDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic)
        {
            onChanged(g, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status)
        {
            onWriteDone(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status)
        {
            onWriteDone(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status)
        {
            // The flag is cleared here, so there is one report per request.
            if (rssiRequested) {
                rssiRequested = false;
                reportMessage("rssi " + rssi);
            }
        }
    };
}
