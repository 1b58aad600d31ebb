/*
 * Assembles the application's shared services: platform managers pulled from the Context,
 * preference stores, session and sync managers, DVIR and driver-daily helpers, and the WorkManager
 * and ViewModel factories. Each method either calls a platform or library accessor or passes its
 * arguments straight to a constructor. The parameter lists therefore also record the dependency
 * graph between these services. Where a method takes a javax.inject.Provider, the target is
 * resolved later rather than needed up front. That is how a service can depend on another that in
 * turn depends on it.
 */
package app.di.providers;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.work.WorkerFactory;

import app.api.AccountPropertySync;
import app.api.AssetStatusSync;
import app.api.MessagingTokenApi;
import app.api.MyUserApi;
import app.api.adapter.MediaFileManager;
import app.belrovan.pdf.PdfImageUtil;
import app.driverhistory.EventFactory;
import app.geo.StateLocator;
import app.hos.receivers.HosAlgUpdateManagerFactory;
import app.hos.receivers.ReceiverFactory;
import app.hos.receivers.UserSessionFactory;
import app.hos.receivers.ViewModelFactory;
import app.network.ApiClient;
import app.rx.AppSchedulerProvider;
import app.rx.SchedulerProvider;

import com.google.gson.Gson;
import com.solnonia.drivertraq.dialogs.DriverLogFormViewModel;
import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.hvat.workorder.WorkOrderTimeTracker;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AccountPropertyDao;
import com.solnonia.vtlib.provider.dao.AccountProvider;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.AssetStatusRepository;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.ConnectedDurationCalculator;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.LocationChecker;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VbusStateHandler;
import com.solnonia.vtlib.util.VehicleBusHelper;
import com.solnonia.vtlib.work.workers.AppWorkerFactory;
import com.solnonia.vtlib.work.workers.SyncWorkerBuilder;
import com.solnonia.vtlib.work.workers.WorkerCreator;

import hos.rules.exemptions.TimeService;

import java.util.Map;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Application-wide provider methods. Each builds a new object; the component decides which
 * results are kept once per application.
 */
public abstract class AppModule {

