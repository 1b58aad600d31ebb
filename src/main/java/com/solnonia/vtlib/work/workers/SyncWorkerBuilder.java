/*
 * Collects the account store and twelve table DAOs through its only constructor and keeps them in
 * two private final fields, so they stay fixed for the object's lifetime. The DAOs are not kept
 * one per field but packed into a single array, in the order the constructor lists them after the
 * account store.
 */
package com.solnonia.vtlib.work.workers;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;

/**
 * Holds the account store and the DAOs of the synced tables, as the worker registry is built with
 * them. Nothing in the app reads them yet.
 */
public class SyncWorkerBuilder {

    private final AccountStore accountStore;
    private final Object[] daos;

    public SyncWorkerBuilder(AccountStore accountStore, DeviceManagerConnectionDbHelper connectionDbHelper,
                             DriverCalcDbHelper driverCalcDbHelper, DriverDailyProvider driverDailyProvider,
                             DriverDailyDocumentProvider driverDailyDocumentProvider, DriverHistoryDao driverHistoryDao,
                             DvirProvider dvirProvider, DvirFormProvider dvirFormProvider,
                             EldMalfunctionDao eldMalfunctionDao, RequestMetricProvider requestMetricProvider,
                             UserPreferenceProvider userPreferenceProvider, VbusDataProvider vbusDataProvider,
                             WorkOrderProvider workOrderProvider) {
        this.accountStore = accountStore;
        // The elements are typed Object, so code reading them has to know each index and cast back
        // to that DAO's type. The connection helper is at index 0 and the work order provider at
        // index 11. Null arguments are stored as given, with no check.
        this.daos = new Object[]{connectionDbHelper, driverCalcDbHelper, driverDailyProvider,
                driverDailyDocumentProvider, driverHistoryDao, dvirProvider, dvirFormProvider, eldMalfunctionDao,
                requestMetricProvider, userPreferenceProvider, vbusDataProvider, workOrderProvider};
    }
}
