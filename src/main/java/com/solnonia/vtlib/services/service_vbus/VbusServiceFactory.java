/*
 * Holds the app-wide dependencies of the vbus service and builds a new VbusServiceCore for a given
 * vehicle from them. Each createService call returns a separate instance that shares the same
 * context, handler, session, preferences and factories.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import app.bluetooth.ConnectionFactory;

/**
 * Simple dependency mapping for vbus service
 */
public final class VbusServiceFactory {
    private final Context appContext;
    private final VtDevicePreferences devicePrefs;
    private final Handler handler;
    private final SharedPreferences sharedPrefs;
    private final IUserSession userSessionProvider;
    private final ConnectionFactory vbusManagerFactory;
    private final VbusComponentFactory vbusProcessingFactory;

    public VbusServiceFactory(Context appContext, VtDevicePreferences devicePrefs, Handler handler,
            SharedPreferences sharedPrefs, IUserSession userSessionProvider, ConnectionFactory vbusManagerFactory,
            VbusComponentFactory vbusProcessingFactory) {
        this.appContext = appContext;
        this.devicePrefs = devicePrefs;
        this.handler = handler;
        this.sharedPrefs = sharedPrefs;
        this.userSessionProvider = userSessionProvider;
        this.vbusManagerFactory = vbusManagerFactory;
        this.vbusProcessingFactory = vbusProcessingFactory;
    }

    /**
     * Arguments follow the VbusServiceCore constructor order, with userSessionProvider passed as
     * the session; the vehicle is the only per-call input.
     */
    public final VbusServiceCore createService(VbusVehicle selectedVehicle) {
        return new VbusServiceCore(
                appContext,
                handler,
                userSessionProvider,
                devicePrefs,
                sharedPrefs,
                selectedVehicle,
                vbusManagerFactory,
                vbusProcessingFactory
        );
    }
}
