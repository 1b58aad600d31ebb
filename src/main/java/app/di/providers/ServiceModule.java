/*
 * Builds the networking stack, the endpoint-bound sync API clients, a configured Gson, and the
 * vbus service objects with the handler thread they run on. Most API providers follow one pattern:
 * read an endpoint path from a string resource through Context.getString, then pass it with the
 * shared ApiClient and Gson to the client's constructor. The ApiClient wraps the OkHttpClient from
 * provideHttpClient. That client's interceptors come from provideDeviceInterceptor,
 * provideUserInterceptor and provideAccountAuthenticator, looked up in a map keyed by interceptor
 * class. createVbusThread must run before createHandler, because the Handler needs the looper of a
 * started thread.
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import app.bluetooth.ConnectionFactory;
import app.driverhistory.EventFactory;
import ble.gatt.ReaderFactory;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.services.service_vbus.VbusComponentFactory;
import com.solnonia.vtlib.services.service_vbus.VbusServiceFactory;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;

import android.accounts.AccountManager;
import app.StringRes;
import app.api.AccountDetailsSync;
import app.api.AccountPropertySync;
import app.api.AssetStatusSync;
import app.api.AssetSync;
import app.api.DailyDocumentSync;
import app.api.DriverCalcSync;
import app.api.DriverDailySync;
import app.api.DriverHistorySync;
import app.api.DriverStatusSync;
import app.api.DvirFormHistorySync;
import app.api.DvirFormSync;
import app.api.DvirSync;
import app.api.EldMalfunctionSync;
import app.api.FmcsaClient;
import app.api.JobSiteApi;
import app.api.MessagingTokenApi;
import app.api.TerminalApi;
import app.api.MyUserApi;
import app.api.UserPreferenceApi;
import app.api.UserApi;
import app.api.VbusDataApi;
import app.api.WorkOrderSync;
import app.api.adapter.AccountDetailsAdapter;
import app.api.adapter.AssetAdapter;
import app.api.adapter.AssetStatusAdapter;
import app.api.adapter.CarrierInformationAdapter;
import app.api.adapter.DriverDailyAdapter;
import app.api.adapter.DriverDailyDocumentAdapter;
import app.api.adapter.DriverHistoryAdapter;
import app.api.adapter.DvirAreaAdapter;
import app.api.adapter.DvirFormParser;
import app.api.adapter.DvirParser;
import app.api.adapter.DvirPointParser;
import app.api.adapter.EldMalfunctionParser;
import app.api.adapter.JobSiteParser;
import app.api.adapter.MediaFileManager;
import app.api.adapter.ServerExceptionParser;
import app.api.adapter.UserPermissionParser;
import app.api.adapter.UserPreferenceAdapter;
import app.api.adapter.VbusDataParser;
import app.api.adapter.WorkOrderAdapter;
import app.network.ApiClient;
import app.network.CookieSyncInterceptor;
import app.network.DataUsageInterceptor;
import app.network.TokenRefreshInterceptor;
import app.gson.adapter.DateTimeAdapter;
import app.gson.adapter.DateTimeZoneAdapter;
import app.gson.adapter.DriverCalcAdapter;
import app.gson.adapter.DurationAdapter;
import app.gson.adapter.GeometryAdapter;
import app.gson.adapter.LocalDateAdapter;
import app.gson.adapter.LocalTimeAdapter;
import app.gson.adapter.UserPermissionSetAdapter;
import app.sync.AssetSyncAdapter;
import app.sync.DvirFormTemplateSync;
import app.sync.JobSiteSync;
import app.sync.TerminalSync;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solnonia.hos.model.impl.UserPermission;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.IDriverCalc;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.DriverStatusProvider;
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
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.NetworkUtil;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ConnectionSpec;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Keeps no state of its own. Each method's result depends only on its arguments, and most methods
 * construct a new instance per call.
 */
