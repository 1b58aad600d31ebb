/*
 * Collects the network-layer provide methods. Each is a package-private static that passes its
 * arguments unchanged and in the same order to the matching ServiceModule method and returns its
 * result. Nothing here builds or caches anything, so ServiceModule owns the real construction, and
 * the abstract class has no instances. Many API bindings share a Context, ApiClient and Gson trio,
 * and a few also take database helpers, a MediaFileManager or a FailedResourceSyncDao.
 */
package app.di.providers;

import android.accounts.AccountManager;
import android.content.Context;

import app.api.AccountDetailsSync;
import app.api.AssetStatusSync;
import app.api.AssetSync;
import app.api.DailyDocumentSync;
import app.api.DriverCalcSync;
import app.api.DriverDailySync;
import app.api.DriverHistorySync;
import app.api.DriverStatusSync;
import app.api.DvirSync;
import app.api.TerminalApi;
import app.api.MyUserApi;
import app.api.adapter.MediaFileManager;
import app.api.adapter.ServerExceptionParser;
import app.network.ApiClient;
import app.sync.DvirFormTemplateSync;

import com.google.gson.Gson;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;
import com.solnonia.vtlib.util.DvirManager;

import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * The network bindings: their provide methods live in ServiceModule.
 */
public abstract class ApiModule {

    /**
     * One of three methods here that return an Interceptor. It takes the AccountStore and the same
     * ServerExceptionParser type that provideApiClient takes.
     */
    static Interceptor provideAccountAuthenticator(Context context, AccountStore accountStore, ServerExceptionParser exceptionParser) {
        return ServiceModule.provideAccountAuthenticator(context, accountStore, exceptionParser);
    }

    static AccountDetailsSync provideAccountDetailsApi(Context context, ApiClient apiClient, Gson gson) {
        return ServiceModule.provideAccountDetailsApi(context, apiClient, gson);
    }

    /**
     * Most API methods below take the ApiClient built here. It needs an OkHttpClient in turn,
     * which provideHttpClient builds from the interceptor map.
     */
    static ApiClient provideApiClient(Context context, OkHttpClient httpClient, AccountManager accountManager, VtDevicePreferences devicePreferences, ServerExceptionParser exceptionParser) {
        return ServiceModule.provideApiClient(context, httpClient, accountManager, devicePreferences, exceptionParser);
    }

    static AssetStatusSync provideAssetStatusApi(Context context, ApiClient apiClient, Gson gson) {
        return ServiceModule.provideAssetStatusApi(context, apiClient, gson);
    }

    /**
     * Besides the usual trio it needs a DvirFormProvider and an app.sync.DvirFormTemplateSync; it
     * is the only binding here that takes the template sync.
     */
    static AssetSync provideAssetsApi(Context context, ApiClient apiClient, Gson gson, DvirFormProvider dvirFormProvider, DvirFormTemplateSync dvirFormTemplateSync) {
        return ServiceModule.provideAssetsApi(context, apiClient, gson, dvirFormProvider, dvirFormTemplateSync);
    }

    /**
     * Takes no Context or ApiClient; it is built only from the request data metric store and the
     * device preferences.
     */
    static Interceptor provideDeviceInterceptor(RequestDataMetricProvider requestDataMetricProvider, VtDevicePreferences devicePreferences) {
        return ServiceModule.provideDeviceInterceptor(requestDataMetricProvider, devicePreferences);
    }

    /**
     * The last parameter is written fully qualified as app.sync.DriverHistorySync because the
     * simple name DriverHistorySync already refers to the imported app.api type returned by
     * provideDriverHistoryApi.
     */
    static DriverCalcSync provideDriverCalcApi(Context context, ApiClient apiClient, Gson gson, UserSessionManager userSessionManager, DriverHistoryDao driverHistoryDao, app.sync.DriverHistorySync driverHistorySync) {
        return ServiceModule.provideDriverCalcApi(context, apiClient, gson, userSessionManager, driverHistoryDao, driverHistorySync);
    }

