/*
 * Keeps the form's date and publishes the foreground session's daily for that date through
 * LiveData. The daily is wrapped so the form consumes each load only once. setDate must run before
 * loadDaily or save, because both look up the daily by the stored date. save looks the daily up
 * again instead of using the published copy, writes the five fields into it, stores it and then
 * requests an incremental daily sync.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.lazy.SingleUseValue;
import app.request.ServerRequestType;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;

import org.joda.time.LocalDate;

/**
 * Holds the daily of the log form's date for the foreground session, and saves the form into it.
 */
public final class DriverLogFormViewModel extends ViewModel {
    private final Context context;
    private final DriverDailyUtil driverDailyUtil;
    private final SyncRequestManager syncRequestManager;
    private final UserSessionManager userSessionManager;
    /**
     * setValue is used, so loadDaily and setDate must run on the main thread.
     */
    private final MutableLiveData<SingleUseValue<IDriverDaily>> dailyLiveData = new MutableLiveData<>();
    /**
     * Null until setDate is called.
     */
    private LocalDate date;

    public DriverLogFormViewModel(Context context, DriverDailyUtil driverDailyUtil, SyncRequestManager syncRequestManager, UserSessionManager userSessionManager) {
        this.context = context;
        this.driverDailyUtil = driverDailyUtil;
        this.syncRequestManager = syncRequestManager;
        this.userSessionManager = userSessionManager;
    }

    public final LiveData<SingleUseValue<IDriverDaily>> getDailyLiveData() {
        return dailyLiveData;
    }

    public final LocalDate getDate() {
        return date;
    }

    /** Loads the daily of the date and hands it to the form once. */
    public final void setDate(LocalDate date) {
        this.date = date;
        loadDaily();
    }

    public final void loadDaily() {
        IUserSession session = userSessionManager.requireForegroundSession();
        // Every call publishes a new wrapper, so observers get one fresh value per load even when
        // the daily is the same.
        dailyLiveData.setValue(new SingleUseValue<>(session.getHosAlgorithm().getDaily(date)));
    }

    /** Writes the form's fields into the daily, saves it and asks for a daily sync. */
    public final void save(String carrier, String carrierDotNumber, String driverName, String manifest, String shipperCommodity) {
        IUserSession session = userSessionManager.requireForegroundSession();
        // The daily is fetched from the session's algorithm here rather than taken from
        // dailyLiveData.
        IDriverDaily daily = session.getHosAlgorithm().getDaily(date);
        daily.setCarrier(carrier);
        daily.setCarrierDotNumber(carrierDotNumber);
        daily.setDriverName(driverName);
        daily.setShippingDocsManifest(manifest);
        daily.setShipperCommodity(shipperCommodity);
        driverDailyUtil.updateDaily(session, daily, true);
        // The sync request comes after the local update; reversing the two could request a sync
        // before the new values are stored.
        syncRequestManager.requestDriverDaily(ServerRequestType.INCREMENTAL_SYNC, session);
    }
}
