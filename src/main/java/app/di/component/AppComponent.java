/*
 * Declares the application-wide injection graph. It has injection entry points for the
 * application, the account-removed receiver, the FCM service and the sync adapter, a worker
 * factory, builders for the dependent injectors and components, and getters for shared helpers and
 * data providers. Builder takes the VtApplication and build returns the component. A later block
 * repeats many of these return types under other method names. DaggerActionInjector and
 * DaggerExceptionDialogInjector call these getters during each injection and reject a null result.
 */
package app.di.component;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

import app.driverhistory.EventFactory;
import app.geo.StateLocator;
import app.network.ApiClient;
import app.belrovan.pdf.PdfImageUtil;

import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.hvat.workorder.WorkOrderTimeTracker;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.services.ServiceManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiver;
import com.solnonia.vtlib.fcm.FcmService;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.DriverStatusProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.sync.syncadapter.AccountSyncAdapter;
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
import com.solnonia.vtlib.util.VehicleBusHelper;
import com.solnonia.vtlib.work.workers.AppWorkerFactory;

public interface AppComponent {

    void injectApp(VtApplication application);

    void injectAccountRemovedReceiver(AccountRemovedReceiver accountRemovedReceiver);

    void injectFcmService(FcmService fcmService);

    void injectSyncAdapter(AccountSyncAdapter syncAdapter);

    AppWorkerFactory getWorkerFactory();

    /**
     * Hands out the builders of the dependent injectors; driverAuthenticationComponentBuilder
     * below returns this same DialogComponent.Builder type.
     */
    DialogComponent.Builder getDialogComponentBuilder();

    ExtraDialogComponent.Builder getExtraDialogComponentBuilder();

    LoginTaskInjector.Builder getLoginTaskInjectorBuilder();

    AuthInjector.Builder getAuthInjectorBuilder();

    DialogInjector.Builder getDialogInjectorBuilder();

    /**
     * AccountDialogInjector.Builder has no setComponent, unlike ActionInjector.Builder, so its
     * only input is the fragment.
     */
    AccountDialogInjector.Builder getAccountDialogInjectorBuilder();

    EquipmentManageComponent.Builder getEquipmentManageComponentBuilder();

    MainActivityInjector.Builder getMainActivityInjectorBuilder();

    DvirItemComponent.Builder getDvirItemComponentBuilder();

    /**
     * getApplicationContext and getAppContext below also return Context.
     */
    Context getContext();

    ContentResolver contentResolver();

    AccountManager getAccountManager();

    AccountStore getAccountStore();

    NetworkUtil getNetworkUtil();

    StateLocator getStateLocator();

    /**
     * DaggerActionInjector and DaggerExceptionDialogInjector read this on every injection inside
     * Preconditions.checkNotNull, so a null here throws a NullPointerException at injection time.
     */
    VtDevicePreferences getDevicePreferences();

    LocationChecker getLocationChecker();

    /**
     * DaggerActionInjector reads this on every injection for the dialog's helper.
     */
    UserPermissionChecker getUserPermissionChecker();

    UserProvider getUserProvider();

    HosAccountProperties getHosAccountProperties();

    UserSessionManager getUserSessionManager();

    UserPreferenceProvider getUserPreferenceProvider();

    /**
     * DaggerExceptionDialogInjector reads this, getDriverDailyProvider, getDriverDailyUtil and
     * getEventFactory, along with getDevicePreferences, each time it fills an ExceptionDialog.
     */
    SyncRequestManager getSyncRequestManager();

    ServiceManager getServiceManager();

    /**
     * DaggerActionInjector's UtilProvider calls this for the EquipmentUtil given to the equipment
     * presenter; assetUtil and getEquipmentUtil below return the same type.
     */
    EquipmentUtil getAssetUtil();

    AssetProvider getAssetProvider();

    AssetStatusDbHelper getAssetStatusDbHelper();

    AssetStatusRepository getAssetStatusRepository();

    DriverDailyUtil getDriverDailyUtil();

    IntegrationPointsPublisher getIntegrationPointsPublisher();

    DriverDailyProvider getDriverDailyProvider();

    ConnectedDurationCalculator getConnectedDurationCalculator();

    EventFactory getEventFactory();

    VehicleBusHelper getVehicleBusHelper();

    DriverCalcDbHelper getDriverCalcDbHelper();

    DriverHistoryDao getDriverHistoryDao();

    WorkOrderTimeTracker getWorkOrderTimeTracker();

    RequestDataMetricProvider getRequestDataMetricProvider();

    PdfImageUtil getPdfImageUtil();

    DriverStatusProvider getDriverStatusProvider();

    EmailUtil getEmailUtil();

    IntegrationPointsDvirHelper getIntegrationPointsDvirHelper();

    WorkOrderProvider getWorkOrderProvider();

    JobSiteProvider getJobSiteProvider();

    DriverDailyDocumentProvider getDriverDailyDocumentProvider();

