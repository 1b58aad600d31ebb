/*
 * Base for compliance checks that may record an ELD malfunction or diagnostic event. Subclasses
 * supply checkCondition and may override getDetail and isApplicable. checkAndRecord ties them
 * together: it gates on isApplicable, reads the latest vehicle bus data, and, when the condition
 * holds, creates an EldMalfunctionEvent of the type given to the constructor. Context and session
 * manager are read from the app component once, at construction; connection status and bus data
 * are read from sticky events on the default EventBus at call time.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.Context;

import app.di.component.AppComponent;
import app.event.ConnectionStatusEvent;
import app.event.VbusDataEvent;
import app.eld.malfunction.EldMalfunctionEvent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public abstract class ComplianceTest {

    private final IUserSession userSession;
    private final EventType malfunctionType;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final Context context;
    private final UserSessionManager applicationState;

    public ComplianceTest(IUserSession userSession, EventType malfunctionType, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs) {
            super();
            this.userSession = userSession;
            this.malfunctionType = malfunctionType;
            this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
            this.devicePrefs = devicePrefs;
            // The application context and session manager come from the application singleton's
            // component, so the application must be set up before any check is constructed.
            AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
            context = appComponent.getApplicationContext();
            applicationState = appComponent.getApplicationState();
        }

    protected final Context getContext() {
        return context;
    }

    private boolean isDeviceConnected() {
        // Reads the last sticky ConnectionStatusEvent, so the result reflects the most recently
        // posted connection status rather than a live query.
        return EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected();
    }

    protected final UserSessionManager getApplicationState() { return applicationState; }
    protected final VtDevicePreferences getDevicePrefs() { return devicePrefs; }
    protected final EldMalfunctionDao getEldMalfunctionDbHelper() { return eldMalfunctionDbHelper; }

    // Falls back to ELD mode when no asset or regulation mode is set.
    protected final RegulationMode getRegulationMode() {
        IAsset asset = applicationState.getSelectedAsset();
        RegulationMode mode;
        if (asset != null && (mode = asset.getRegulationMode()) != null) {
            return mode;
        }

        return RegulationMode.ELD;
    }

    protected final IUserPreferenceUtil getUserPreferenceUtil() {
        return userSession.getUserPreferenceUtil();
    }

    protected final IUserSession getUserSession() {
        return userSession;
    }

    protected final VbusData getVbusData() {
        // Uses the last sticky VbusDataEvent; checkAndRecord hands this same object to both
        // checkCondition and the recorded event.
        VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
        return vbusData;
    }

    protected final Long getLastSyncTime() {
        // Returns the selected asset's id from the application state; isApplicable treats null as
        // not applicable, and subclasses pass the value as the key for their event lookups.
        Long selectedAssetId = applicationState.getSelectedAssetId();
        return selectedAssetId;
    }

    protected final boolean isEldReady() {
        return applicationState.getPowerOn();
    }

    protected abstract boolean checkCondition(VbusData vbusData);

    protected String getDetail() {
        return "";
    }

    public boolean checkAndRecord() {
        if (isApplicable()) {
            VbusData vbusData = getVbusData();
            // getDetail is called only after checkCondition returns true, so a subclass may build
            // its detail during the check, as MissingDataCheck does with its missing field names.
            if (checkCondition(vbusData)) {
                new EldMalfunctionEvent(
                        userSession,
                        vbusData,
                        malfunctionType,
                        getDetail(),
                        DateTime.now()
                ).createEvent();
                return true;
            }
        }

        return false;
    }

    protected boolean isApplicable() {
        // Conditions short-circuit left to right, so the connection status is read only in ELD
        // mode with a non-null asset id.
        return getRegulationMode() == RegulationMode.ELD && getLastSyncTime() != null && isDeviceConnected();
    }
}
