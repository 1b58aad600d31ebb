/*
 * Exposes one SyncAdapter's binder to the Android sync framework. onCreate builds the adapter
 * under a lock, using the application context and only if none exists yet. onBind returns that
 * adapter's binder, or null while no adapter has been built.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SyncService extends Service {

    private final String TAG = SyncService.class.getSimpleName();

    /**
     * Guards the check-then-create of syncAdapter in onCreate.
     */
    private final Object lock = new Object();

    private SyncAdapter syncAdapter;

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        AbstractThreadedSyncAdapter vtSyncAdapter = syncAdapter;
        if (vtSyncAdapter != null) {
            return vtSyncAdapter.getSyncAdapterBinder();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");

        synchronized (lock) {
            // Creation happens only while the field is unset, so a later onCreate on the same
            // instance keeps the existing adapter.
            if (syncAdapter == null) {
                // The application context is used so the adapter does not hold a reference to this
                // service.
                Context applicationContext = getApplicationContext();
                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
                syncAdapter = new SyncAdapter(applicationContext, true);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }
}