    ApiClient getApiClient();

    TerminalProvider getTerminalProvider();

    EldMalfunctionDao getEldMalfunctionDao();

    DvirManager getDvirManager();

    DvirProvider getDvirProvider();

    DvirFormProvider getDvirFormProvider();

    DvirPointMediaDbHelper getDvirPointMediaDbHelper();

    /**
     * The same objects under the names their users call them by.
     */
    void inject(FcmService fcmService);

    /**
     * Takes the same parameter type as injectSyncAdapter, just as inject(FcmService) above matches
     * injectFcmService.
     */
    void inject(AccountSyncAdapter syncAdapter);

    MainActivityInjector.Builder mainActivityInjectorBuilder();

    AuthInjector.Builder authInjectorBuilder();

    DvirItemComponent.Builder dvirItemComponentBuilder();

    ExtraDialogComponent.Builder extraDialogComponentBuilder();

    DialogInjector.Builder dialogInjectorBuilder();

    /**
     * Returns DialogComponent.Builder, the type getDialogComponentBuilder also returns.
     */
    DialogComponent.Builder driverAuthenticationComponentBuilder();

    AccountDialogInjector.Builder accountDialogInjectorBuilder();

    Context getApplicationContext();

    Context getAppContext();

    ContentResolver getContentResolver();

    /**
     * getAccountGeneral and getAccountHelper both return AccountStore, like getAccountStore.
     */
    AccountStore getAccountGeneral();

    AccountStore getAccountHelper();

    NetworkUtil getNetworkUtils();

    NetworkUtil networkUtils();

    StateLocator getStateBoundariesUtil();

    VtDevicePreferences getDevicePrefs();

    VtDevicePreferences devicePreferences();

    /**
     * getDevicePrefs through getUserPreferenceUtil all return VtDevicePreferences, not the
     * UserPreferenceProvider that getUserPreferenceProvider and getUserPreferenceDao return.
     */
    VtDevicePreferences getAppSettings();

    VtDevicePreferences getAppPreferences();

    VtDevicePreferences getUserPreferences();

    VtDevicePreferences getUserPreferenceUtil();

    UserPermissionChecker getUserUtils();

    UserPermissionChecker userUtils();

    UserProvider getUserDbHelper();

    UserProvider userDbHelper();

    UserProvider getUsers();

    HosAccountProperties getAccountPropertyUtil();

    /**
     * The six getters from here to getSessionRegistry return UserSessionManager, the type of
     * getUserSessionManager.
     */
    UserSessionManager getApplicationState();

    UserSessionManager getAppState();

    UserSessionManager getSession();

    UserSessionManager getUserSessionTracker();

    UserSessionManager getSessionState();

    UserSessionManager getSessionRegistry();

    UserPreferenceProvider getUserPreferenceDao();

    SyncRequestManager syncRequestManager();

    SyncRequestManager getSyncHelper();

    SyncRequestManager syncHelper();

    SyncRequestManager getSyncManager();

    EquipmentUtil assetUtil();

    EquipmentUtil getEquipmentUtil();

    AssetProvider getAssetDbHelper();

    AssetStatusRepository assetStatusRepository();

    DriverDailyUtil driverDailyUtil();

    IntegrationPointsPublisher integrationPointsPublisher();

    DriverDailyProvider getDriverDailyDbHelper();

    ConnectedDurationCalculator connectedDurationCalculator();

    VehicleBusHelper vehicleBusHelper();

    /**
     * getAppUtils returns VehicleBusHelper, the same type as vehicleBusHelper.
     */
    VehicleBusHelper getAppUtils();

    DriverHistoryDao getDriverHistoryDbHelper();

    RequestDataMetricProvider getRequestDataMetricDbHelper();

    PdfImageUtil getPdfUtil();

    DriverStatusProvider getDriverStatusDbHelper();

    WorkOrderProvider getWorkOrderDao();

    WorkOrderProvider getWorkOrderDbHelper();

    JobSiteProvider jobSiteProvider();

    JobSiteProvider getJobSiteDbHelper();

    JobSiteProvider getJobSiteDao();

    DriverDailyDocumentProvider getDriverDailyDocumentDbHelper();

    /**
     * getOkHttpHelper returns ApiClient, the type of getApiClient.
     */
    ApiClient getOkHttpHelper();

    TerminalProvider getTerminalDbHelper();

    TerminalProvider getTerminals();

    TerminalProvider getTerminalUtils();

    EldMalfunctionDao getEldMalfunctionDbHelper();

    DvirManager dvirManager();

    DvirManager getDvirUtil();

    DvirProvider getDvirDbHelper();

    DvirProvider getDvirRepository();

    DvirFormProvider dvirFormDbHelper();

    /**
     * setApplication is the builder's only setter, so the VtApplication is the one outside object
     * this graph starts from.
     */
    interface Builder {

        AppComponent.Builder setApplication(VtApplication application);

        AppComponent build();
    }
}
