package com.pt.sdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.pt.TLog;
import com.pt.sdk.request.GetDeviceStatus;
import com.pt.ws.CHFirmwareMgt;
import com.pt.ws.DeviceInfo;
import com.pt.ws.Firmware;
import com.pt.ws.FirmwareMgt;
import com.pt.ws.PtError;
import com.pt.ws.TelemeteryMgt;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service for managing connection into & data exchange with tracker.
 */
public class TrackerService {
    /** Notification id of the foreground uart service. */
    private static final int UART_NOTI_ID = 11;

    /** Default request timeout in milliseconds. */
    public static final int DEFAULT_REQ_TIME_OUT = 2000;

    /** All the "logs" are prepended with this tag. */
    public static final String TAG = "PT";

    /** Singleton instance for this class. */
    private static TrackerService ourInstance = new TrackerService();

    /** Tracker state: device info, dev mode and logger. */
    protected TrackerModel mModel;

    /** For receiving events to/from tracker. */
    protected Service mUartService = null;

    /** Is the uart service currently bound? */
    private boolean mSvcBound = false;

    /** Responsible for transferring bytes into the tracker. */
    protected Uart mUart;

    /**
     * Binds the uart service and initializes the uart with it.
     */
    protected ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mUartService must be set before init, which receives it.
            mUartService = ((UartService.LocalBinder) service).getService();
            mSvcBound = true;
            mUart.init(TrackerService.getInstance(), mUartService);
            TLog.i(TAG, "TS: onServiceConnected mUartService = " + mUartService + " initialized.");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TLog.w(TAG, "TS: onServiceDisconnected; Cleanup not performed");
            // Only the bound flag is cleared. mUartService stays set, so isInitialized still
            // returns true. destroy then skips unbinding.
            mSvcBound = false;
        }
    };

    /** Responsible handling all the responses, statuses et al. */
    protected MsgHandlerThread mMHT = null;

    /** Responsible for handling the firmware upgrade procedures. */
    protected UpgradeHandlerThread mUHT = null;

    /** Responsible for running device diagnostics. */
    protected DiagsHandlerThread mDHT = null;

    /** Singleton instance for TrackerService. */
    public static TrackerService getInstance() {
        // The instance is created eagerly when the class loads.
        return ourInstance;
    }

    /** Ctor. */
    public TrackerService() {
        mModel = new TrackerModel();
        mUart = new Uart();
    }

    /**
     * Initialize the service.
     * <p>
     *
     * @param uartSvc Android Service instance to be used with TrackerService.
     */
    public void initialize(Service uartSvc) {
        if (!Sdk.getInstance().isInitialized())
            throw new IllegalStateException("Sdk is not initialized.");
        // With a client-supplied service nothing is bound and mSvcBound stays false.
        // runInForeground then does nothing, and destroy neither unbinds nor stops this service.
        mUartService = uartSvc;
        mUart.init(this, mUartService);
        mMHT = new MsgHandlerThread(mUartService.getApplicationContext(), this);
        TLog.d(TAG, "TS: initialize, with client Service");
    }

    /**
     * Initialize the service.
     * <p>
     *
     * @param ctx Android context to be used with TrackerService.
     */
    public void initialize(Context ctx) {
        if (!Sdk.getInstance().isInitialized())
            throw new IllegalStateException("Sdk is not initialized.");
        // This guard only takes effect once onServiceConnected has run. The binding sets
        // mUartService asynchronously.
        if (mUartService != null)
            throw new IllegalStateException("Service already initialized.");

        Intent iuart = new Intent(ctx.getApplicationContext(), UartService.class);
        // BIND_AUTO_CREATE creates the service if needed. The bound flag is only set in
        // onServiceConnected.
        ctx.getApplicationContext().bindService(iuart, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Starting the service as well keeps it alive after unbinding, so destroy must call
        // stopSelf.
        ctx.getApplicationContext().startService(iuart);
        mMHT = new MsgHandlerThread(ctx.getApplicationContext(), this);

        TLog.d(TAG, "TS: initialize");
    }

    /**
     * Is the service available for client interactions? This should be used before calling other
     * operations of the service.
     *
     * @return true if service is available for other operations.
     */
    public boolean isInitialized() {
        return mUartService != null;
    }

    /** Check if the device is connected in the service. */
    public boolean isConnected() {
        return mUartService != null && mUart.isConnected();
    }

    /** Check if the tracker is synched. */
    public boolean isSynched() {
        return mUartService != null && mUart.isConnected() && mModel.isSynched;
    }

    /**
     * Is dev mode engaged?
     *
     * @return true if dev mode is active, else false.
     */
    public boolean isDevMode() {
        return mModel.mDevMode;
    }

    /** Toggle the dev mode. */
    public void setDevMode(boolean val) {
        mModel.mDevMode = val;
    }

    /**
     * Get TrackerModel instance associated with this service.
     *
     * @return tracker model instance.
     */
    protected TrackerModel getModel() {
        return mModel;
    }

    /**
     * Get tracker device specific information.
     *
     * @return Device information - retrieved from the tracker after SDK operations, else null.
     */
    public DeviceInfo getDeviceInfo() {
        return mModel.mDevInfo;
    }

    public BluetoothDevice getDevice() {
        // Returns null until a GATT connection exists.
        return null != mUart.mBluetoothGatt ? mUart.mBluetoothGatt.getDevice() : null;
    }

    /**
     * Connect to the tracker device with specified address.
     * <p>
     *
     * @param address bt device mac address.
     * @return result of the uart connect.
     * @throws TrackerAlreadyConnectedException
     * @throws TrackerNotFoundException
     */
    public boolean connect(String address)
            throws TrackerAlreadyConnectedException, TrackerNotFoundException {
        TLog.d(TAG, "TS: connecting ..." + address);
        if (!Sdk.getInstance().isInitialized())
            throw new IllegalStateException("Sdk is not initialized.");
        if (mUartService == null)
            throw new IllegalStateException("Service not initialized");
        // Both null and empty addresses are rejected.
        if (TextUtils.isEmpty(address))
            throw new IllegalArgumentException("unspecified address.");
        return mUart.connect(address);
    }

    /**
     * Helper to disconnect device, close BLE resources and stop the message handler thread.
     *
     * @see {@link Uart#disconnect()} and {@link Uart#close()}
     */
    protected void shutdown(Context ctx) {
        // Notifications can only be turned off while the uart is connected, so this must come
        // before disconnect.
        setTXNotification(false);
        runInForegroundCancel();
        // disconnect throws when the service is not initialized, but close just returns.
        disconnect();
        close();
        // The message handler thread is stopped last, after the uart is released.
        if (null != mMHT) {
            mMHT.interrupt();
            mMHT.quit();
        }
        TLog.d(TAG, "TS: shutdown.");
    }

    /**
     * Disconnect the device and cancel any ongoing upgrade.
     */
    public void disconnect() {
        TLog.d(TAG, "TS: disconnect");
        if (mUartService == null)
            throw new IllegalStateException("Service not initialized");

        if (null != mUart)
            mUart.disconnect();
        cancelUpgrade();
    }

    /** Close the uart and cancel any ongoing upgrade. */
    public void close() {
        TLog.d(TAG, "TS: close");
        if (mUartService == null)
            return;

        if (null != mUart)
            mUart.close();
        cancelUpgrade();
    }

    public void destroy(Context context) {
        TLog.i(TAG, "TS: destroy ...");
        // Same order as shutdown: notifications off and foreground cancelled before the upgrade is
        // cancelled and threads stop.
        setTXNotification(false);
        runInForegroundCancel();
        cancelUpgrade();

        if (mMHT != null) {
            // The message handler is reset before its thread is stopped.
            mMHT.reset();
            mMHT.interrupt();
            mMHT.quit();
        }

        if (mSvcBound) {
            TLog.i(TAG, "TS: unbinding mUartService = " + mUartService);
            // Unbinding alone does not stop a started service, hence stopSelf. mUartService is
            // cleared so the service can be initialized again.
            context.getApplicationContext().unbindService(mServiceConnection);
            mUartService.stopSelf();
            mSvcBound = false;
            mUartService = null;
        }

        if (mUart != null) {
            // The uart object is kept, only its recent-device list is emptied.
            mUart.mRecentDevices.clear();
        }

        TLog.d(TAG, "TS: destroyed.");
    }

    /**
     * check for the NW connectivity, device connectivity, then query the firmware service
     *
     * @return true if upgrade is available else false
     */
    public boolean isUpgradeAvailable() {
        if (mUartService == null)
            throw new IllegalStateException("Service not initialized");

        if (TextUtils.isEmpty(Sdk.getInstance().getApiKey()))
            throw new IllegalArgumentException("API Key is not configured!");

        ConnectivityManager conMan =
                (ConnectivityManager) mUartService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        boolean isConnected = netInfo != null && netInfo.isConnected();
        // The network is checked before the device. With both missing, the network error is
        // reported.
        if (!isConnected)
            throw new IllegalStateException("No network connectivity!");

        if (!mUart.isConnected())
            throw new IllegalStateException("Device is disconnected!");

        TrackerService ts = TrackerService.getInstance();
        // Being synched also requires the uart service, a connected uart and the model's synched
        // flag.
        if (!ts.isSynched())
            throw new IllegalStateException("Device is not synched!");

        // An upgrade already in progress counts as available, and the device is not queried.
        if (isUpgrading())
            return true;

        TLog.d(TAG, "Chk for upgrade ...");
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicBoolean isAvailable = new AtomicBoolean();
        isAvailable.set(false);
        sendRequest(new GetDeviceStatus(), new StatusHandler() {
            @Override
            public void onRecv(Context context, BaseStatus sta) {
                // The reply arrives later, so the device may have dropped in the meantime.
                // Returning early still releases the latch and leaves the result false.
                if (!TrackerService.this.isConnected() || TextUtils.isEmpty(ts.getDevice().getName())) {
                    TLog.w(TAG, "Device disconnected or missing name!");
                    latch.countDown();
                    return;
                }

                // Telemetry is posted on every check that gets a reply, before firmware is
                // queried.
                TelemeteryMgt.post(TrackerService.this.mUart.mBluetoothDeviceAddress,
                        sta, TrackerService.this.mModel.mDevInfo);

                PtError perr = new PtError();
                List<Firmware> fwList = null;
                // Devices whose name starts with "HOS" are checked against the CH firmware
                // service, which is not given the device address.
                if (ts.getDevice().getName().startsWith("HOS")) {
                    fwList = CHFirmwareMgt.get(ts.getDeviceInfo(), perr);
                } else {
                    fwList = FirmwareMgt.get(ts.mUart.mBluetoothDeviceAddress,
                            ts.getDeviceInfo(), perr);
                }

                // A null list means the web service failed and perr holds the reason. An empty
                // list means no newer firmware. Both report false.
                if (fwList != null) {
                    if (!fwList.isEmpty())
                        isAvailable.set(true);
                } else {
                    TLog.w(TAG, "PT WS Error:"+perr.toString());
                }

                latch.countDown();
            }

            @Override
            public void onError(Context context) {
                latch.countDown();
            }
        }, DEFAULT_REQ_TIME_OUT);

        try {
            // Waits with no time limit. It relies on the handler always calling either onRecv or
            // onError, the latter after DEFAULT_REQ_TIME_OUT. If this ran on the thread that
            // delivers those callbacks, it would never return. On interrupt the thread's interrupt
            // flag is set again and the current result, normally false, is returned.
            latch.await();
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }

        TLog.d(TAG, "Chk for upgrade done.");
        return isAvailable.get();
    }

    /**
     * Initiate the device upgrade in background
     *
     * @return 0 if process is triggered else -1
     */
    public int upgrade() {
        if (mUartService == null)
            throw new IllegalStateException("Service not initialized");

        if (TextUtils.isEmpty(Sdk.getInstance().getApiKey()))
            throw new IllegalArgumentException("API Key is not configured!");

        ConnectivityManager conMan =
                (ConnectivityManager) mUartService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        boolean isConnected = netInfo != null && netInfo.isConnected();
        if (!isConnected)
            throw new IllegalStateException("No network connectivity!");

        if (!mUart.isConnected())
            throw new IllegalStateException("Device is disconnected!");

        // Here "synched" only means device info has been read. isUpgradeAvailable checks the
        // model's synched flag instead.
        if (getDeviceInfo() == null)
            throw new IllegalStateException("Device is not synched!");

        if (isUpgrading())
            return -1;

        // Each upgrade gets a new thread object. A finished one left in mUHT is simply replaced.
        mUHT = new UpgradeHandlerThread(this);
        mUHT.init();
        return 0;
    }

    /**
     * Initiate the device upgrade in background, with a given firmware.
     *
     * @param fwFilePath Firmware file name.
     * @param verCode    Version code of the given fw.
     * @param fwFile     Fw file contents in a byte array.
     * @return 0 if process is triggered else -1
     */
    public int upgrade(String fwFilePath, Long verCode, byte[] fwFile) {
        // This path skips the API key and network checks, because the firmware bytes are supplied
        // by the caller.
        if (mUartService == null)
            throw new IllegalStateException("Service not initialized");

        if (!mUart.isConnected())
            throw new IllegalStateException("Device is disconnected!");

        if (getDeviceInfo() == null)
            throw new IllegalStateException("Device is not synched!");

        if (isUpgrading())
            return -1;

        mUHT = new UpgradeHandlerThread(this);
        mUHT.init(fwFilePath, verCode, fwFile);
        return 0;
    }

    /** Cancel any ongoing upgrade. */
    public void cancelUpgrade() {
        // Only an upgrade in progress is cancelled. A finished handler stays in mUHT until the
        // next upgrade.
        if (isUpgrading()) {
            mUHT.cancel();
            mUHT = null;
        }
    }

    /**
     * Is device upgrading?.
     *
     * @return true if upgrading else false.
     */
    public boolean isUpgrading() {
        // state 100: no upgrade in progress
        return null != mUHT && 100 != mUHT.mState;
    }

    protected void readCharacteristics(UUID svcUuid, UUID charUuid) {
        if (mUart.mBluetoothGatt == null)
            TLog.w(TAG, "BluetoothAdapter not initialized");
        else
            mUart.readCharacteristic(svcUuid, charUuid);
    }

    /**
     * Run the device diagnostics in background. Requires network connectivity and a connected
     * device.
     */
    public void runDiags() {
        if (mUartService == null)
            throw new IllegalStateException("Service not initialized");

        ConnectivityManager conMan =
                (ConnectivityManager) mUartService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        boolean isConnected = netInfo != null && netInfo.isConnected();
        if (!isConnected)
            throw new IllegalStateException("No network connectivity!");

        if (!mUart.isConnected())
            throw new IllegalStateException("Device is disconnected!");

        TLog.i(TAG, "Run diags ...");
        // No API key or synch check here. Each call starts a new diagnostics thread, replacing any
        // earlier one in mDHT.
        mDHT = new DiagsHandlerThread(this);
        mDHT.init();
    }

    /**
     * Run the uart service in the foreground, with a notification.
     */
    public void runInForeground(Context context, PendingIntent intent) {
        // Silently does nothing unless the service is bound and the tracker connected.
        if (mUartService == null || !mUart.isConnected() || !mSvcBound)
            return;
        TLog.d(TAG, "TS: US in f/g");
        if (isPreO())
            PreO_Notification.create(mUartService, intent);
        else
            O_Notification.create(mUartService, intent);
    }

    /** Cancel the foreground notification. */
    public void runInForegroundCancel() {
        if (mUartService == null || !mSvcBound)
            return;
        TLog.d(TAG, "TS: US f/g cancel");
        // true also removes the foreground notification.
        mUartService.stopForeground(true);
    }


    /**
     * Send a request to the tracker. The handler gets the response, or the error on timeout.
     *
     * @param req          request to be sent to the tracker device.
     * @param rcb          receive callback.
     * @param respTimeout Timeout in milliseconds.
     */
    public void sendRequest(BaseRequest req, StatusHandler rcb, int respTimeout) {
        // An empty payload is rejected before queueing. mMHT exists only after one of the
        // initialize methods has run.
        if (req.toBytes().length == 0)
            throw new IllegalArgumentException("payload length is zero!");
        mMHT.sendRequest(req, rcb, respTimeout);
    }

    /**
     * Send a status to the tracker.
     *
     * @param sta status to be sent to the tracker device.
     */
    public void sendStatus(BaseStatus sta) {
        if (sta.toBytes().length == 0)
            throw new IllegalArgumentException("payload length is zero!");
        mMHT.sendStatus(sta);
    }

    /**
     * Set a request callback.
     *
     * @param reqType type of the request it has to handle.
     * @param rcb     callback to handle the request.
     */
    public void setReqHandler(BaseRequest.Type reqType, RequestHandler rcb) {
        // Handlers are keyed by the type's numeric value. Setting the same type again replaces the
        // earlier handler if the handler table is a map.
        mMHT.setReqHandler(reqType.value(), rcb);
    }

    /**
     * Set a prop.
     *
     * @param key   name of the prop
     * @param value value of the prop (string)
     */
    public void setProp(String key, String value) {
        // Props are kept in static maps, so they are shared across all instances and persist after
        // destroy.
        Configuration.mStringProps.put(key, value);
    }

    /**
     * Set a prop.
     *
     * @param key   name of the prop
     * @param value value of the prop (bool)
     */
    public void setProp(String key, Boolean value) {
        Configuration.mBoolProps.put(key, value);
    }

    /**
     * Set a prop.
     *
     * @param key   name of the prop
     * @param value value of the prop (number)
     */
    public void setProp(String key, Integer value) {
        Configuration.mIntProps.put(key, value);
    }

    /**
     * Enable disable tx notifications.
     */
    protected void setTXNotification(Boolean enabled) {
        if (mUartService != null && mUart.isConnected())
            mMHT.setNotification(enabled);
    }

    /** Install a logger. */
    public void setLogger (Logger log) {
        mModel.logger = log;
    }

    /** Get the curr logger that's installed by the app, if any. */
    public Logger getLogger () {
        return mModel.logger;
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected static class O_Notification {
        /** channel id to be used while creating the notification. */
        public static final String CHANNEL_ID = "Uart";

        /**
         * Create the notification channel.
         *
         * @param ctx         android service context
         * @param channelName name of the channel
         * @return channel id of the newly created channel
         */
        public static String channelCreate(Service ctx, CharSequence channelName) {
            NotificationManager noMan = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            noMan.createNotificationChannel(channel);
            return CHANNEL_ID;
        }

        /**
         * Create a quiet notification with specified pending intent.
         *
         * @param uart mUartService instance to create the notification.
         * @param pi   pending intent to be executed on click.
         */
        public static void create(Service uart, PendingIntent pi) {
            String channel = channelCreate(uart, "Default");
            Notification noti = buildNotification(uart, channel, pi);
            // The fixed id means repeated calls update a single notification.
            uart.startForeground(UART_NOTI_ID, noti);
        }

        private static Notification buildNotification(Service uart, String channel, PendingIntent pi) {
            return O_Notification.getBuilder(uart, channel)
                    .setContentTitle(uart.getResources().getString(R.string.app_name))
                    .setContentText(uart.getResources().getString(R.string.tracker_running))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true).build();
        }

        public static Notification.Builder getBuilder(Service uart, String channel) {
            return new Notification.Builder(uart, channel);
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    protected static class PreO_Notification {
        /**
         * Create a quiet notification with specified pending intent.
         *
         * @param uart mUartService instance to create the notification.
         * @param pi   pending intent to be executed on click.
         */
        public static void create(Service uart, PendingIntent pi) {
            // This builder takes no channel id, which is only valid before O.
            NotificationCompat.Builder noti = new NotificationCompat.Builder(uart);
            noti.setContentTitle(uart.getResources().getString(R.string.app_name));
            noti.setContentText(uart.getResources().getString(R.string.tracker_running));
            noti.setSmallIcon(R.mipmap.ic_launcher);
            noti.setContentIntent(pi);
            noti.setWhen(System.currentTimeMillis());
            noti.setOngoing(true);
            uart.startForeground(UART_NOTI_ID, noti.build());
        }

        public static Notification.Builder getBuilder(Service uart) {
            return new Notification.Builder(uart);
        }
    }

    protected static boolean isPreO() {
        // Levels up to 25 (N_MR1) have no notification channels. From 26 (O) a channel is
        // required.
        return android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1;
    }
}
