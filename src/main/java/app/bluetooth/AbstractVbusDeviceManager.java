/*
 * Base connection manager for a vehicle bus device that tracks a DISCONNECTED, CONNECTING or
 * CONNECTED status under one lock. Each of the three transition methods writes a database row,
 * posts a sticky ConnectionStatusEvent and publishes the change to integration points. start posts
 * a ConnectRunnable to the worker handler, which calls connect2 to move into CONNECTING. Later,
 * setDataReader starts reading and setStatus marks the link CONNECTED. Failures come through
 * notifyStatus, which tears down the reader and schedules another connect2 two seconds later.
 * After dispose sets its flag, later starts, resets, connects and moves to CONNECTED return early.
 */
package app.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import app.RawIds;
import app.crash.ErrorLogger;
import app.di.component.AppComponent;
import app.driverhistory.EventFactory;
import app.event.ConnectionStatusEvent;
import app.event.VbusDataEvent;

import ble.gatt.Lifecycle;
import ble.gatt.ReaderFactory;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.activities.VbusConnectionFailedActivityDialog;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public abstract class AbstractVbusDeviceManager implements VehicleConnection, StatusCallback {

    /**
     * Set to 2 in the constructor and returned by getRetryCount.
     */
    private final int version;
    /**
     * Always the abstract class's simple name, so subclasses log under the same tag.
     */
    private final String tag;
    /**
     * Two seconds between a reset in notifyStatus and the next queued connect2.
     */
    private final Duration reconnectionDelay;
    private final VbusVehicle vehicle;
    private final ReaderFactory dataReaderFactory;
    private final String deviceLabel;
    /**
     * Its thread runs connect2 through reconnectRunnable; it is also used to cancel a queued
     * reconnect.
     */
    private final Handler workerHandler;
    private final VtDevicePreferences devicePrefs;
    private final IUserSession userSession;
    private final DeviceManagerConnectionDbHelper connectionStatusDbHelper;
    private final EldMalfunctionDao eldMalfunctionDbHelper;

    private final EventFactory eventFactory;
    /**
     * Guards status transitions, reader start and disposal; Java monitors are reentrant, so
     * notifyStatus and dispose can call onDeviceDisconnected while already holding it.
     */
    private final Object lock = new Object();
    /**
     * One shared instance, so removeCallbacks cancels exactly the runnable that was posted.
     */
    private final Runnable reconnectRunnable;

    private final Context context;
    private final IntegrationPointsPublisher integrationPointsPublisher;

    /**
     * Set by setDataReader, then disposed and nulled by stopDataReader.
     */
    private Lifecycle dataReader;
    private VbusDeviceConnectListener connectListener;
    /**
     * Volatile so the is* checks and log lines can read it without the lock; every write happens
     * inside the lock.
     */
    private volatile ConnectionStatus connectionStatus;
    /**
     * The 18-hour timer subscription, disposed first in dispose.
     */
    private final Disposable subscription;
    /**
     * Once set by dispose it is never cleared.
     */
    private volatile boolean disposed;
    /**
     * Set only by start, so start runs its body at most once per instance.
     */
    private boolean started;
    /**
     * Read and written only through getRetryCount2 and setRetryCount; nothing in this class
     * changes it.
     */
    private int retryCount;

    /**
     * Read from the session on every call, so each status row uses the latest sync id.
     */
    private final IUserPreferenceUtil getUserPreferences() {
        return userSession.getUserPreferenceUtil();
    }

    /**
     * Closes open vbus malfunction events; called on every disconnect that gets past the
     * DISCONNECTED check.
     */
    private final void clearMalfunctions() {
        eldMalfunctionDbHelper.closeOpenVbusEvents();
    }

    /**
     * The dialog is shown only while userSession.isReady() is false. The stored context is the
     * application context, not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start an
     * activity from it. CLEAR_TOP clears activities above an existing dialog instance.
     */
    private final void showConnectionFailedDialog() {
        if (userSession.isReady()) {
            return;
        }
        Intent intent = new Intent(context, VbusConnectionFailedActivityDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ERROR_MESSAGE", vehicle.getVbusDeviceInfo().getLabel());
        context.startActivity(intent);
    }


    public final Context getContext() {
        return context;
    }

    protected final ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public final ReaderFactory getDataReaderFactory() {
        return dataReaderFactory;
    }

    public final VtDevicePreferences getDevicePreferences() {
        return devicePrefs;
    }

    public final int getRetryCount2() {
        return retryCount;
    }

    public final VbusVehicle getSelectedVehicle() {
        return vehicle;
    }

    public final Handler getWorkerHandler() {
        return workerHandler;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final boolean isConnected() {
        return connectionStatus == ConnectionStatus.CONNECTED;
    }

    public final boolean isConnecting() {
        return connectionStatus == ConnectionStatus.CONNECTING;
    }

    public final boolean isDisconnected() {
        return connectionStatus == ConnectionStatus.DISCONNECTED;
    }

    /**
     * True only when the last event in the HOS history has type Driving.
     */
    protected final boolean isDriving() {
        return userSession.getHosAlgorithm().getLastHistory().getEventType() == EventType.Driving;
    }

    protected final boolean isDisposed() {
        return disposed;
    }

    /**
     * Moves the status to CONNECTING. It returns early when already CONNECTED or CONNECTING, or
     * when disposed, so repeated connect2 calls write no duplicate rows.
     */
    private final void onDeviceConnecting(String message) {
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "onDeviceConnecting starting connectionStatus=" + connectionStatus + " message=" + message, null);
        }

        synchronized(lock) {
            if (((connectionStatus == ConnectionStatus.CONNECTED) || (connectionStatus == ConnectionStatus.CONNECTING)) || disposed) {
                return;
            }

            // Assigned before notifyService so the service notification shows CONNECTING.
            connectionStatus = ConnectionStatus.CONNECTING;

            final long vbusId = vehicle.getVehicleId();
            connectionStatusDbHelper.recordConnectionStatus(ConnectionStatus.CONNECTING, getUserPreferences().getLastSyncId(), vbusId);
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTING));
            integrationPointsPublisher.sendVbusConnectionChanged(ConnectionStatus.CONNECTING);
            notifyService(message, null);
        }
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "onDeviceConnecting finishing connectionStatus=" + connectionStatus + " message=" + message, null);
        }
    }

    /**
     * Closes out a CONNECTING or CONNECTED link. It has no disposed check, which lets dispose call
     * it after setting the flag.
     */
    private final void onDeviceDisconnected(String message) {
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "onDeviceDisconnected starting connectionStatus=" + connectionStatus + " message=" + message, null);
        }

        synchronized(lock) {
            if (connectionStatus == ConnectionStatus.DISCONNECTED) {
                return;
            }

            final long vbusId = vehicle.getVehicleId();
            connectionStatusDbHelper.recordConnectionStatus(ConnectionStatus.DISCONNECTED, getUserPreferences().getLastSyncId(), vbusId);
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.DISCONNECTED));
            integrationPointsPublisher.sendVbusConnectionChanged(ConnectionStatus.DISCONNECTED);
            clearMalfunctions();

            // This still holds the old status because the assignment below comes last. Only a drop
            // from CONNECTED plays the disconnect sound and saves a disconnect event; a failed
            // CONNECTING attempt does neither.
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                final Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + RawIds.alert_disconnect_sound);
                notifyService(message, uri);

                // The last sticky VbusDataEvent supplies the vehicle data stored with the
                // disconnect event.
                final VbusData lastVbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
                final DateTime now = DateTime.now();
                eventFactory.createDisconnectEvent(userSession, lastVbusData, now).save();
            }

            connectionStatus = ConnectionStatus.DISCONNECTED;
        }
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "onDeviceDisconnected finishing connectionStatus=" + connectionStatus + " message=" + message, null);
        }

    }

    /**
     * Stores the reader and starts it at once, so the caller hands over a reader that is ready to
     * run.
     */
    protected final void setDataReader(Lifecycle dataReader) {
        this.dataReader = dataReader;
        startDataReader();
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    @Override
    public void setListener(VbusDeviceConnectListener vbusDeviceConnectListener) {
        this.connectListener = vbusDeviceConnectListener;
    }

    /**
     * Reset path: a CONNECTED link is first marked disconnected, the failure dialog is optional,
     * the reader is torn down and a new connect2 is queued. A CONNECTING status is left unchanged,
     * so the next onDeviceConnecting returns early and writes no new row.
     */
    @Override
    public void notifyStatus(String message, boolean showFailedDialog) {
        Log.d(tag, "resetConnection: " + message);
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "RESET CONNECTION starting. device=" + vehicle.getVbusDeviceInfo().getLabel() + " connectionStatus=" + connectionStatus + " message=" + message, null);
        }
        synchronized(lock) {
            if (disposed) {
                return;
            }

            if (connectionStatus == ConnectionStatus.CONNECTED) {
                onDeviceDisconnected("Disconnected");
            }

            if (showFailedDialog) {
                showConnectionFailedDialog();
            }

            stopDataReader();
            resetWithMessage(message);
            // Removing first keeps at most one reconnect queued. For example, three resets within
            // two seconds still give one connect2, two seconds after the last reset.
            workerHandler.removeCallbacks(reconnectRunnable);
            workerHandler.postDelayed(reconnectRunnable, reconnectionDelay.getMillis());
        }
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "resetConnection finishing. connectionStatus=" + connectionStatus + " message=" + message, null);
        }
    }

    /**
     * Sends the message to the service without a sound, using the current status.
     */
    public final void resetWithMessage(String message) {
        notifyService(message, null);
    }

    /**
     * Starts connecting once, unless already started or disposed.
     */
    @Override
    public void start() {
        // onStart runs before the post, so subclass setup finishes before the first connect2 runs
        // later on the handler thread.
        if (!started && !disposed) {
            started = true;
            onStart();
            workerHandler.post(reconnectRunnable);
        }
    }

    @Override
    public void poll() {}

    /**
     * Subclass hook, called once from start on the calling thread, before the first connect
     * attempt is queued.
     */
    protected void onStart() {}

    /**
     * connect to installed device
     */
    protected void connect2() {
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "CONNECT connect starting connectionStatus=" + connectionStatus, null);
        }

        // Copied to a local so a concurrent setListener cannot change it between the null check
        // and the call.
        final VbusDeviceConnectListener listener = connectListener;
        if (listener != null) {
            listener.onConnected();
        }
        // The listener has already been told before this; the transition does nothing if the
        // status is already CONNECTING or CONNECTED.
        onDeviceConnecting("Connecting to " + vehicle.getVbusDeviceInfo().getLabel());

        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "connect finishing connectionStatus: " + connectionStatus, null);
        }
    }

    /**
     * Marks the link CONNECTED from DISCONNECTED or CONNECTING, and returns early if already
     * CONNECTED or disposed. Besides the shared status bookkeeping, it inserts a VbusConnected
     * malfunction record, plays the connect sound and saves a connect event with the last sticky
     * vehicle data.
     */
    @Override
    public void setStatus(String message) {
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "onDeviceConnected starting connectionStatus=" + connectionStatus + " message=" + message, null);
        }

        synchronized(lock) {
            if ((connectionStatus == ConnectionStatus.CONNECTED) || disposed) {
                return;
            }

            connectionStatus = ConnectionStatus.CONNECTED;

            long vbusId = vehicle.getVehicleId();
            connectionStatusDbHelper.recordConnectionStatus(ConnectionStatus.CONNECTED, getUserPreferences().getLastSyncId(), vbusId);
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.CONNECTED));
            integrationPointsPublisher.sendVbusConnectionChanged(ConnectionStatus.CONNECTED);

            recordVbusConnected(vbusId);
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + RawIds.alert_connect_sound);
            notifyService(message, uri);

            final VbusData lastVbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            final DateTime now = DateTime.now();
            eventFactory.createConnectEvent(userSession, lastVbusData, now).save();
        }
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "onDeviceConnected finishing connectionStatus=" + connectionStatus, null);
        }
    }

    /**
     * Adds a VbusConnected malfunction entry that begins now, tagged with the last sync id and the
     * vehicle id.
     */
    private final void recordVbusConnected(long vbusId) {
        eldMalfunctionDbHelper.insertEvent(new EldMalfunction.Builder().withEventType(
                EventType.VbusConnected).withBeginTimestamp(DateTime.now()).build(),
                DateTime.now(), getUserPreferences().getLastSyncId(), vbusId);
    }

    /**
     * Both the data and acknowledgement streams come from the reader factory, not from the current
     * reader field.
     */
    @Override
    public Observable<VbusData> vbusDataStream() {
        return dataReaderFactory.getDataSource();
    }

    @Override
    public Observable<VbusData> vbusStatusStream() {
        return dataReaderFactory.getAckSource();
    }

    /**
     * Sends the current connectionStatus, so callers set the status first when the notification
     * should show the new state.
     */
    private final void notifyService(String message, Uri uri) {
        VbusService.Companion.notifyVbusStatus(context, message, uri, connectionStatus);
    }

    /**
     * Needs an assigned reader; that check runs before the lock. If dispose has already run, the
     * new reader is disposed instead of started, so a late discovery leaves nothing running.
     */
    private final void startDataReader() {
        if (!(dataReader != null)) {
            throw new IllegalStateException("A data reader must be assigned first before calling this method.");
        }

        synchronized(lock) {
            if (disposed) {
                stopDataReader();
                return;
            }

            // DEVICE_FOUND is only posted as a sticky event; it is never stored in
            // connectionStatus or written to the database.
            EventBus.getDefault().postSticky(new ConnectionStatusEvent(ConnectionStatus.DEVICE_FOUND));

            final Lifecycle lifecycle = dataReader;
            if (lifecycle != null) {
                lifecycle.start();
            }
        }
    }

    /**
     * Takes no lock itself; every caller in this class already holds it. Nulling the field makes a
     * second call do nothing.
     */
    private final void stopDataReader() {
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "stopDataReader", null);
        }

        final Lifecycle reader = dataReader;
        if (reader != null) {
            reader.dispose();
        }

        dataReader = null;
    }

    /**
     * The timer subscription is disposed before the lock is taken. Under the lock, the flag is set
     * so no new transition or reconnect starts, open connection rows are ended, any queued
     * reconnect is cancelled, a live or pending link is marked disconnected and the reader is
     * disposed.
     */
    @Override
    public void dispose() {
        Log.d(tag, "AbstractVbusDeviceManager.Dispose");
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "dispose starting connectionStatus=" + connectionStatus, null);
        }
        subscription.dispose();
        synchronized(lock) {
            disposed = true;
            connectionStatusDbHelper.endOpenConnections();
            workerHandler.removeCallbacks(reconnectRunnable);
            // Both CONNECTED and CONNECTING are closed out, but only CONNECTED also plays the
            // sound and saves a disconnect event.
            if (isConnected() || isConnecting()) {
                onDeviceDisconnected("Disconnected");
            }
            stopDataReader();
        }
        if (devicePrefs.isDebugMode()) {
            String TAG = tag;
            ErrorLogger.INSTANCE.logMessage(TAG, "dispose finishing connectionStatus=" + connectionStatus, null);
        }

    }

    @Override
    public final String getHostAddress() {
        // This is the device label cached in the constructor.
        return deviceLabel;
    }

    @Override
    public int getRetryCount() {
        return version;
    }

    /**
     * The manager starts in DISCONNECTED with no reader; nothing connects until start is called.
     */
    public AbstractVbusDeviceManager(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler,
                                     DeviceManagerConnectionDbHelper connectionStatusDbHelper,
                                     EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs,
                                     ReaderFactory dataReaderFactory,
                                     EventFactory eventFactory) {

        this.vehicle = selectedVehicle;
        this.userSession = userSession;
        this.workerHandler = workerHandler;
        this.connectionStatusDbHelper = connectionStatusDbHelper;
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
        this.devicePrefs = devicePrefs;
        this.dataReaderFactory = dataReaderFactory;
        this.eventFactory = eventFactory;
        tag = AbstractVbusDeviceManager.class.getSimpleName();
        reconnectionDelay = Duration.standardSeconds(2);
        version = 2;
        deviceLabel = vehicle.getVbusDeviceInfo().getLabel();
        // Built here because it needs a reference to this manager.
        reconnectRunnable = new ConnectRunnable(this);

        // Gives the factory the device label and makes this manager its error handler before any
        // reader is created.
        dataReaderFactory.setManagerName(deviceLabel);
        dataReaderFactory.setErrorHandler(this);

        // The stored context and the publisher both come from the application component.
        final AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();

        final Context appContext = appComponent.getApplicationContext();
        context = appContext;

        final IntegrationPointsPublisher integrationPointsPublisher = appComponent.integrationPointsPublisher();
        this.integrationPointsPublisher = integrationPointsPublisher;

        // Clears every value stored in the failure-dialog preferences each time a manager is
        // built.
        context.getSharedPreferences("PREF_VBUS_CONNECTION_FAILED_DIALOG", Context.MODE_PRIVATE).edit().clear().apply();
        this.connectionStatus = ConnectionStatus.DISCONNECTED;

        // Wake up once every 18 hours to see if there is any firmware that needs to be updated.
        final Observable<Long> time = Observable.interval(18, TimeUnit.HOURS);
        // The timer starts at construction, not at start; Observable.interval emits its first tick
        // after a full 18 hours.
        Disposable subscription = time.subscribe(new TimerTickSubscriber(this));
        this.subscription = subscription;
    }

    /**
     * Single callback, run at the start of every connect2 before the CONNECTING transition.
     */
    public interface VbusDeviceConnectListener {
        void onConnected();
    }

}
