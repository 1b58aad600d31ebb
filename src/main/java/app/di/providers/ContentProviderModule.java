/*
 * Builds the app's storage helpers, content providers and sync classes from an Android Context,
 * with one static method per type. Every method except provideContentResolver calls new, so each
 * call yields a separate object, and two consumers share an instance only if the caller passes the
 * same one to both. Single-argument storage builders come first, then providers that wrap other
 * providers, then sync classes that join an API object and a storage object with AccountStore,
 * HosAccountProperties and a RequestMetricProvider. Because inputs are plain parameters, each must
 * be built before the method that takes it can run.
 */
package app.di.providers;

import android.content.ContentResolver;
import android.content.Context;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.AccountPropertyDao;
import com.solnonia.vtlib.provider.dao.AccountProvider;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.DriverStatusProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.provider.dao.WebPageCacheProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.provider.dvir.NonTemplateDvirFormProvider;
import com.solnonia.vtlib.provider.dvir.TemplateDvirFormProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;

import app.api.AssetSync;
import app.api.DailyDocumentSync;
import app.api.DriverCalcSync;
import app.api.DvirFormSync;
import app.api.JobSiteApi;
import app.api.TerminalApi;
import app.api.UserApi;
import app.api.UserPreferenceApi;
import app.api.VbusDataApi;
import app.api.WorkOrderSync;
import app.sync.AccountPropertySync;
import app.sync.AssetSyncAdapter;
import app.sync.DriverCalcSyncAdapter;
import app.sync.DriverDailyDocumentSyncAdapter;
import app.sync.DriverDailySync;
import app.sync.DriverHistorySync;
import app.sync.DvirFormSyncAdapter;
import app.sync.DvirFormTemplateSync;
import app.sync.DvirSync;
import app.sync.EldMalfunctionSync;
import app.sync.JobSiteSync;
import app.sync.TerminalSync;
import app.sync.UserPreferenceSyncer;
import app.sync.UserSync;
import app.sync.VbusDataSync;
import app.sync.WorkOrderSyncer;

public abstract class ContentProviderModule {

    /**
     * Each call returns a new AccountPropertyDao, and provideAccountPropertySync takes this type
     * as its storage input.
     */
    static AccountPropertyDao provideDatabaseHelper(Context context) {
        return new AccountPropertyDao(context);
    }

    /**
     * Builds the AssetProvider that provideAssetSyncAdapter receives as assetProvider.
     */
    static AssetProvider provideDatabaseUpgrader(Context context) {
        return new AssetProvider(context);
    }

    /**
     * No other method in this class takes an AssetStatusDbHelper, so nothing here waits on it.
     */
    static AssetStatusDbHelper provideDatabaseMigrator(Context context) {
        return new AssetStatusDbHelper(context);
    }

    /**
     * The one method that constructs nothing itself; the resolver comes from the Context passed
     * in.
     */
    static ContentResolver provideContentResolver(Context context) {
        return context.getContentResolver();
    }

    /**
     * ConnectionFactoryFactory consumes this type as its database input.
     */
    static DeviceManagerConnectionDbHelper provideSyncProvider(Context context) {
        return new DeviceManagerConnectionDbHelper(context);
    }

    /**
     * Storage input for provideDriverDailySync.
     */
    static DriverDailyProvider provideLogProvider(Context context) {
        return new DriverDailyProvider(context);
    }

    /**
     * Feeds provideUserProvider, which in turn feeds provideDriverDailyDocumentSyncAdapter, so
     * this helper must exist before either of them.
     */
    static DailyDocumentMediaDbHelper provideAccountProvider(Context context) {
        return new DailyDocumentMediaDbHelper(context);
    }

    /**
     * Consumed by both provideDriverCalcSyncAdapter and provideDriverHistorySync. Each call here
     * makes a new DAO, so the two share one only if the caller passes the same instance.
     */
    static DriverHistoryDao provideVehicleProvider(Context context) {
        return new DriverHistoryDao(context);
    }

    /**
     * No method in this class takes a DriverStatusProvider as input.
     */
    static DriverStatusProvider provideLocationProvider(Context context) {
        return new DriverStatusProvider(context);
    }