    /**
     * Adds a FailedResourceSyncDao to the trio, as provideDvirApi also does.
     */
    static DriverDailySync provideDriverDailyApi(Context context, ApiClient apiClient, Gson gson, FailedResourceSyncDao failedResourceSyncDao) {
        return ServiceModule.provideDriverDailyApi(context, apiClient, gson, failedResourceSyncDao);
    }

    /**
     * The parameter named dvirPointProvider has type DailyDocumentMediaDbHelper. It is forwarded,
     * together with the MediaFileManager, in the same position to ServiceModule.
     */
    static DailyDocumentSync provideDriverDailyDocumentsApi(Context context, ApiClient apiClient, Gson gson, DailyDocumentMediaDbHelper dvirPointProvider, MediaFileManager mediaFileManager) {
        return ServiceModule.provideDriverDailyDocumentsApi(context, apiClient, gson, dvirPointProvider, mediaFileManager);
    }

    static DriverHistorySync provideDriverHistoryApi(Context context, ApiClient apiClient, Gson gson) {
        return ServiceModule.provideDriverHistoryApi(context, apiClient, gson);
    }

    static DriverStatusSync provideDriverStatusApi(Context context, ApiClient apiClient, Gson gson) {
        return ServiceModule.provideDriverStatusApi(context, apiClient, gson);
    }

    static DvirSync provideDvirApi(Context context, ApiClient apiClient, Gson gson, DvirAreaMediaDbHelper dvirAreaMediaDbHelper, MediaFileManager mediaFileManager, FailedResourceSyncDao failedResourceSyncDao) {
        return ServiceModule.provideDvirApi(context, apiClient, gson, dvirAreaMediaDbHelper, mediaFileManager, failedResourceSyncDao);
    }

    /**
     * Gson here is built from seventeen inputs, among them a DvirManager and a MediaFileManager,
     * with the DailyDocumentMediaDbHelper again named dvirPointProvider. Most API methods in this
     * class take the resulting Gson.
     */
    static Gson provideGson(Context context, AssetProvider assetProvider, DriverDailyProvider driverDailyProvider, DailyDocumentMediaDbHelper dvirPointProvider, DriverHistoryDao driverHistoryDao, DvirAreaProvider dvirAreaProvider, DvirFormProvider dvirFormProvider, DvirFormMediaDbHelper dvirFormMediaDbHelper, DvirPointMediaDbHelper dvirPointMediaDbHelper, DvirAreaMediaDbHelper dvirAreaMediaDbHelper, DvirManager dvirManager, JobSiteProvider jobSiteProvider, TerminalProvider terminalProvider, UserProvider userProvider, WorkOrderProvider workOrderProvider, WorkOrderMediaDbHelper workOrderMediaDbHelper, MediaFileManager mediaFileManager) {
        return ServiceModule.provideGson(context, assetProvider, driverDailyProvider, dvirPointProvider, driverHistoryDao, dvirAreaProvider, dvirFormProvider, dvirFormMediaDbHelper, dvirPointMediaDbHelper, dvirAreaMediaDbHelper, dvirManager, jobSiteProvider, terminalProvider, userProvider, workOrderProvider, workOrderMediaDbHelper, mediaFileManager);
    }

    /**
     * Interceptors arrive as a map keyed by Class, so the map can hold at most one interceptor per
     * Class key.
     */
    static OkHttpClient provideHttpClient(Map<Class<?>, Interceptor> interceptors) {
        return ServiceModule.provideHttpClient(interceptors);
    }

    /**
     * Takes the same Context, ApiClient and Gson trio as provideAccountDetailsApi; only the
     * returned API type differs.
     */
    static MyUserApi provideMyUserApi(Context context, ApiClient apiClient, Gson gson) {
        return ServiceModule.provideMyUserApi(context, apiClient, gson);
    }

    static TerminalApi provideTerminalsApi(Context context, ApiClient apiClient, Gson gson) {
        return ServiceModule.provideTerminalsApi(context, apiClient, gson);
    }

    /**
     * Needs only the AccountStore, unlike provideAccountAuthenticator, which also takes a Context
     * and the exception parser.
     */
    static Interceptor provideUserInterceptor(AccountStore accountStore) {
        return ServiceModule.provideUserInterceptor(accountStore);
    }
}
