/*
 * Runs a vehicle data connection that waits on broadcast status messages rather than opening a
 * link itself. onStart registers an LmuStatusReceiver for the status action and then broadcasts a
 * request for the current status; the receiver updates the two flags here through the static
 * accessors and installs a reader or reports a disconnect. dispose unregisters the receiver before
 * the superclass tears down. The flags are read and written only by the receiver.
 */
package app.bluetooth;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import ble.gatt.ReaderFactory;
import app.driverhistory.EventFactory;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.service_vbus.VbusVehicle;

public final class LmuConnection extends AbstractVbusDeviceManager {

    private final String tag;
    private final LmuStatusReceiver statusReceiver;
    private boolean lmuConnected;
    /**
     * Starts true so the first status received is acted on even if it matches the default
     * disconnected state; the receiver clears it after handling one status.
     */
    private boolean statusPending = true;

    public LmuConnection(VbusVehicle selectedVehicle, IUserSession userSession, Handler workerHandler,
                         DeviceManagerConnectionDbHelper connectionStatusDbHelper, EldMalfunctionDao eldMalfunctionDbHelper,
                         VtDevicePreferences devicePrefs, ReaderFactory dataReaderFactory, EventFactory eventFactory) {
        super(selectedVehicle, userSession, workerHandler, connectionStatusDbHelper, eldMalfunctionDbHelper, devicePrefs, dataReaderFactory, eventFactory);
        String aSimpleName = LmuConnection.class.getSimpleName();
        this.tag = aSimpleName;
        statusReceiver = new LmuStatusReceiver(this, workerHandler, dataReaderFactory);
    }

    @Override
    public void dispose() {
        try {
            // Unregistering throws IllegalArgumentException when the receiver was never
            // registered, for example if dispose runs before onStart; that is logged and teardown
            // continues.
            getContext().unregisterReceiver(statusReceiver);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }

        super.dispose();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The permission argument means only senders holding that permission can deliver the
        // status broadcast to this receiver.
        getContext().registerReceiver(statusReceiver, new IntentFilter("com.calamp.mdt.cmf.action.RECEIVED_LMU_CONNECT_STATUS"), "com.solnonia.permission.SEND_VEHICLE_DATA", null);
        // Sent after registering so the reply to this request cannot arrive before the receiver is
        // in place.
        getContext().sendBroadcast(new Intent("com.calamp.mdt.cmf.action.REQUEST_LMU_CONNECT_STATUS"));
    }

    public static final String getTag(LmuConnection lmuConnection) {
        return lmuConnection.tag;
    }

    public static final boolean isStatusPending(LmuConnection lmuConnection) {
        return lmuConnection.statusPending;
    }

    public static final boolean isLmuConnected(LmuConnection lmuConnection) {
        return lmuConnection.lmuConnected;
    }

    public static final void setStatusPending(LmuConnection lmuConnection, boolean statusPending) {
        lmuConnection.statusPending = statusPending;
    }

    public static final void setLmuConnected(LmuConnection lmuConnection, boolean lmuConnected) {
        lmuConnection.lmuConnected = lmuConnected;
    }
}
