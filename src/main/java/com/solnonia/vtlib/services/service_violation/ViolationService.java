/*
 * Drives periodic violation recalculation on the worker handler while the watcher is started. The
 * constructor captures the session's HOS algorithm update manager and creates one
 * RecalculationTask. onStart clears any queued copy of that task and posts it immediately; from
 * then on it reschedules itself every minute. onStop removes the queued task, which ends the loop.
 */
package com.solnonia.vtlib.services.service_violation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.PreferenceWatcher;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.Duration;

public final class ViolationService extends PreferenceWatcher {

    /**
     * One minute; RecalculationTask reads it through getRecalcFrequency after each run and uses it
     * as the delay before the next run.
     */
    private final Duration recalcFrequency = Duration.standardMinutes(1L);
    private final IHosAlgUpdateManager hosAlgManager;

    /**
     * The same instance is posted and removed, because removeCallbacks matches pending posts by
     * Runnable identity.
     */
    private final RecalculationTask recalcTask;

    public ViolationService(Context context, Handler workerHandler, IUserSession userSession, VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs) {
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        Intrinsics.checkParameterIsNotNull(sharedPrefs, "sharedPrefs");
        this.hosAlgManager = userSession.getHosAlgUpdateManager();
        this.recalcTask = new RecalculationTask(this, workerHandler);
    }

    // Accessors used by the recalculation task.
    public static final IHosAlgUpdateManager getHosAlgManager(ViolationService service) {
        return service.hosAlgManager;
    }

    public static final Duration getRecalcFrequency(ViolationService service) {
        return service.recalcFrequency;
    }

    @Override
    protected void onStart() {
        // Removing first keeps repeated onStart calls from queuing two parallel loops.
        getWorkerHandler().removeCallbacks(this.recalcTask);
        getWorkerHandler().post(this.recalcTask);
    }

    @Override
    protected void onStop() {
        // Removes the queued next run, which stops the self-rescheduling loop.
        getWorkerHandler().removeCallbacks(this.recalcTask);
    }
}
