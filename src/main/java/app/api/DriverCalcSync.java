/*
 * Downloads driver calcs and, in onModelsLoaded, removes those whose driver history can be neither
 * found locally nor fetched. Through DriverCalcLinker it rewrites the rest to local history ids.
 * The static getters let that separate linker class read this sync's private session manager,
 * history DAO and history sync.
 */
package app.api;

import android.accounts.Account;

import app.network.ApiClient;
import app.sync.DriverHistorySync;

import com.google.gson.Gson;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;

import java.util.List;

public final class DriverCalcSync
    extends ApiService<IDriverCalc>
{
    private final UserSessionManager appState;
    private final DriverHistoryDao driverHistoryDbHelper;
    private final DriverHistorySync driverHistorySync;

    public DriverCalcSync(String apiPath, ApiClient okHttpHelper, Gson gson, UserSessionManager appState, DriverHistoryDao driverHistoryDbHelper, DriverHistorySync driverHistorySync)
    {
        super(okHttpHelper, apiPath, new ListConverter(IDriverCalc.class, gson));
        this.appState = appState;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.driverHistorySync = driverHistorySync;
    }

    public static final UserSessionManager getAppState(DriverCalcSync driverCalcSync)
    {
        return driverCalcSync.appState;
    }

    public static final DriverHistoryDao getDriverHistoryDbHelper(DriverCalcSync driverCalcSync)
    {
        return driverCalcSync.driverHistoryDbHelper;
    }

    public static final DriverHistorySync getDriverHistorySync(DriverCalcSync driverCalcSync)
    {
        return driverCalcSync.driverHistorySync;
    }

    @Override
    protected void onModelsLoaded(List<IDriverCalc> driverCalcs, Account account)
    {
        // The list is changed in place. Kotlin's removeAll with a predicate drops each element for
        // which the linker returns true, and the linker has already rewritten the ones that stay.
        kotlin.collections.CollectionsKt.removeAll(driverCalcs, new DriverCalcLinker(this, account));
    }
}