public abstract class ServiceModule {
   /**
    * HandlerThread.getLooper waits until a started thread has created its looper, but returns null
    * if the thread is not alive. The thread must therefore already be started, as createVbusThread
    * guarantees.
    */
   static Handler createHandler(HandlerThread thread) {
      return new Handler(thread.getLooper());
   }

   /**
    * Each call yields a separate thread named VbusServiceThread. The caller owns it, and this
    * module never quits it.
    */
   static HandlerThread createVbusThread() {
      // priority 10 is Process.THREAD_PRIORITY_BACKGROUND
      HandlerThread thread = new HandlerThread("VbusServiceThread", 10);
      // The thread is started before it is returned, so createHandler can get its looper straight
      // away.
      thread.start();
      return thread;
   }

   /**
    * Passes the IUserSession on to the reader factory. Within this module, getUserSession is the
    * method that yields that type, taken from the background session.
    */
   static ReaderFactory createReaderFactory(Context context, VtDevicePreferences devicePreferences, IUserSession session) {
      return new ReaderFactory(context, devicePreferences, session);
   }

   /**
    * Takes a ReaderFactory, the type createReaderFactory builds, together with the session, device
    * preferences and EventFactory types the other vbus providers here also receive.
    */
   static ConnectionFactory createConnectionFactory(IUserSession session, DeviceManagerConnectionDbHelper connectionDbHelper, VtDevicePreferences devicePreferences, ReaderFactory readerFactory, EldMalfunctionDao malfunctionDao, EventFactory eventFactory) {
      return new ConnectionFactory(session, connectionDbHelper, devicePreferences, readerFactory, malfunctionDao, eventFactory);
   }

   /**
    * The ten collaborators pass straight through in the order received. No session is involved,
    * unlike the connection factory and the service factory.
    */
   static VbusComponentFactory createVbusService(AssetProvider assetProvider, DeviceManagerConnectionDbHelper connectionDbHelper, VtDevicePreferences devicePreferences, EldMalfunctionDao malfunctionDao, EquipmentUtil assetUtil, EventFactory eventFactory, IntegrationPointsPublisher publisher, SyncRequestManager syncRequestManager, UserPermissionChecker permissionChecker, VbusDataProvider vbusDataProvider) {
      return new VbusComponentFactory(assetProvider, connectionDbHelper, devicePreferences, malfunctionDao, assetUtil, eventFactory, publisher, syncRequestManager, permissionChecker, vbusDataProvider);
   }

   /**
    * The Handler, ConnectionFactory and VbusComponentFactory parameters match the types built by
    * createHandler, createConnectionFactory and createVbusService. This is where the three strands
    * join, so the thread must exist before this object is built.
    */
   static VbusServiceFactory createVbusServiceLoop(Context context, VtDevicePreferences devicePreferences, Handler handler, SharedPreferences sharedPreferences, IUserSession session, ConnectionFactory connectionFactory, VbusComponentFactory componentFactory) {
      return new VbusServiceFactory(context, devicePreferences, handler, sharedPreferences, session, connectionFactory, componentFactory);
   }

   /**
    * Uses the background session, whereas DialogFactoryModule and EventBusModule take the
    * foreground one. requireBackgroundSession runs on every invocation, so the result reflects the
    * manager's state at that moment.
    */
   static IUserSession getUserSession(UserSessionManager sessionManager) {
      return sessionManager.requireBackgroundSession();
   }