    /**
     * Required by three methods: provideAccountSyncProvider, provideLogSyncProvider and
     * provideLocationSyncProvider, each of which pairs it with a DvirAreaProvider.
     */
    static DvirFormMediaDbHelper provideAuthProvider(Context context) {
        return new DvirFormMediaDbHelper(context);
    }

    /**
     * Start of the DVIR chain: provideEventSyncProvider needs this helper before anything later in
     * the chain can be built.
     */
    static DvirPointMediaDbHelper provideSessionProvider(Context context) {
        return new DvirPointMediaDbHelper(context);
    }

    /**
     * Consumed only by provideAuthSyncProvider, the last step of the DVIR chain.
     */
    static DvirAreaMediaDbHelper provideEventProvider(Context context) {
        return new DvirAreaMediaDbHelper(context);
    }

    /**
     * The same type feeds both ConnectionFactoryFactory and provideEldMalfunctionSync. If they are given
     * separate calls, they hold separate instances.
     */
    static EldMalfunctionDao provideDataProvider(Context context) {
        return new EldMalfunctionDao(context);
    }

    /**
     * Goes to exactly two sync methods, provideDriverDailySync and provideDvirSync.
     */
    static FailedResourceSyncDao provideReportProvider(Context context) {
        return new FailedResourceSyncDao(context);
    }

    /**
     * Read by provideJobSiteSync and also by provideWorkOrderSyncer.
     */
    static JobSiteProvider provideDriverProvider(Context context) {
        return new JobSiteProvider(context);
    }

    /**
     * No method in this class consumes this AccountProvider.
     */
    static AccountProvider provideTripProvider(Context context) {
        return new AccountProvider(context);
    }

    /**
     * RequestDataMetricProvider is a different type from RequestMetricProvider below, and no
     * method here takes it.
     */
    static RequestDataMetricProvider provideRuleProvider(Context context) {
        return new RequestDataMetricProvider(context);
    }

    /**
     * Every sync method from provideAccountPropertySync to the end of the class takes a
     * RequestMetricProvider, sixteen in all.
     */
    static RequestMetricProvider provideStatusProvider(Context context) {
        return new RequestMetricProvider(context);
    }

    /**
     * Storage input of provideTerminalSync.
     */
    static TerminalProvider provideSettingsProvider(Context context) {
        return new TerminalProvider(context);
    }

    /**
     * Storage input of provideUserSync.
     */
    static UserProvider provideNotificationProvider(Context context) {
        return new UserProvider(context);
    }

    /**
     * Storage input of provideUserPreferenceSyncer.
     */
    static UserPreferenceProvider provideFileProvider(Context context) {
        return new UserPreferenceProvider(context);
    }

    /**
     * Storage input of provideVbusDataSync.
     */
    static VbusDataProvider provideMessageProvider(Context context) {
        return new VbusDataProvider(context);
    }

    /**
     * No method in this class takes a WebPageCacheProvider or a WorkOrderCheckInOutProvider as
     * input.
     */
    static WebPageCacheProvider provideVersionProvider(Context context) {
        return new WebPageCacheProvider(context);
    }

    static WorkOrderCheckInOutProvider provideUnitProvider(Context context) {
        return new WorkOrderCheckInOutProvider(context);
    }

    /**
     * First link of the work-order chain: provideWorkOrderProvider wraps this helper, and
     * provideWorkOrderSyncer takes that provider.
     */
    static WorkOrderMediaDbHelper provideGeoProvider(Context context) {
        return new WorkOrderMediaDbHelper(context);
    }

    /**
     * The only storage builder that needs a SyncRequestManager besides the Context. The result is
     * the DriverCalcDbHelper that provideDriverCalcSyncAdapter reads.
     */
    static DriverCalcDbHelper provideSyncAdapterProvider(Context context, SyncRequestManager manager) {
        return new DriverCalcDbHelper(context, manager);
    }

