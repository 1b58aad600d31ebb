/*
 * Manages a vehicle connection to a tracker through the Pacific Track SDK's TrackerService
 * singleton. The constructor starts a short Bluetooth LE scan and, if a Bluetooth adapter exists,
 * initializes the SDK once. onStart registers a state observer whose callbacks drive the rest:
 * sync turns on periodic events and attaches a data reader, while disconnect, error and firmware
 * events report status through notifyStatus. Firmware update progress goes to a
 * TrackerFirmwareUpdater. dispose undoes the observer, disconnects, closes and destroys the
 * service, and after that notifyStatus does nothing.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import app.StringRes;
import app.driverhistory.EventFactory;
import app.firmware.TrackerFirmwareUpdater;
import ble.gatt.ReaderFactory;

import com.pt.sdk.AbstractTrackerStateObserver;
import com.pt.sdk.Sdk;
import com.pt.sdk.SystemVar;
import com.pt.sdk.TSError;
import com.pt.sdk.TrackerAlreadyConnectedException;
import com.pt.sdk.TrackerNotFoundException;
import com.pt.sdk.TrackerService;
import com.pt.sdk.request.SetSystemVar;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public final class PacificTrackConnection extends BluetoothConnectionService {

    private final String logTag;

    /**
     * Disposed, if set, both when the tracker reports it is connected and when this connection is
     * disposed.
     */
    private io.reactivex.disposables.Disposable connectSubscription;

    /**
     * Periodic event gap asked of the tracker on sync; it is sent as whole seconds, so two seconds
     * goes out as 2.
     */
    private final Duration eventInterval;

    /**
     * Registered in onStart and unregistered in dispose, so callbacks only arrive between those
     * two calls.
     */
    private final PacificTrackStateObserver stateObserver;

    /**
     * Takes firmware upgrade progress, completion and failure from the observer, and is asked to
     * show its progress dialog from poll.
     */
    private final TrackerFirmwareUpdater connectionController;

    public PacificTrackConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler, DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
        this.logTag = PacificTrackConnection.class.getSimpleName();
        this.eventInterval = Duration.standardSeconds(2);
        this.stateObserver = new PacificTrackStateObserver();
        this.connectionController = new TrackerFirmwareUpdater(this.getContext(), this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // BluetoothAdapter.getDefaultAdapter returns null on a device without Bluetooth, so both
        // the scan and SDK setup are skipped then.
        if (adapter != null) {
            adapter.startLeScan(NoOpScanCallback.INSTANCE);
        }
        // Stop the LE scan again after five seconds
        io.reactivex.Observable.timer(5000L, TimeUnit.MILLISECONDS).doOnNext(new StopScanConsumer(adapter)).subscribe();
        if (adapter != null) {
            TrackerService trackerService = TrackerService.getInstance();
            // TrackerService is a process-wide singleton, so the guard stops a second connection
            // from initializing it again. The SDK gets its context and API key before
            // TrackerService is initialized and given a logcat logger.
            if (!trackerService.isInitialized()) {
                Sdk sdk = Sdk.getInstance();
                sdk.initialize(this.getContext());
                sdk.setApiKey(this.getContext().getString(StringRes.pacific_track_sdk_api_key));
                TrackerService service = TrackerService.getInstance();
                service.initialize(this.getContext());
                service = TrackerService.getInstance();
                service.setLogger(new LogcatLogger());
            }
        }
    }

    /**
     * Teardown order: base cleanup, cancel the pending subscription, stop observer callbacks, then
     * disconnect. Only disconnect is guarded, because it throws IllegalStateException when the
     * service was never initialized; close and destroy run either way.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (this.connectSubscription != null) {
            io.reactivex.disposables.Disposable subscription = this.connectSubscription;
            subscription.dispose();
        }
        this.stateObserver.unregister(this.getContext());
        try {
            TrackerService.getInstance().disconnect();
        } catch (IllegalStateException ex) {
            Log.e(this.logTag, "Failed to disconnect from service, service not initialized.");
        }
        TrackerService.getInstance().close();
        TrackerService.getInstance().destroy(this.getContext());
    }

    /**
     * Does nothing while the vehicle is driving. Otherwise it shows the firmware updater's
     * progress dialog. For example, with a retry limit of 3, counts 0 to 2 pass true and 3 passes
     * false.
     */
    @Override
    public void poll() {
        if(this.isDriving()) {
            return;
        }
        // Passes true only while getRetryCount2() is below getRetryLimit().
        boolean rebootAfterUpgrade = this.getRetryCount2() < this.getRetryLimit();
        this.connectionController.showProgressDialog(rebootAfterUpgrade);
    }

    @Override
    protected void onStart() {
        this.stateObserver.register(this.getContext());
    }

    /**
     * Outcome depends on the exception type. IllegalStateException schedules another attempt five
     * seconds later. NullPointerException and TrackerAlreadyConnectedException are reported
     * without a reset. TrackerNotFoundException disposes the whole connection.
     */
    @Override
    protected void startBluetoothConnection(BluetoothDevice btDevice) {
        try {
            TrackerService.getInstance().connect(btDevice.getAddress());
        } catch (Exception ex) {
            if(ex instanceof IllegalStateException) {
                // Each retry calls this method again, so attempts repeat every five seconds for as
                // long as connect keeps throwing IllegalStateException.
                this.getWorkerHandler().postDelayed(new ConnectRetryTask(this, btDevice), 5000L);
                return;
            }

            if(ex instanceof NullPointerException) {
                this.notifyStatus(ex.toString(), false);
            } else if(ex instanceof TrackerAlreadyConnectedException) {
                this.notifyStatus(ex.toString(), false);
            } else if(ex instanceof TrackerNotFoundException) {
                this.dispose();
            }
        }

    }

    @Override
    public void notifyStatus(String message, boolean reset) {
        // After dispose, status reports are dropped, so late SDK callbacks cannot act on a service
        // that was already destroyed. Otherwise the tracker service is closed before the base
        // class handles the message.
        if(!this.isDisposed()) {
            TrackerService.getInstance().close();
            super.notifyStatus(message, reset);
        }
    }

    /**
     * Turns TrackerService state callbacks into actions on the enclosing connection and its
     * firmware updater.
     */
    private final class PacificTrackStateObserver extends AbstractTrackerStateObserver {

        @Override
        public void onDiscovered() {
        }

        @Override
        public void onConnected() {
            if(PacificTrackConnection.this.connectSubscription != null) {
                io.reactivex.disposables.Disposable subscription = PacificTrackConnection.this.connectSubscription;
                subscription.dispose();
            }
        }

        /**
         * Stops the firmware updater's receiver, then reports with reset true so the base class
         * treats the link as needing to be rebuilt.
         */
        @Override
        public void onDisconnected() {
            PacificTrackConnection.this.connectionController.unregisterReceiver();
            PacificTrackConnection connection = PacificTrackConnection.this;
            Object[] formatArgs = new Object[]{PacificTrackConnection.this.getHostAddress()};
            String message = String.format("Disconnected from %s. Reconnecting...", Arrays.copyOf(formatArgs, formatArgs.length));
            connection.notifyStatus(message, true);
        }

        @Override
        public void onFwUpgradeCompleted() {
            PacificTrackConnection.this.connectionController.onUpgradeCompleted();
            PacificTrackConnection connection = PacificTrackConnection.this;
            Object[] formatArgs = new Object[]{PacificTrackConnection.this.getHostAddress()};
            String message = String.format("Firmware update completed. %s connection will be reset.", Arrays.copyOf(formatArgs, formatArgs.length));
            // Reported with reset false, unlike disconnects and errors.
            connection.notifyStatus(message, false);
        }

        @Override
        public void onFwUpgradeProgress(Integer progress) {
            PacificTrackConnection.this.connectionController.publishProgress(progress);
        }

        @Override
        public void onFwUptodate() {
            Log.d(PacificTrackConnection.this.logTag, "Pacific Track Firmware Up To Date");
        }

        @Override
        public void onFwUpgradeFailed(TSError ec) {
            Log.e(PacificTrackConnection.this.logTag, "Error: " + ec.mCode + " " + ec.mCause);
            PacificTrackConnection.this.connectionController.onUpgradeFailed();
        }

        @Override
        public void onError(TSError ec) {
            Log.e(PacificTrackConnection.this.logTag, "Error: " + ec.mCode + " " + ec.mCause);
            PacificTrackConnection connection = PacificTrackConnection.this;
            Object[] formatArgs = new Object[]{PacificTrackConnection.this.getHostAddress()};
            // Same reset-true report as a disconnect, after logging the SDK error code and cause.
            String message = String.format("Error Occurred. %s connection will be reset.", Arrays.copyOf(formatArgs, formatArgs.length));
            connection.notifyStatus(message, true);
        }

        @Override
        public void onSynced() {
            // Enable periodic events from the tracker
            SetSystemVar request = new SetSystemVar();
            request.setBoolean(SystemVar.EVENT, Boolean.valueOf(true));
            SystemVar eventGap = SystemVar.PERIODIC_EVENT_GAP;
            Duration interval = PacificTrackConnection.this.eventInterval;
            request.setValue(eventGap, (int)interval.getStandardSeconds());
            // Sent with no response handler, so the result of the request is not checked here.
            TrackerService.getInstance().sendRequest(request, null, 2000);
            AbstractVbusDeviceManager manager = PacificTrackConnection.this;
            // The data reader is only created once the tracker has synced, so no vehicle data is
            // read before this callback.
            manager.setDataReader(manager.getDataReaderFactory().createPacificTrackReader());
        }
    }
}
