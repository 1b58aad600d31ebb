/*
 * Holds a single eagerly created instance, returned by getInstance. initialize ignores its
 * context, only sets the initialized flag and always returns 0.
 */
package com.priratia.wqlib;

import android.content.Context;

public class ConnectionManager {

    private static ConnectionManager instance = new ConnectionManager();

    protected boolean initialized = false;

    /**
     * Do not instantiate externally.
     */
    private ConnectionManager() {
    }

    // ****************************************************************************
    // Initialization.
    // ****************************************************************************

    public int initialize(Context context) {
        initialized = true;
        return 0;
    }

    protected boolean isInitialized() {
        return initialized;
    }

    public static ConnectionManager getInstance() {
        return instance;
    }



}