    /**
     * Needs a DvirAreaProvider, so provideEventSyncProvider and provideVehicleSyncProvider must
     * run first. Both provideDvirFormSyncAdapter and provideDvirSync take the result.
     */
    static NonTemplateDvirFormProvider provideAccountSyncProvider(Context context, DvirAreaProvider dvirAreas, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        return new NonTemplateDvirFormProvider(context, dvirAreas, dvirFormMediaDbHelper);
    }

    /**
     * Takes the same three inputs as the method above and provideLocationSyncProvider; only the
     * constructed class differs. provideDvirFormTemplateSync is its sole consumer.
     */
    static TemplateDvirFormProvider provideLogSyncProvider(Context context, DvirAreaProvider dvirAreas, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        return new TemplateDvirFormProvider(context, dvirAreas, dvirFormMediaDbHelper);
    }

    /**
     * Depends on DailyDocumentMediaDbHelper, not on DvirPointProvider from provideEventSyncProvider; the
     * two types are built separately.
     */
    static DriverDailyDocumentProvider provideUserProvider(Context context, DailyDocumentMediaDbHelper dvirPointProvider) {
        // The result is the storage input of provideDriverDailyDocumentSyncAdapter.
        return new DriverDailyDocumentProvider(context, dvirPointProvider);
    }

    /**
     * End of the DVIR chain. DvirPointMediaDbHelper feeds DvirPointProvider, which feeds
     * DvirAreaProvider. DvirAreaProvider plus DvirFormMediaDbHelper feed DvirFormProvider, which
     * feeds this DvirProvider. Each step needs the one before it to exist first.
     */
    static DvirProvider provideAuthSyncProvider(Context context, DvirFormProvider dvirForms, DvirAreaMediaDbHelper dvirAreaMediaDbHelper, AccountStore account) {
        // AccountStore is the only input from outside the storage layer, and provideDvirSync is
        // the only consumer of the result.
        return new DvirProvider(context, dvirForms, dvirAreaMediaDbHelper, account);
    }

    /**
     * Second link: requires the DvirPointProvider from provideEventSyncProvider, and all three
     * DVIR form providers need its result.
     */
    static DvirAreaProvider provideVehicleSyncProvider(Context context, DvirPointProvider dvirEvent) {
        return new DvirAreaProvider(context, dvirEvent);
    }

    /**
     * Third link, producing the DvirFormProvider that provideAuthSyncProvider requires.
     */
    static DvirFormProvider provideLocationSyncProvider(Context context, DvirAreaProvider dvirAreas, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        return new DvirFormProvider(context, dvirAreas, dvirFormMediaDbHelper);
    }

    /**
     * First provider of the chain, wrapping the helper from provideSessionProvider.
     */
    static DvirPointProvider provideEventSyncProvider(Context context, DvirPointMediaDbHelper dvirPointMediaDbHelper) {
        return new DvirPointProvider(context, dvirPointMediaDbHelper);
    }

    /**
     * Requires the WorkOrderMediaDbHelper from provideGeoProvider.
     */
    static WorkOrderProvider provideWorkOrderProvider(Context context, WorkOrderMediaDbHelper workOrderMediaDbHelper) {
        return new WorkOrderProvider(context, workOrderMediaDbHelper);
    }

    /**
     * Two types named AccountPropertySync meet here. The return type is the imported app.sync
     * class, while syncApi is app.api.AccountPropertySync, written in full to keep them apart. Its
     * storage input comes from provideDatabaseHelper.
     */
    static AccountPropertySync provideAccountPropertySync(Context context, AccountStore accountStore, app.api.AccountPropertySync syncApi, AccountPropertyDao accountPropertyDao, HosAccountProperties hosAccountProperties, RequestMetricProvider metricProvider) {
        return new AccountPropertySync(context, accountStore, syncApi, accountPropertyDao, hosAccountProperties, metricProvider);
    }

    /**
     * Besides the common context, AccountStore, HosAccountProperties and metrics inputs, it also
     * needs a UserSessionManager and a DriverDailyUtil. AssetSync serves as the API and
     * AssetProvider as storage.
     */
    static AssetSyncAdapter provideAssetSyncAdapter(Context context,
                                                    UserSessionManager userSessionManager,
                                                    AccountStore accountStore, HosAccountProperties hosAccountProperties,
                                                    AssetSync assetSync, AssetProvider assetProvider,
                                                    DriverDailyUtil eldWriter, RequestMetricProvider metricProvider) {
        return new AssetSyncAdapter(context, userSessionManager, accountStore, hosAccountProperties, assetSync, assetProvider, eldWriter, metricProvider);
    }

