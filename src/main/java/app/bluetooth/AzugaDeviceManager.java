/*
 * Manager that learns the link state from broadcasts rather than from a Bluetooth device. connect2
 * registers a receiver and then broadcasts a status request. The receiver updates
 * blackBoxConnected and statusPending on this object, then either starts a reader or resets the
 * connection. dispose unregisters the receiver before the base class shuts down.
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

public final class AzugaDeviceManager extends AbstractVbusDeviceManager {

    /**
     * True until the first broadcast is handled, which forces that first report through even when
     * the state is unchanged.
     */
    private boolean statusPending = true;
    private boolean blackBoxConnected;
    private final AzugaConnectionReceiver receiver;

    /**
     * This class's own log tag, which the receiver reads through getTag.
     */
    private final String tag5 = AzugaDeviceManager.class.getSimpleName();

    static String getTag(AzugaDeviceManager manager) {
        return manager.tag5;
    }

    boolean isBlackBoxConnected() {
        return blackBoxConnected;
    }

    void setBlackBoxConnected(boolean blackBoxConnected) {
        this.blackBoxConnected = blackBoxConnected;
    }

    boolean isStatusPending() {
        return statusPending;
    }

    void setStatusPending(boolean statusPending) {
        this.statusPending = statusPending;
    }

    @Override
    public void dispose() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example if connect2 never ran. That case is logged and disposal still
        // goes on.
        try {
            this.getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }

        super.dispose();
    }

    @Override
    protected void connect2() {
        // super runs first, so the status is already CONNECTING before any reply can arrive.
        super.connect2();
        // Broadcasts are delivered only from senders that hold the named permission.
        AzugaDeviceManager.this.getContext().registerReceiver(receiver,
                new IntentFilter("com.azuga.eld.action.CONNECTION_UPDATED"), "com.solnonia.permission.SEND_VEHICLE_DATA", null);
        AzugaDeviceManager.this.getContext().sendBroadcast(new Intent("com.azuga.eld.action.CONNECTION_STATUS"));
    }

    public AzugaDeviceManager(VbusVehicle vbusVehicle, IUserSession userSession, Handler handler,
                              DeviceManagerConnectionDbHelper dbHelper,
                              EldMalfunctionDao eldMalfunctionDbHelper,
                              VtDevicePreferences devicePrefs,
                              ReaderFactory readerFactory,
                              EventFactory eventFactory) {

        super(vbusVehicle, userSession, handler, dbHelper, eldMalfunctionDbHelper, devicePrefs,
                readerFactory, eventFactory);

        // Created here but registered only in connect2.
        this.receiver = new AzugaConnectionReceiver(this, readerFactory);
    }

}
