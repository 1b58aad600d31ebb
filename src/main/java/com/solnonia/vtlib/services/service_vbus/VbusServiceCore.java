/*
 * Starts and stops vbus processing for one vehicle as a PreferenceWatcher. onStart opens a vehicle
 * connection on the worker handler and builds a VbusConnectionHandler on it. Unless the account
 * disables cache processing, it also builds a VbusCacheProcessing on the same connection. onStop
 * disposes whichever of the two exist, and the connection is used again only by
 * releaseVbusManager.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.PreferenceWatcher;

import app.bluetooth.ConnectionFactory;
import app.bluetooth.VehicleConnection;

/**
 * Defines public api for vbus service class.  This class
 * coordinates local helper classes that know 1) how to
 * process vbus data and 2) how to manage the
 * vbus data connection
 */
public final class VbusServiceCore extends PreferenceWatcher {
    /**
     * Set in onStart; these stay null until it runs.
     */
    private VehicleConnection vbusManager;
    private VbusConnectionHandler vbusProcessing;
    private VbusCacheProcessing vbusCacheProcessing;
    private final VbusVehicle selectedVehicle;
    private final ConnectionFactory vbusManagerFactory;
    private final VbusComponentFactory vbusProcessingFactory;

    public VbusServiceCore(Context context, Handler workerHandler, IUserSession userSession,
            VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs, VbusVehicle selectedVehicle,
            ConnectionFactory vbusManagerFactory, VbusComponentFactory vbusProcessingFactory) {
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
        this.selectedVehicle = selectedVehicle;
        this.vbusManagerFactory = vbusManagerFactory;
        this.vbusProcessingFactory = vbusProcessingFactory;
    }

    @Override
    public void onStart() {
        VehicleConnection connection = vbusManagerFactory.createConnection(selectedVehicle, getWorkerHandler());

        vbusProcessing = vbusProcessingFactory.createVbusService(getUserSession(), connection, selectedVehicle);

        // When the account disables cache processing, no VbusCacheProcessing is created and onStop
        // skips it.
        if (!VtApplication.Companion.getInstance().getAppComponent().getAccountPropertyUtil().isCacheProcessingDisabled()) {
            vbusCacheProcessing = vbusProcessingFactory.createConnectionMonitor(connection, selectedVehicle);
        }
        // Assigned only after both processors are built.
        vbusManager = connection;
    }

    @Override
    public void onStop() {
        VbusConnectionHandler processing = this.vbusProcessing;
        // The null checks let onStop run before onStart without failing.
        if (processing != null) {
            processing.dispose();
        }
        VbusCacheProcessing cacheProcessing = this.vbusCacheProcessing;
        if (cacheProcessing != null) {
            cacheProcessing.dispose();
        }
    }

    public final void releaseVbusManager() {
        VehicleConnection manager = this.vbusManager;
        if (manager != null) {
            // Calls poll() on the connection created by the last onStart; before onStart nothing
            // happens.
            manager.poll();
        }
    }
}