    /**
     * Reads two stores: the DriverCalcDbHelper from provideSyncAdapterProvider and the
     * DriverHistoryDao that provideDriverHistorySync also takes.
     */
    static DriverCalcSyncAdapter provideDriverCalcSyncAdapter(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, DriverCalcSync driverCalcSyncApi, DriverCalcDbHelper dvirDbHelper, DriverHistoryDao driverHistoryDao, RequestMetricProvider metricProvider) {
        return new DriverCalcSyncAdapter(context, accountStore, hosAccountProperties, driverCalcSyncApi, dvirDbHelper, driverHistoryDao, metricProvider);
    }

    /**
     * Its DriverDailyDocumentProvider comes from provideUserProvider, which itself needs the
     * helper from provideAccountProvider.
     */
    static DriverDailyDocumentSyncAdapter provideDriverDailyDocumentSyncAdapter(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, DailyDocumentSync dailyDocumentSync, DriverDailyDocumentProvider driverDailyDocumentProvider, RequestMetricProvider metricProvider) {
        return new DriverDailyDocumentSyncAdapter(context, accountStore, hosAccountProperties, dailyDocumentSync, driverDailyDocumentProvider, metricProvider);
    }

    /**
     * driverDailySyncApi is app.api.DriverDailySync, not the app.sync class returned. With nine
     * inputs, it is one of the two sync methods, along with provideDvirSync, that take a
     * FailedResourceSyncDao.
     */
    static DriverDailySync provideDriverDailySync(Context context, UserSessionManager userSessionManager, AccountStore account, HosAccountProperties hosAccountProperties, app.api.DriverDailySync driverDailySyncApi, DriverDailyProvider driverDailyProvider, RequestMetricProvider metricProvider, DriverDailyUtil driverDailyUtil, FailedResourceSyncDao failedResourceSyncDao) {
        return new DriverDailySync(context, userSessionManager, account, hosAccountProperties, driverDailySyncApi, driverDailyProvider, metricProvider, driverDailyUtil, failedResourceSyncDao);
    }

    /**
     * driverHistorySyncApi is the app.api type with the same simple name as the returned class.
     */
    static DriverHistorySync provideDriverHistorySync(Context context, UserSessionManager userSessionManager, AccountStore account, HosAccountProperties hosAccountProperties, app.api.DriverHistorySync driverHistorySyncApi, DriverHistoryDao driverHistoryDao, RequestMetricProvider metricProvider) {
        return new DriverHistorySync(context, userSessionManager, account, hosAccountProperties, driverHistorySyncApi, driverHistoryDao, metricProvider);
    }

    /**
     * Shares DvirFormSync with provideDvirFormTemplateSync. This one writes through
     * NonTemplateDvirFormProvider; the other uses TemplateDvirFormProvider.
     */
    static DvirFormSyncAdapter provideDvirFormSyncAdapter(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, DvirFormSync dvirFormSyncApi, NonTemplateDvirFormProvider nonTemplateDvirFormProvider, RequestMetricProvider requestMetricProvider) {
        // NonTemplateDvirFormProvider is also an input of provideDvirSync, so both share it only
        // if given one instance.
        return new DvirFormSyncAdapter(context, accountStore, hosAccountProperties, dvirFormSyncApi, nonTemplateDvirFormProvider, requestMetricProvider);
    }

    /**
     * Its TemplateDvirFormProvider needs the DVIR chain through DvirAreaProvider, so those links
     * come first.
     */
    static DvirFormTemplateSync provideDvirFormTemplateSync(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, DvirFormSync dvirFormSyncApi, TemplateDvirFormProvider templateDvirFormProvider, RequestMetricProvider requestMetricProvider) {
        return new DvirFormTemplateSync(context, accountStore, hosAccountProperties, dvirFormSyncApi, templateDvirFormProvider, requestMetricProvider);
    }

