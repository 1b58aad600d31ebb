package com.solnonia.drivertraq.dialogs;

import app.driverhistory.EventFactory;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;

import dagger.MembersInjector;

/**
 * Used to inject the dialog with dependencies.
 */
public final class ExceptDialogMembersInjector implements MembersInjector<ExceptionDialog> {

    /**
     * Sets nothing. Each dependency reaches the dialog only through the static inject methods
     * below.
     */
    @Override
    public void injectMembers(ExceptionDialog dialog) {
        // Members are injected through the static setters
    }

    // Injectable Setter
    public static void injectDevicePrefs(ExceptionDialog exceptionDialog, VtDevicePreferences devicePrefs) {
        // Writes the field directly with no null check. A null argument leaves the dialog without
        // that dependency.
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
