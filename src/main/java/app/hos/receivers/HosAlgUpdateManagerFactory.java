/*
 * Holds the long-lived dependencies needed to build an HOS algorithm update manager and combines
 * them with a per-user session on demand. Each createHosAlgUpdateManager call first builds a new
 * DriverDailyCache for that session. It then builds a new HosAlgUpdateManagerImpl that receives
 * the cache along with the stored collaborators, so managers built by separate calls never share a
 * cache. The factory keeps no state beyond the references given to its constructor.
 */
package app.hos.receivers;

import android.content.Context;

import app.hos.calc.DriverDailyCache;
import app.hos.calc.HosAlgUpdateManagerImpl;
import app.driverhistory.EventFactory;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.VehicleBusHelper;

public final class HosAlgUpdateManagerFactory {

    /**
     * Every field is set once in the constructor and shared by all managers this factory builds,
     * and the factory never replaces them.
     */
    private final Context context;
    private final SyncRequestManager syncHelper;
    private final HosAccountProperties acctPropUtil;
    private final VehicleBusHelper appUtils;
    private final VtDevicePreferences vtDevicePrefs;
    private final DriverDailyUtil driverDailyUtil;
    private final DriverDailyProvider driverDailyDbHelper;
    private final DriverHistoryDao driverHistoryDbHelper;
    private final DriverCalcDbHelper driverCalcDbHelper;
    private final DriverStatusSender driverStatusSender;
    private final EventFactory eventFactory;
    private final IntegrationPointsPublisher integrationPointsPublisher;

    public HosAlgUpdateManagerFactory(Context context, SyncRequestManager syncHelper, HosAccountProperties acctPropUtil,
                                      VehicleBusHelper appUtils, VtDevicePreferences vtDevicePrefs, DriverDailyUtil driverDailyUtil,
                                      DriverDailyProvider driverDailyDbHelper, DriverHistoryDao driverHistoryDbHelper,
                                      DriverCalcDbHelper driverCalcDbHelper, DriverStatusSender driverStatusSender,
                                      EventFactory eventFactory, IntegrationPointsPublisher integrationPointsPublisher) {
        this.context = context;
        this.syncHelper = syncHelper;
        this.acctPropUtil = acctPropUtil;
        this.appUtils = appUtils;
        this.vtDevicePrefs = vtDevicePrefs;
        this.driverDailyUtil = driverDailyUtil;
        this.driverDailyDbHelper = driverDailyDbHelper;
        this.driverHistoryDbHelper = driverHistoryDbHelper;
        this.driverCalcDbHelper = driverCalcDbHelper;
        this.driverStatusSender = driverStatusSender;
        this.eventFactory = eventFactory;
        this.integrationPointsPublisher = integrationPointsPublisher;
    }

    /**
     * The session is the only per-call input. A new cache and a new manager are created on every
     * call, even when the same session is passed twice.
     */
    public final IHosAlgUpdateManager createHosAlgUpdateManager(IUserSession userSession) {
        // The cache uses only some of the stored dependencies: context, driver daily util and
        // provider, event factory and sync manager. It must exist before the manager, which takes
        // it as a constructor argument.
        DriverDailyCache driverDailyCache = new DriverDailyCache(context, userSession, driverDailyUtil, driverDailyDbHelper,
                eventFactory, syncHelper);
        return new HosAlgUpdateManagerImpl(context, userSession, acctPropUtil, appUtils, driverDailyUtil, driverDailyCache,
                driverStatusSender, integrationPointsPublisher, vtDevicePrefs, driverCalcDbHelper,
                driverHistoryDbHelper);
    }


}