    /**
     * Depends on the deepest objects here. One is DvirProvider, whose inputs cover every DVIR
     * helper and provider except TemplateDvirFormProvider; the other is
     * NonTemplateDvirFormProvider. dvirSyncApi is the app.api.DvirSync type, not the returned
     * class.
     */
    static DvirSync provideDvirSync(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, app.api.DvirSync dvirSyncApi, DvirProvider dvirProvider, NonTemplateDvirFormProvider nonTemplateDvirFormProvider, RequestMetricProvider requestMetricProvider, FailedResourceSyncDao failedResourceSyncDao) {
        return new DvirSync(context, accountStore, hosAccountProperties, dvirSyncApi, dvirProvider, nonTemplateDvirFormProvider, requestMetricProvider, failedResourceSyncDao);
    }

    /**
     * eldMalfunctionSyncApi is app.api.EldMalfunctionSync; the returned class is the imported
     * app.sync one.
     */
    static EldMalfunctionSync provideEldMalfunctionSync(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, app.api.EldMalfunctionSync eldMalfunctionSyncApi, EldMalfunctionDao eldMalfunctionDao, RequestMetricProvider requestMetricProvider) {
        return new EldMalfunctionSync(context, accountStore, hosAccountProperties, eldMalfunctionSyncApi, eldMalfunctionDao, requestMetricProvider);
    }

    /**
     * This method and the next four share one shape: Context, AccountStore, HosAccountProperties,
     * an API object, one storage object, then the RequestMetricProvider, passed to the constructor
     * in that order.
     */
    static JobSiteSync provideJobSiteSync(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, JobSiteApi jobSiteApi, JobSiteProvider jobSiteProvider, RequestMetricProvider requestMetricProvider) {
        return new JobSiteSync(context, accountStore, hosAccountProperties, jobSiteApi, jobSiteProvider, requestMetricProvider);
    }

    static TerminalSync provideTerminalSync(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, TerminalApi terminalApi, TerminalProvider terminalProvider, RequestMetricProvider requestMetricProvider) {
        return new TerminalSync(context, accountStore, hosAccountProperties, terminalApi, terminalProvider, requestMetricProvider);
    }

    static UserSync provideUserSync(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, UserApi userApi, UserProvider userProvider, RequestMetricProvider requestMetricProvider) {
        return new UserSync(context, accountStore, hosAccountProperties, userApi, userProvider, requestMetricProvider);
    }

    static UserPreferenceSyncer provideUserPreferenceSyncer(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, UserPreferenceApi userPreferenceApi, UserPreferenceProvider userPreferenceProvider, RequestMetricProvider requestMetricProvider) {
        return new UserPreferenceSyncer(context, accountStore, hosAccountProperties, userPreferenceApi, userPreferenceProvider, requestMetricProvider);
    }

    static VbusDataSync provideVbusDataSync(Context context, AccountStore accountStore, HosAccountProperties hosAccountProperties, VbusDataApi vbusDataApi, VbusDataProvider vbusDataProvider, RequestMetricProvider requestMetricProvider) {
        return new VbusDataSync(context, accountStore, hosAccountProperties, vbusDataApi, vbusDataProvider, requestMetricProvider);
    }

    /**
     * Ten inputs, the most in this class. It alone takes a VehicleBusHelper and a
     * UserPermissionChecker, and it shares the JobSiteProvider with provideJobSiteSync.
     */
    static WorkOrderSyncer provideWorkOrderSyncer(Context context, UserSessionManager userSessionManager, AccountStore accountStore, HosAccountProperties hosAccountProperties, VehicleBusHelper vehicleBusHelper, UserPermissionChecker userPermissionChecker, WorkOrderSync workOrderSyncApi, WorkOrderProvider workOrderProvider, JobSiteProvider jobSiteProvider, RequestMetricProvider requestMetricProvider) {
        return new WorkOrderSyncer(context, userSessionManager, accountStore, hosAccountProperties, vehicleBusHelper, userPermissionChecker, workOrderSyncApi, workOrderProvider, jobSiteProvider, requestMetricProvider);
    }
}
