/*
 * Schedules driver-status polling for one session while started. onStart registers
 * DriverLogObserver on the account-property table and posts DriverStatusPoller to the worker
 * handler after one update period. From then on the poller reposts itself every period, and each
 * table change pushes the next run back by a full period. onStop removes the observer and the
 * pending poller. The watcher also holds the last CONNECTED or DISCONNECTED status, which the
 * poller compares against to force a send when it changes.
 */
package com.solnonia.vtlib.services.driverstatus;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.services.PreferenceWatcher;
import com.solnonia.vtlib.util.HosAccountProperties;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only onStart and onStop are overridden, so the preference hooks inherited from PreferenceWatcher
 * remain no-ops here.
 */
public final class DriverStatusWatcher extends PreferenceWatcher {

    private final ContentResolver contentResolver;
    private final DriverStatusPoller poller;
    private final DriverLogObserver observer;
    /**
     * Written only through setConnectionStatus and never reset by stop, so after a restart the
     * comparison continues from the last stored value.
     */
    private ConnectionStatus connectionStatus;
    private final DriverStatusSender driverStatusSender;
    private final HosAccountProperties accountPropertyUtil;

    public DriverStatusWatcher(Context context, HosAccountProperties accountPropertyUtil, VtDevicePreferences devicePrefs,
                               DriverStatusSender driverStatusSender, SharedPreferences sharedPrefs, IUserSession userSession, Handler workerHandler) {
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(accountPropertyUtil, "accountPropertyUtil");
        Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        Intrinsics.checkParameterIsNotNull(driverStatusSender, "driverStatusSender");
        Intrinsics.checkParameterIsNotNull(sharedPrefs, "sharedPrefs");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");

        this.accountPropertyUtil = accountPropertyUtil;
        this.driverStatusSender = driverStatusSender;

        contentResolver = context.getContentResolver();
        connectionStatus = ConnectionStatus.DISCONNECTED;

        // Handler() binds to the looper of the thread running this constructor, so observer
        // callbacks arrive there, and building a watcher on a thread without a looper throws.
        observer = new DriverLogObserver(this, workerHandler, new Handler());
        // Built once and reused, so the removal calls can cancel it by identity.
        poller = new DriverStatusPoller(this, userSession, workerHandler);
    }

    /**
     * The static accessors and the setter give the poller and the observer access to this
     * watcher's private state.
     */
    public static final HosAccountProperties accountPropertyUtilOf(DriverStatusWatcher watcher) {
        return watcher.accountPropertyUtil;
    }

    public static final Context contextOf(DriverStatusWatcher watcher) {
        return watcher.getContext();
    }

    public static final DriverStatusSender driverStatusSenderOf(DriverStatusWatcher watcher) {
        return watcher.driverStatusSender;
    }

    public static final ConnectionStatus connectionStatusOf(DriverStatusWatcher watcher) {
        return watcher.connectionStatus;
    }

    public static final DriverStatusPoller pollerOf(DriverStatusWatcher watcher) {
        return watcher.poller;
    }

    @Override
    protected void onStart() {
        contentResolver.registerContentObserver(VtContract.AccountPropertyTable.getUri(), false, observer);
        // The first poll runs after one full period, not immediately.
        getWorkerHandler().postDelayed(poller, accountPropertyUtil.getDriverStatusUpdateFrequency().getMillis());
    }

    @Override
    protected void onStop() {
        contentResolver.unregisterContentObserver(observer);
        // PreferenceWatcher.stop has already cleared the whole worker handler before calling this,
        // so removing the poller again is a second guard for the same callback.
        getWorkerHandler().removeCallbacks(poller);
    }

    public static final void setConnectionStatus(DriverStatusWatcher watcher, ConnectionStatus connectionStatus) {
        watcher.connectionStatus = connectionStatus;
    }
}
