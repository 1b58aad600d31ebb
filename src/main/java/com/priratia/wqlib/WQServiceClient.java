/*
 * A single process-wide instance binds WQSmartService in initialize, forwards connect and
 * disconnect to it, and routes data passed to dispatch to the DataHandler registered for that
 * type. Calls that need the service throw IllegalStateException while service is null. listener
 * asks the service to enable data notifications once GATT services are discovered.
 */
package com.priratia.wqlib;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

/**
 * App-side entry of the library: binds WQSmartService, connects to a device by address and hands
 * the device's data to the handler registered for its type.
 */
public class WQServiceClient {

    interface ServiceListener {
        void onServicesDiscovered();
    }

    private static final WQServiceClient instance = new WQServiceClient();

    /**
     * Set in initialize; dispatch drops every message while it is null.
     */
    static Context context;

    WQSmartService service;
    boolean bound;

    private final ServiceConnectionHandler connection = new ServiceConnectionHandler(this);
    private final SparseArray<DataHandler> handlers = new SparseArray<DataHandler>();

    final ServiceListener listener = new ServiceListener() {
        @Override
        public void onServicesDiscovered() {
            if (service != null)
                service.enableDataNotification();
        }
    };

    private WQServiceClient() {
    }

    public static WQServiceClient getInstance() {
        return instance;
    }

    /**
     * Binds the service; ConnectionManager must be initialized first.
     */
    public void initialize(Context ctx) {
        if (!ConnectionManager.getInstance().isInitialized())
            throw new IllegalStateException("ConnectionManager is not initialized.");
        // The application context keeps the binding independent of any activity's lifetime.
        context = ctx.getApplicationContext();
        Intent intent = new Intent(context, WQSmartService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void destroy(Context ctx) {
        if (service != null)
            service.disconnect();
        if (bound)
            ctx.getApplicationContext().unbindService(connection);
        // State is cleared even when no unbind took place.
        bound = false;
        service = null;
    }

    public boolean isInitialized() {
        return service != null;
    }

    public boolean isConnected() {
        // Connected only at state 2; WQSmartService.connect sets 1 while a connection is being
        // made.
        return service != null && service.connectionState == 2;
    }

    public boolean connect(String address) {
        if (service == null)
            throw new IllegalStateException("Service not initialized");
        return service.connect(address);
    }

    public void disconnect() {
        if (service == null)
            throw new IllegalStateException("Service not initialized");
        service.disconnect();
    }

    public void setDataHandler(int type, DataHandler handler) {
        // One handler per type: registering again replaces it, and registering null stops
        // delivery.
        handlers.put(type, handler);
    }

    void dispatch(int type, Object data) {
        DataHandler handler = handlers.get(type);
        // With no handler, or before initialize, the data is dropped silently.
        if (handler != null && context != null)
            handler.onData(context, new DataMessage(type, data));
    }
}