    /**
     * The application label is loaded through the PackageManager and turned from a CharSequence
     * into a String before PdfImageUtil receives it. Only that text is handed on, not the Context.
     */
    static PdfImageUtil provideAboutInfo(Context context) {
        return new PdfImageUtil(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }

    /**
     * AccountManager.get returns the platform account manager for this Context;
     * AccountStoreFactory and provideWorkerFactory both take it.
     */
    static AccountManager provideAccountManager(Context context) {
        return AccountManager.get(context);
    }

    /**
     * Sixteen collaborators go into UserSessionManager in exactly this order. Its
     * AccountPropertySync is the app.api type imported here, not app.sync.AccountPropertySync.
     */
    static UserSessionManager provideApp(Context context, AccountPropertySync accountPropertySync, AccountStore accountStore, VehicleBusHelper vehicleBusHelper, AssetStatusRepository assetStatusRepository, DriverDailyUtil driverDailyUtil, DriverHistoryDao driverHistoryDao, EquipmentUtil assetUtil, EventFactory eventFactory, IntegrationPointsPublisher publisher, AccountProvider accountProvider, SharedPreferences sharedPreferences, SyncRequestManager syncRequestManager, UserProvider userProvider, UserSessionFactory userSessionFactory, VtDevicePreferences devicePreferences) {
        return new UserSessionManager(context, accountPropertySync, accountStore, vehicleBusHelper, assetStatusRepository, driverDailyUtil, driverHistoryDao, assetUtil, eventFactory, publisher, accountProvider, sharedPreferences, syncRequestManager, userProvider, userSessionFactory, devicePreferences);
    }

    /**
     * On the device where sync runs by hand (see SyncRequestManager), the account leaves the
     * framework sync settings alone.
     */
    static AccountStore provideAuthenticator(Context context, AccountManager accountManager, NetworkUtil networkUtil) {
        // The boolean is evaluated at this call and passed by value, so later answers from
        // NetworkUtil do not reach this AccountStore.
        return new AccountStore(context, accountManager, networkUtil.isRockchipMdtDevice());
    }

    static ConnectedDurationCalculator provideCacheHelper(DeviceManagerConnectionDbHelper dbHelper) {
        return new ConnectedDurationCalculator(dbHelper);
    }

    static ConnectivityManager provideConnectivityManager(Context context) {
        // getSystemService returns Object, so the cast is needed; the notification and Wi-Fi
        // methods use the same cast.
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static TimeService provideDataManager(Context context, TerminalProvider terminalProvider, UserPermissionChecker userPermissionChecker) {
        return new TimeService(context, terminalProvider, userPermissionChecker);
    }

    /**
     * DriverDailyUtil arrives as a Provider because provideSyncManager builds a DriverDailyUtil
     * from an EquipmentUtil. Asking for an instance here would make each wait on the other; the
     * Provider defers that lookup until get() is called on it.
     */
    static EquipmentUtil provideDataStore(AssetProvider assetProvider, DvirFormProvider dvirFormProvider, EventFactory eventFactory, SyncRequestManager syncRequestManager, Provider<DriverDailyUtil> driverDailyUtilProvider) {
        return new EquipmentUtil(assetProvider, dvirFormProvider, eventFactory, syncRequestManager, driverDailyUtilProvider);
    }

    static SharedPreferences provideDefaultPreferences(Context context) {
        // Returns the default SharedPreferences file for this package through the androidx
        // PreferenceManager.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static VtDevicePreferences provideDevicePreferences(Context context, SharedPreferences sharedPreferences) {
        // The package name and Resources come from the Context. The SharedPreferences is passed in
        // rather than looked up here, so the component decides which store backs the device
        // preferences.
        return new VtDevicePreferences(context.getResources(), context.getPackageName(), sharedPreferences);
    }

    static VbusStateHandler provideDispatcher(Context context, UserSessionManager userSessionManager, HosAccountProperties accountProperties, DriverDailyUtil driverDailyUtil, DriverStatusSender driverStatusSender, EventFactory eventFactory, StateLocator stateLocator, SyncRequestManager syncRequestManager) {
        // Takes eight dependencies, including a UserSessionManager instance, so a VbusStateHandler
        // can only be built once a session manager exists.
        return new VbusStateHandler(context, userSessionManager, accountProperties, driverDailyUtil, driverStatusSender, eventFactory, stateLocator, syncRequestManager);
    }

    static DvirManager provideDvirStore(Context context, EmailUtil emailUtil, UserPermissionChecker userPermissionChecker, SyncRequestManager syncRequestManager, DvirAreaProvider dvirAreaProvider, DvirProvider dvirProvider, DvirFormProvider dvirFormProvider, DvirPointProvider dvirPointProvider, VtDevicePreferences devicePreferences, Provider<HosAccountProperties> accountPropertiesProvider, Provider<UserSessionManager> userSessionManagerProvider, VehicleBusHelper vehicleBusHelper) {
        // HosAccountProperties and UserSessionManager come as Providers. In the signatures here,
        // HosAccountProperties needs a Gson and ApiModule.provideGson takes a DvirManager.
        // UserSessionManager needs an AccountPropertySync, which is itself built from a Gson.
        // Direct instances would therefore close a loop back to this method.
        return new DvirManager(context, emailUtil, userPermissionChecker, syncRequestManager, dvirAreaProvider, dvirProvider, dvirFormProvider, dvirPointProvider, devicePreferences, accountPropertiesProvider, userSessionManagerProvider, vehicleBusHelper);
    }

    static EventBus provideEventBus() {
        // EventBus.getDefault returns the library's process-wide default bus, so every call yields
        // the same instance whatever scope the component gives this binding.
        return EventBus.getDefault();
    }

    static VehicleBusHelper provideEventHelper(Context context, WorkOrderTimeTracker workOrderTimeTracker, VtDevicePreferences devicePreferences, EquipmentUtil assetUtil, EventBus eventBus, EventFactory eventFactory) {
        return new VehicleBusHelper(context, workOrderTimeTracker, devicePreferences, assetUtil, eventBus, eventFactory);
    }

    static EventFactory provideFeatureSet() {
        // EventFactory needs no dependencies and is taken by five methods in this class.
        return new EventFactory();
    }

    static StateLocator provideFormatter(Context context, SchedulerProvider schedulerProvider) {
        // The constructor takes the SchedulerProvider first and the Resources second, the reverse
        // of this method's parameter order.
        return new StateLocator(schedulerProvider, context.getResources());
    }

    static HosAccountProperties provideGsonHelper(Context context, AccountPropertyDao accountPropertyDao, Gson gson) {
        // HosAccountProperties is built from the account property DAO and a Gson. That Gson
        // dependency is what ties it into the DvirManager chain described at provideDvirStore.
        return new HosAccountProperties(context, accountPropertyDao, gson);
    }

    static UserPermissionChecker provideHosHelper(UserProvider userProvider, AccountStore accountStore) {
        return new UserPermissionChecker(userProvider, accountStore);
    }

    static EmailUtil provideInfoHelper(Context context) {
        return new EmailUtil(context);
    }

    static IntegrationPointsDvirHelper provideIntegrationDvirHelper(DvirFormProvider dvirFormProvider, DvirManager dvirManager, EquipmentUtil assetUtil) {
        return new IntegrationPointsDvirHelper(dvirFormProvider, dvirManager, assetUtil);
    }

    static IntegrationPointsPublisher provideIntegrationPublisher(Context context, EquipmentUtil assetUtil, VtDevicePreferences devicePreferences) {
        return new IntegrationPointsPublisher(context, assetUtil, devicePreferences);
    }

    static LocationChecker provideLocationHelper(Context context) {
        return new LocationChecker(context);
    }

    static UserSessionFactory provideLoginManager(AccountStore accountStore, UserPreferenceProvider userPreferenceProvider, HosAccountProperties accountProperties, Resources resources, HosAlgUpdateManagerFactory hosAlgUpdateManagerFactory) {
        // UserSessionFactory needs a HosAlgUpdateManagerFactory, which provideSyncManager builds
        // from twelve inputs, so session creation sits at the end of a long chain.
        return new UserSessionFactory(accountStore, userPreferenceProvider, accountProperties, resources, hosAlgUpdateManagerFactory);
    }

    static MediaFileManager provideMediaSource(Context context, ApiClient apiClient) {
        // The path passed is the fixed string api/media; only the ApiClient varies with the
        // component.
        return new MediaFileManager("api/media", apiClient);
    }

    static NetworkUtil provideNetworkState(ConnectivityManager connectivityManager, WifiManager wifiManager) {
        // NetworkUtil wraps both the connectivity and the Wi-Fi managers. Its isRockchipMdtDevice
        // result is read by both provideAuthenticator and provideSyncAdapter.
        return new NetworkUtil(connectivityManager, wifiManager);
    }

    static NotificationManager provideNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Resources provideResources(Context context) {
        return context.getResources();
    }

    /**
     * The Rockchip MDT device runs sync by hand instead of through the sync framework.
     */
    static SyncRequestManager provideSyncAdapter(Context context, NetworkUtil networkUtil) {
        // This reads the same device flag as provideAuthenticator, but in a separate call at
        // construction. The sync manager and the account store agree on the mode only if
        // NetworkUtil gives the same answer both times.
        return new SyncRequestManager(context, networkUtil.isRockchipMdtDevice());
    }

    static AssetStatusRepository provideSyncHelper(Context context, AssetProvider assetProvider, AssetStatusDbHelper assetStatusDbHelper, AssetStatusSync assetStatusSync) {
        // The AssetStatusSync passed here is the app.api type, so this repository is tied to the
        // network layer as well as to the two database helpers.
        return new AssetStatusRepository(context, assetProvider, assetStatusDbHelper, assetStatusSync);
    }

    /**
     * One of two overloads named provideSyncManager. Java tells them apart by their parameter
     * lists, not by the return types HosAlgUpdateManagerFactory and DriverDailyUtil, so any change
     * must keep the two lists different.
     */
    static HosAlgUpdateManagerFactory provideSyncManager(Context context, SyncRequestManager syncRequestManager, HosAccountProperties accountProperties, VehicleBusHelper vehicleBusHelper, VtDevicePreferences devicePreferences, DriverDailyUtil driverDailyUtil, DriverDailyProvider driverDailyProvider, DriverHistoryDao driverHistoryDao, DriverCalcDbHelper driverCalcDbHelper, DriverStatusSender driverStatusSender, EventFactory eventFactory, IntegrationPointsPublisher publisher) {
        return new HosAlgUpdateManagerFactory(context, syncRequestManager, accountProperties, vehicleBusHelper, devicePreferences, driverDailyUtil, driverDailyProvider, driverHistoryDao, driverCalcDbHelper, driverStatusSender, eventFactory, publisher);
    }

    static DriverDailyUtil provideSyncManager(Context context, HosAccountProperties accountProperties, EmailUtil emailUtil, EquipmentUtil assetUtil, PdfImageUtil pdfImageUtil, UserPermissionChecker userPermissionChecker, SyncRequestManager syncRequestManager, EldMalfunctionDao eldMalfunctionDao, DriverDailyProvider driverDailyProvider) {
        // This DriverDailyUtil takes an EquipmentUtil directly, which is why provideDataStore
        // receives DriverDailyUtil only through a Provider.
        return new DriverDailyUtil(context, accountProperties, emailUtil, assetUtil, pdfImageUtil, userPermissionChecker, syncRequestManager, eldMalfunctionDao, driverDailyProvider);
    }

    static SchedulerProvider provideTimeSource() {
        // AppSchedulerProvider is returned under the SchedulerProvider interface, which is the
        // type provideFormatter takes for StateLocator.
        return new AppSchedulerProvider();
    }

    static ReceiverFactory provideTripManager(Context context, UserSessionManager userSessionManager, HosAccountProperties accountProperties, AssetProvider assetProvider, AccountProvider accountProvider, EquipmentUtil assetUtil, DriverDailyUtil driverDailyUtil, DriverHistoryDao driverHistoryDao, VehicleBusHelper vehicleBusHelper, AssetStatusRepository assetStatusRepository, UserPermissionChecker userPermissionChecker, Gson gson, IntegrationPointsPublisher publisher, SyncRequestManager syncRequestManager) {
        // ReceiverFactory gets fourteen collaborators in this order, including UserSessionManager,
        // Gson and the integration publisher.
        return new ReceiverFactory(context, userSessionManager, accountProperties, assetProvider, accountProvider, assetUtil, driverDailyUtil, driverHistoryDao, vehicleBusHelper, assetStatusRepository, userPermissionChecker, gson, publisher, syncRequestManager);
    }

    static ViewModel provideViewModel(Context context, DriverDailyUtil driverDailyUtil, SyncRequestManager syncRequestManager, UserSessionManager userSessionManager) {
        // Returned under the plain ViewModel type, so it fits the value type of the map that
        // provideViewModelFactory consumes.
        return new DriverLogFormViewModel(context, driverDailyUtil, syncRequestManager, userSessionManager);
    }

    static ViewModelProvider.Factory provideViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> providers) {
        // The map pairs each ViewModel class with a Provider, so ViewModelFactory can build a
        // fresh instance per request instead of holding ready-made view models.
        return new ViewModelFactory(providers);
    }

    static WifiManager provideWifiManager(Context context) {
        // The service is fetched from the application context, not the given one, so the returned
        // WifiManager is not tied to a shorter-lived Context.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    static WorkOrderTimeTracker provideWorkOrderRepo(WorkOrderProvider workOrderProvider, WorkOrderCheckInOutProvider checkInOutProvider) {
        return new WorkOrderTimeTracker(workOrderProvider, checkInOutProvider);
    }

    static WorkerFactory provideWorkerFactory(AccountStore accountStore, AccountManager accountManager, VtDevicePreferences devicePreferences, MessagingTokenApi messagingTokenApi, MyUserApi userApi, WorkerCreator workerCreator, WebPageCacheProvider webPageCacheProvider) {
        // AppWorkerFactory is exposed as the androidx WorkerFactory. It takes both the
        // AccountStore and the raw AccountManager, plus two API clients and a web-page cache.
        return new AppWorkerFactory(accountStore, accountManager, devicePreferences, messagingTokenApi, userApi, workerCreator, webPageCacheProvider);
    }

    static SyncWorkerBuilder provideWorkerRegistry(AccountStore accountStore, DeviceManagerConnectionDbHelper connectionDbHelper, DriverCalcDbHelper driverCalcDbHelper, DriverDailyProvider driverDailyProvider, DriverDailyDocumentProvider driverDailyDocumentProvider, DriverHistoryDao driverHistoryDao, DvirProvider dvirProvider, DvirFormProvider dvirFormProvider, EldMalfunctionDao eldMalfunctionDao, RequestMetricProvider requestMetricProvider, UserPreferenceProvider userPreferenceProvider, VbusDataProvider vbusDataProvider, WorkOrderProvider workOrderProvider) {
        // SyncWorkerBuilder receives thirteen arguments in this order: the AccountStore first,
        // then DAO and provider types.
        return new SyncWorkerBuilder(accountStore, connectionDbHelper, driverCalcDbHelper, driverDailyProvider, driverDailyDocumentProvider, driverHistoryDao, dvirProvider, dvirFormProvider, eldMalfunctionDao, requestMetricProvider, userPreferenceProvider, vbusDataProvider, workOrderProvider);
    }
}
