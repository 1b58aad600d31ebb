/*
 * Package-private static creators that factories in this package call to build background services
 * and malfunction compliance tests, as CargoSecurementServiceFactory does. createServiceThread
 * starts a background HandlerThread and createHandler wraps its looper. Every service and test
 * built here takes a Handler, an IUserSession and VtDevicePreferences. Six creators return
 * different test classes through the MalfunctionServiceComplianceTest interface, and
 * createMalfunctionService receives such tests as a Set.
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.solnonia.vtlib.compliance_tests.BatteryMonitorTest;
import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.compliance_tests.DataTransferComplianceTest;
import com.solnonia.vtlib.compliance_tests.PowerMalfunctionTest;
import com.solnonia.vtlib.compliance_tests.StorageSpaceCheck;
import com.solnonia.vtlib.compliance_tests.SyncMalfunctionTest;
import com.solnonia.vtlib.compliance_tests.UnidentifiedDrivingTest;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.services.driverstatus.DriverStatusWatcher;
import com.solnonia.vtlib.services.gps.GpsService;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementService;
import com.solnonia.vtlib.services.service_malfunction.MalfunctionService;
import com.solnonia.vtlib.services.service_violation.ViolationService;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.VbusStateHandler;

import app.api.FmcsaClient;
import app.driverhistory.EventFactory;
import hos.rules.exemptions.TimeService;

import java.util.Set;

/**
 * Abstract with only static package-private members, so it is never instantiated and can be called
 * only from app.di.providers.
 */
public abstract class ServiceModuleFactories {
    static HandlerThread createServiceThread() {
        HandlerThread it =
                new HandlerThread("VtServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        // Starting here matters: getLooper() in createHandler waits for a running thread's looper,
        // but returns null for a thread that was never started.
        it.start();
        return it;
    }

    /**
     * Builds a SyncMalfunctionTest, returned as the MalfunctionServiceComplianceTest interface like the other test
     * creators below.
     */
    static MalfunctionServiceComplianceTest createLegacyComplianceTest(IUserSession userSession, Handler handler, EldMalfunctionDao eldMalfunctionDao, VtDevicePreferences preferences) {
        return new SyncMalfunctionTest(userSession, handler, eldMalfunctionDao, preferences);
    }

    static Handler createHandler(HandlerThread serviceThread) {
        // Work posted to this Handler runs on the service thread's single looper, one message at a
        // time, not on the caller's thread.
        return new Handler(serviceThread.getLooper());
    }

    static LocationManager createLocationManager(Context context) {
        // getSystemService returns Object, hence the cast to LocationManager.
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static IUserSession createUserSession(UserSessionManager userSessionManager) {
        // This is the background session; EquipmentManagerFactories asks for the foreground one
        // instead.
        return userSessionManager.requireBackgroundSession();
    }

    static IUserPreferenceUtil createUserPreferenceUtil(IUserSession userSession) {
        // Reads the IUserPreferenceUtil from the session rather than building one, so it belongs
        // to whichever session is passed in.
        return userSession.getUserPreferenceUtil();
    }

    static CargoSecurementService createCargoSecurementService(Context c, HosAccountProperties utils, VtDevicePreferences preferenceUtil, SharedPreferences sharedPreferences, IUserSession userSession, Handler handler) {
        return new CargoSecurementService(c, utils, preferenceUtil, sharedPreferences, userSession, handler);
    }

    /**
     * Builds a DriverStatusWatcher whatever the method name says, with the DriverStatusSender as
     * its fourth constructor argument.
     */
    static DriverStatusWatcher createHosService(Context c, HosAccountProperties utils, VtDevicePreferences preferenceUtil, DriverStatusSender statusFactory, SharedPreferences sharedPreferences, IUserSession userSession, Handler handler) {
        return new DriverStatusWatcher(c, utils, preferenceUtil, statusFactory, sharedPreferences, userSession, handler);
    }

    static ViolationService createViolationService(Context context, Handler handler, IUserSession userSession, VtDevicePreferences preferenceUtil, SharedPreferences sharedPreferences) {
        return new ViolationService(context, handler, userSession, preferenceUtil, sharedPreferences);
    }

    /**
     * Takes both the UserSessionManager and an already chosen IUserSession, plus a
     * LocationManager, VbusStateHandler and TimeService, all forwarded in parameter order.
     */
    static GpsService createLocationService(
            UserSessionManager userSessionManager,
            Context c, Handler handler, IUserSession userSession, EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory, VtDevicePreferences pref, SharedPreferences sharedPreferences, LocationManager locationManager, VbusStateHandler vbusLatestState, TimeService timeService) {
        return new GpsService(userSessionManager, c, handler, userSession, eldMalfunctionDao, eventFactory, pref, sharedPreferences, locationManager, vbusLatestState, timeService);
    }

    /**
     * Takes every compliance test as one Set. Each test creator in this class supplies one
     * MalfunctionServiceComplianceTest of a distinct class.
     */
    static MalfunctionService createMalfunctionService(Context context, Handler handler, IUserSession userSession, Set<MalfunctionServiceComplianceTest> complianceTests, VtDevicePreferences pref, SharedPreferences sharedPreferences) {
        return new MalfunctionService(context, handler, userSession, complianceTests, pref, sharedPreferences);
    }

    static MalfunctionServiceComplianceTest createComplianceTest(IUserSession userSession, Handler handler, EldMalfunctionDao eldMalfunctionDao, VtDevicePreferences preferences) {
        // Returns a StorageSpaceCheck, built from the same four inputs as
        // createLegacyComplianceTest.
        return new StorageSpaceCheck(userSession, handler, eldMalfunctionDao, preferences);
    }

    static MalfunctionServiceComplianceTest createComplianceTestWithClock(HosAccountProperties utils, VtDevicePreferences preferenceUtil, IUserSession userSession, FmcsaClient fmcsaVtService, NetworkUtil networkUtil, EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory, Handler handler) {
        // Builds a DataTransferComplianceTest. The constructor order differs from the parameters:
        // the DAO and EventFactory come before the FmcsaClient and NetworkUtil, and the session
        // and Handler come last.
        return new DataTransferComplianceTest(utils, preferenceUtil, eldMalfunctionDao, eventFactory, fmcsaVtService, networkUtil, userSession, handler);
    }

    static MalfunctionServiceComplianceTest createRuleComplianceTest(IUserSession userSession, Handler handler, EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory, VtDevicePreferences preferences) {
        // Returns a BatteryMonitorTest, which also takes the EventFactory.
        return new BatteryMonitorTest(userSession, handler, eldMalfunctionDao, eventFactory, preferences);
    }

    static MalfunctionServiceComplianceTest createUserComplianceTest(IUserSession userSession, Handler handler, EldMalfunctionDao eldMalfunctionDao, DriverHistoryDao driverHistoryDao, VtDevicePreferences preferences) {
        // Returns a PowerMalfunctionTest, the only test here that takes a DriverHistoryDao but no
        // EventFactory.
        return new PowerMalfunctionTest(userSession, handler, eldMalfunctionDao, driverHistoryDao, preferences);
    }

    static MalfunctionServiceComplianceTest createSyncComplianceTest(IUserSession userSession, Handler handler, DriverHistoryDao driverHistoryDao, EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory, VtDevicePreferences preferences, SyncRequestManager syncRequestManager) {
        // Returns an UnidentifiedDrivingTest, the only test here given the SyncRequestManager.
        return new UnidentifiedDrivingTest(userSession, handler, driverHistoryDao, eldMalfunctionDao, eventFactory, preferences, syncRequestManager);
    }
}
