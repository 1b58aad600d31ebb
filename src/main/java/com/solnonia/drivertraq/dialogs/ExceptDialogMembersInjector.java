/*
 * Gives an ExceptionDialog its device preferences, driver daily utility, driver daily provider,
 * sync request manager and event factory. The constructor stores five javax.inject Providers, and
 * each injectMembers call pulls one value from each of them and passes it to a public static
 * setter that assigns the matching field of the dialog. Because those setters are static, other
 * code can also set a single field without running the whole injector.
 */
package com.solnonia.drivertraq.dialogs;

import app.driverhistory.EventFactory;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Used to inject the dialog with dependencies.
 */
public final class ExceptDialogMembersInjector implements MembersInjector<ExceptionDialog> {
    /**
     * Each field is queried anew on every injectMembers call, so whether the dialog gets a shared
     * or a fresh object depends on how that provider is bound.
     */
    private final Provider<VtDevicePreferences> devicePrefsProvider;
    private final Provider<DriverDailyUtil> driverDailyUtilProvider;
    private final Provider<DriverDailyProvider> driverDailyDbHelperProvider;
    private final Provider<SyncRequestManager> syncHelperProvider;
    private final Provider<EventFactory> eventFactoryProvider;

    /**
     * Only stores the providers; get is not called here, so no dependency is created until
     * injectMembers runs.
     */
    public ExceptDialogMembersInjector(Provider<VtDevicePreferences> devicePrefsProvider,
            Provider<DriverDailyUtil> driverDailyUtilProvider,
            Provider<DriverDailyProvider> driverDailyDbHelperProvider,
            Provider<SyncRequestManager> syncHelperProvider,
            Provider<EventFactory> eventFactoryProvider) {
        this.devicePrefsProvider = devicePrefsProvider;
        this.driverDailyUtilProvider = driverDailyUtilProvider;
        this.driverDailyDbHelperProvider = driverDailyDbHelperProvider;
        this.syncHelperProvider = syncHelperProvider;
        this.eventFactoryProvider = eventFactoryProvider;
    }

    /**
     * Sets each dependency from its provider through the static inject methods below.
     */
    @Override
    public void injectMembers(ExceptionDialog dialog) {
        // Fields are set in this order; if a provider's get throws, the fields before it stay set
        // and the ones after it are left untouched.
        injectDevicePrefs(dialog, devicePrefsProvider.get());
        injectDriverDailyUtil(dialog, driverDailyUtilProvider.get());
        injectDriverDailyDbHelper(dialog, driverDailyDbHelperProvider.get());
        injectSyncHelper(dialog, syncHelperProvider.get());
        injectEventFactory(dialog, eventFactoryProvider.get());
    }

    // Injectable Setter
    public static void injectDevicePrefs(ExceptionDialog exceptionDialog, VtDevicePreferences devicePrefs) {
        exceptionDialog.devicePrefs = devicePrefs;
    }

    public static void injectDriverDailyUtil(ExceptionDialog exceptionDialog, DriverDailyUtil driverDailyUtil) {
        exceptionDialog.driverDailyUtil = driverDailyUtil;
    }

    public static void injectDriverDailyDbHelper(ExceptionDialog exceptionDialog, DriverDailyProvider driverDailyDbHelper) {
        exceptionDialog.driverDailyDbHelper = driverDailyDbHelper;
    }

    public static void injectSyncHelper(ExceptionDialog exceptionDialog, SyncRequestManager syncHelper) {
        exceptionDialog.syncHelper = syncHelper;
    }

    public static void injectEventFactory(ExceptionDialog exceptionDialog, EventFactory eventFactory) {
        exceptionDialog.eventFactory = eventFactory;
    }
}
