/*
 * Base for components that do work only between start and stop and can react to preference
 * changes. start registers a shared-preferences listener and a user-preference listener, which
 * forward into the overridable hooks onPreferenceChanged and onKeyChanged, and then calls the
 * subclass's onStart. stop removes both registrations, clears every pending callback on the worker
 * handler, and then calls onStop. The running flag turns a repeated start or stop into a no-op, so
 * subclasses see onStart and onStop strictly alternate.
 */
package com.solnonia.vtlib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.Intrinsics;

public abstract class PreferenceWatcher implements Monitor {

    /**
     * Held in a field so that the same instance is passed to register and unregister, and so the
     * listener stays strongly reachable, since SharedPreferences does not itself hold registered
     * listeners strongly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    private final Handler workerHandler;
    private final IUserSession userSession;
    private final VtDevicePreferences devicePrefs;
    private final SharedPreferences sharedPrefs;
    private final Context context;
    private boolean running;
    private final UserPreferenceForwarder userPrefListener;

    public PreferenceWatcher(Context context, Handler workerHandler, IUserSession userSession, VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(workerHandler, "workerHandler");
        Intrinsics.checkParameterIsNotNull(userSession, "userSession");
        Intrinsics.checkParameterIsNotNull(devicePrefs, "devicePrefs");
        Intrinsics.checkParameterIsNotNull(sharedPrefs, "sharedPrefs");

        this.workerHandler = workerHandler;
        this.userSession = userSession;
        this.devicePrefs = devicePrefs;
        this.sharedPrefs = sharedPrefs;

        // Only the application context is kept, so a watcher built from an activity or service
        // does not keep that shorter-lived context alive.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        this.context = applicationContext;

        prefsListener = new PrefsChangeListener(this);
        userPrefListener = new UserPreferenceForwarder(this);
    }

    protected final Context getContext() {
        return context;
    }

    protected final VtDevicePreferences getDevicePrefs() {
        return devicePrefs;
    }

    public IUserPreferenceUtil getPreferenceUtil() {
        return getUserSession().getUserPreferenceUtil();
    }

    public IUserSession getUserSession() {
        return userSession;
    }

    protected final Handler getWorkerHandler() {
        return workerHandler;
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        if (isRunning()) {
            return;
        }
        // The flag is set before anything is registered, so a second start call made during
        // registration returns early.
        setRunning(true);
        sharedPrefs.registerOnSharedPreferenceChangeListener(prefsListener);
        getPreferenceUtil().addChangeListener(userPrefListener);
        onStart();
    }

    public void stop() {
        if (!isRunning()) {
            return;
        }
        setRunning(false);
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        getPreferenceUtil().removeChangeListener(userPrefListener);
        // A null token removes every callback and message posted to this handler, including ones
        // other users of the same handler posted.
        workerHandler.removeCallbacksAndMessages(null);
        onStop();
    }

    /**
     * Changing the flag directly registers or unregisters nothing; start and stop only consult it
     * to decide whether to act.
     */
    public void setRunning(boolean z) {
        running = z;
    }

    /**
     * Default no-op hook reached through PrefsChangeListener; subclasses override it to react to
     * shared-preference changes.
     */
    protected void onPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Intrinsics.checkParameterIsNotNull(sharedPreferences, "sharedPreferences");
        Intrinsics.checkParameterIsNotNull(key, "key");
    }

    /**
     * Default no-op hook reached through UserPreferenceForwarder with the key of a changed user
     * preference.
     */
    protected void onKeyChanged(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
    }

    /**
     * Runs at the end of start, after both listeners are registered.
     */
    protected abstract void onStart();

    /**
     * Runs at the end of stop, after the listeners are removed and the worker handler has been
     * cleared.
     */
    protected abstract void onStop();

}