   /**
    * The endpoint path lives in a string resource. Changing an endpoint means editing that
    * resource, not this code.
    */
   static AccountDetailsSync provideAccountDetailsApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_account_details);
      return new AccountDetailsSync(endpoint, apiClient, gson);
   }

   /**
    * AccountPropertySync is also a parameter of AuthActivityModule.createAuthenticationActivity,
    * so this client reaches the authenticator presenter as well.
    */
   static AccountPropertySync provideAccountPropertiesApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_account_properties);
      return new AccountPropertySync(endpoint, apiClient, gson);
   }

   /**
    * provideHttpClient looks this interceptor up by the TokenRefreshInterceptor class key, so it
    * must be bound under that key. The account type string comes from a resource, like the
    * endpoints.
    */
   static Interceptor provideAccountAuthenticator(Context context, AccountStore accountStore, ServerExceptionParser exceptionParser) {
      String accountType = context.getString(StringRes.account_type);
      return (Interceptor)(new TokenRefreshInterceptor(accountType, accountStore, exceptionParser));
   }

   static AssetStatusSync provideAssetStatusApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_asset_status);
      return new AssetStatusSync(endpoint, apiClient, gson);
   }

   /**
    * Besides the usual trio, AssetSync receives the DVIR form provider and the form template sync.
    */
   static AssetSync provideAssetsApi(Context context, ApiClient apiClient, Gson gson, DvirFormProvider dvirFormProvider, DvirFormTemplateSync dvirFormTemplateSync) {
      String endpoint = context.getString(StringRes.api_assets);
      return new AssetSync(endpoint, apiClient, gson, dvirFormProvider, dvirFormTemplateSync);
   }

   /**
    * No endpoint is read here; FmcsaClient gets the Context itself. Its constructor order is
    * context, gson, apiClient, which differs from this method's parameter order.
    */
   static FmcsaClient provideAuthApi(Context context, ApiClient apiClient, Gson gson) {
      return new FmcsaClient(context, gson, apiClient);
   }

   /**
    * Takes no inputs. Its result is the type consumed by both provideAccountAuthenticator and
    * provideApiClient.
    */
   static ServerExceptionParser provideAuthStore() {
      return new ServerExceptionParser();
   }

   /**
    * The parameter named dvirPointProvider is a DailyDocumentMediaDbHelper. It goes to
    * DailyDocumentSync together with the media file manager.
    */
   static DailyDocumentSync provideDriverDailyDocumentsApi(Context context, ApiClient apiClient, Gson gson, DailyDocumentMediaDbHelper dvirPointProvider, MediaFileManager mediaFileManager) {
      String endpoint = context.getString(StringRes.api_driver_daily_documents);
      return new DailyDocumentSync(endpoint, apiClient, gson, dvirPointProvider, mediaFileManager);
   }

   /**
    * DriverCalcSync also takes the session manager, the driver history DAO and
    * DriverHistorySync. Its graph therefore cannot be built unless all three can be
    * provided.
    */
   static DriverCalcSync provideDriverCalcApi(Context context, ApiClient apiClient, Gson gson, UserSessionManager userSessionManager, DriverHistoryDao driverHistoryDao, app.sync.DriverHistorySync driverHistorySyncAdapter) {
      // The history sync handed on here is app.sync.DriverHistorySync. That is a different class
      // from the app.api DriverHistorySync that provideDriverHistoryApi builds.
      String endpoint = context.getString(StringRes.api_driver_calc);
      return new DriverCalcSync(endpoint, apiClient, gson, userSessionManager, driverHistoryDao, driverHistorySyncAdapter);
   }

   static DriverHistorySync provideDriverHistoryApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_driver_history);
      return new DriverHistorySync(endpoint, apiClient, gson);
   }

   /**
    * Its result is the DriverStatusSync type that provideDriverStatusSender consumes.
    */
   static DriverStatusSync provideDriverStatusApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_driver_status);
      return new DriverStatusSync(endpoint, apiClient, gson);
   }

   /**
    * Both this method and provideDvirFormApiInstance read api_dvir_form, so the form history
    * client and the form sync client share one endpoint path.
    */
   static DvirFormHistorySync provideDvirFormApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_dvir_form);
      return new DvirFormHistorySync(endpoint, apiClient, gson);
   }

   /**
    * Adds the form provider, the point media helper and the media file manager to the shared
    * endpoint.
    */
   static DvirFormSync provideDvirFormApiInstance(Context context, ApiClient apiClient, Gson gson, DvirFormProvider dvirFormProvider, DvirPointMediaDbHelper dvirPointMediaDbHelper, MediaFileManager mediaFileManager) {
      String endpoint = context.getString(StringRes.api_dvir_form);
      return new DvirFormSync(endpoint, apiClient, gson, dvirFormProvider, dvirPointMediaDbHelper, mediaFileManager);
   }

   /**
    * DvirSync and DriverDailySync are the two clients here that receive both the Context and a
    * FailedResourceSyncDao, and the Context goes first in each.
    */
   static DvirSync provideDvirApi(Context context, ApiClient apiClient, Gson gson, DvirAreaMediaDbHelper dvirAreaMediaDbHelper, MediaFileManager mediaFileManager, FailedResourceSyncDao failedResourceSyncDao) {
      String endpoint = context.getString(StringRes.api_dvir);
      return new DvirSync(context, endpoint, apiClient, gson, dvirAreaMediaDbHelper, mediaFileManager, failedResourceSyncDao);
   }

   static DriverDailySync provideDriverDailyApi(Context context, ApiClient apiClient, Gson gson, FailedResourceSyncDao failedResourceSyncDao) {
      String endpoint = context.getString(StringRes.api_driver_daily);
      return new DriverDailySync(context, endpoint, apiClient, gson, failedResourceSyncDao);
   }

   static MessagingTokenApi provideGcmRegistrationApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_google_cloud_messaging_registration);
      return new MessagingTokenApi(endpoint, apiClient, gson);
   }

   static TerminalApi provideTerminalsApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_terminals);
      return new TerminalApi(endpoint, apiClient, gson);
   }

   /**
    * JobSiteApi gets only the trio. WorkOrderSync, by contrast, also needs a JobSiteSync and a
    * JobSiteProvider.
    */
   static JobSiteApi provideJobsitesApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_jobsites);
      return new JobSiteApi(endpoint, apiClient, gson);
   }

   /**
    * UserPreferenceApi takes the Context ahead of the endpoint, and shares the asset provider and
    * asset sync adapter inputs with EldMalfunctionSync.
    */
   static UserPreferenceApi provideUserPreferenceApi(Context context, ApiClient apiClient, Gson gson, AssetProvider assetProvider, AssetSyncAdapter assetSyncAdapter) {
      String endpoint = context.getString(StringRes.api_user_preference);
      return new UserPreferenceApi(context, endpoint, apiClient, gson, assetProvider, assetSyncAdapter);
   }

   static MyUserApi provideMyUserApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_my_user);
      return new MyUserApi(endpoint, apiClient, gson);
   }

   /**
    * Reads two endpoint paths, users and then user permissions, and passes them as UserApi's first
    * and second arguments. The TerminalSync parameter is named userSyncAdapter.
    */
   static UserApi provideUsersApi(Context context, AccountStore accountStore, ApiClient apiClient, TerminalProvider terminalProvider, TerminalSync userSyncAdapter, Gson gson) {
      return new UserApi(context.getString(StringRes.api_users), context.getString(StringRes.api_users_permissions), accountStore, apiClient, terminalProvider, userSyncAdapter, gson);
   }

   static VbusDataApi provideVbusApi(Context context, ApiClient apiClient, Gson gson) {
      String endpoint = context.getString(StringRes.api_vbus);
      return new VbusDataApi(endpoint, apiClient, gson);
   }

   static WorkOrderSync provideWorkordersApi(Context context, ApiClient apiClient, Gson gson, JobSiteSync jobSiteSync, JobSiteProvider jobSiteProvider, WorkOrderMediaDbHelper workOrderMediaDbHelper, MediaFileManager mediaFileManager) {
      String endpoint = context.getString(StringRes.api_workorders);
      // WorkOrderSync receives the job site provider before the job site sync, the reverse of this
      // method's parameter order. Keep that in mind when editing either signature.
      return new WorkOrderSync(endpoint, apiClient, gson, jobSiteProvider, jobSiteSync, workOrderMediaDbHelper, mediaFileManager);
   }

   static EldMalfunctionSync provideMalfunctionApi(Context context, ApiClient apiClient, Gson gson, AssetProvider assetProvider, AssetSyncAdapter assetSyncAdapter) {
      String endpoint = context.getString(StringRes.api_eld_malfunction);
      return new EldMalfunctionSync(endpoint, apiClient, gson, assetProvider, assetSyncAdapter);
   }

   /**
    * Reads no endpoint. It consumes the DriverStatusSync from provideDriverStatusApi plus the
    * stores and publisher it passes through.
    */
   static DriverStatusSender provideDriverStatusSender(Context context, HosAccountProperties accountProperties, DriverStatusSync driverStatusSync, VtDevicePreferences devicePreferences, AssetProvider assetProvider, NetworkUtil networkUtil, DriverStatusProvider driverStatusProvider, UserProvider userProvider, IntegrationPointsPublisher integrationPointsPublisher) {
      return new DriverStatusSender(context, accountProperties, driverStatusSync, devicePreferences, assetProvider, networkUtil, driverStatusProvider, userProvider, integrationPointsPublisher);
   }

   /**
    * Combines the OkHttpClient from provideHttpClient with the AccountManager, device preferences
    * and the ServerExceptionParser from provideAuthStore.
    */
   static ApiClient provideApiClient(Context context, OkHttpClient httpClient, AccountManager accountManager, VtDevicePreferences devicePreferences, ServerExceptionParser exceptionParser) {
      return new ApiClient(context, httpClient, accountManager, devicePreferences, exceptionParser);
   }

   /**
    * The map must hold an entry for each of the three interceptor classes looked up below. Entries
    * under any other key are ignored.
    */
   static OkHttpClient provideHttpClient(Map<Class<?>, Interceptor> interceptors) {
      List connectionSpecs = Arrays.asList(new ConnectionSpec[]{ConnectionSpec.CLEARTEXT, ConnectionSpec.MODERN_TLS});
      // A fresh builder means each call produces a separate client with its own connection pool
      // and dispatcher.
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      // The three durations are 30 s, 40 s and 40 s, passed to connectTimeout, readTimeout and
      // writeTimeout in that order.
      builder.connectTimeout(30L, TimeUnit.SECONDS);
      builder.readTimeout(40L, TimeUnit.SECONDS);
      builder.writeTimeout(40L, TimeUnit.SECONDS);
      // Replaces the builder's default spec list rather than adding to it.
      builder.connectionSpecs(connectionSpecs);
      // Interceptors are added in a fixed order: data usage, cookie sync, token refresh
      builder.addInterceptor((Interceptor)interceptors.get(DataUsageInterceptor.class));
      // Application interceptors run in insertion order on the request and in reverse on the
      // response. Token refresh is therefore innermost: it sees the request last and the response
      // first.
      builder.addInterceptor((Interceptor)interceptors.get(CookieSyncInterceptor.class));
      builder.addInterceptor((Interceptor)interceptors.get(TokenRefreshInterceptor.class));
      // The built client is immutable; changing its settings requires a new builder.
      return builder.build();
   }

   /**
    * provideHttpClient finds this interceptor only under the DataUsageInterceptor class key.
    */
   static Interceptor provideDeviceInterceptor(RequestDataMetricProvider requestDataMetricProvider, VtDevicePreferences devicePreferences) {
      return (Interceptor)(new DataUsageInterceptor(requestDataMetricProvider, devicePreferences));
   }

   /**
    * Must be bound under the CookieSyncInterceptor class key to be picked up by provideHttpClient.
    */
   static Interceptor provideUserInterceptor(AccountStore accountStore) {
      return (Interceptor)(new CookieSyncInterceptor(accountStore));
   }

   /**
    * Every parameter feeds at least one adapter, so the Gson instance cannot be built without all
    * seventeen. The API clients above share the resulting Gson.
    */
   static Gson provideGson(Context context, AssetProvider assetProvider, DriverDailyProvider driverDailyProvider, DailyDocumentMediaDbHelper dvirPointProvider, DriverHistoryDao driverHistoryDao, DvirAreaProvider dvirAreaProvider, DvirFormProvider dvirFormProvider, DvirFormMediaDbHelper dvirFormMediaDbHelper, DvirPointMediaDbHelper dvirPointMediaDbHelper, DvirAreaMediaDbHelper dvirAreaMediaDbHelper, DvirManager dvirManager, JobSiteProvider jobSiteProvider, TerminalProvider terminalProvider, UserProvider userProvider, WorkOrderProvider workOrderProvider, WorkOrderMediaDbHelper workOrderMediaDbHelper, MediaFileManager mediaFileManager) {
      GsonBuilder builder = new GsonBuilder();
      // Each registerTypeAdapter call matches one exact type, not its subtypes. For example, the
      // IDriverCalc adapter is chosen for values typed as IDriverCalc but not for a type declared
      // as a concrete implementation of it.
      builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter());
      builder.registerTypeAdapter(DateTimeZone.class, new DateTimeZoneAdapter());
      builder.registerTypeAdapter(Duration.class, new DurationAdapter());
      builder.registerTypeAdapter(LocalDate.class, new LocalDateAdapter());
      builder.registerTypeAdapter(LocalTime.class, new LocalTimeAdapter());
      builder.registerTypeAdapter(com.vividsolutions.jts.geom.Geometry.class, new GeometryAdapter());
      // The only plain type adapter that needs a collaborator, the driver history DAO.
      builder.registerTypeAdapter(IDriverCalc.class, new DriverCalcAdapter(driverHistoryDao));
      builder.registerTypeAdapter(UserPermission.class, new UserPermissionSetAdapter());
      // When two registrations can handle the same type, Gson consults the one registered later
      // first. Reordering these lines can therefore change which adapter handles a type.
      builder.registerTypeAdapterFactory(new AccountDetailsAdapter());
      builder.registerTypeAdapterFactory(new AssetAdapter(dvirFormProvider, terminalProvider));
      builder.registerTypeAdapterFactory(new AssetStatusAdapter(assetProvider));
      builder.registerTypeAdapterFactory(new CarrierInformationAdapter());
      builder.registerTypeAdapterFactory(new DriverDailyAdapter(assetProvider, userProvider));
      builder.registerTypeAdapterFactory(new DriverDailyDocumentAdapter(driverDailyProvider, dvirPointProvider, assetProvider, mediaFileManager));
      builder.registerTypeAdapterFactory(new DriverHistoryAdapter(assetProvider));
      builder.registerTypeAdapterFactory(new EldMalfunctionParser(assetProvider));
      builder.registerTypeAdapterFactory(new DvirParser(dvirManager, dvirFormProvider, dvirAreaMediaDbHelper, mediaFileManager));
      builder.registerTypeAdapterFactory(new DvirFormParser(assetProvider, dvirFormMediaDbHelper, mediaFileManager));
      builder.registerTypeAdapterFactory(new DvirAreaAdapter(dvirFormProvider));
      builder.registerTypeAdapterFactory(new DvirPointParser(dvirAreaProvider, dvirPointMediaDbHelper, mediaFileManager));
      builder.registerTypeAdapterFactory(new JobSiteParser());
      builder.registerTypeAdapterFactory(new UserPermissionParser());
      // UserPreferenceAdapter is the only registration that receives the Context.
      builder.registerTypeAdapterFactory(new UserPreferenceAdapter(context, assetProvider));
      builder.registerTypeAdapterFactory(new VbusDataParser(assetProvider, driverHistoryDao));
      builder.registerTypeAdapterFactory(new WorkOrderAdapter(jobSiteProvider, workOrderProvider, workOrderMediaDbHelper, mediaFileManager));
      // The exclusion strategies are added after all adapters. SerializeExclusionStrategy goes
      // through addSerializationExclusionStrategy, DeserializeExclusionStrategy through the other.
      builder.addSerializationExclusionStrategy(new SerializeExclusionStrategy());
      builder.addDeserializationExclusionStrategy(new DeserializeExclusionStrategy());
      // The returned Gson is immutable and can be shared across threads. Later changes to the
      // builder do not affect it.
      return builder.create();
   }
}
