/*
 * Builds the app's dependency graph from one VtApplication. initialize wires every provider in
 * dependency order, the many accessor methods hand out instances from those providers, and the
 * inject methods push providers or instances into Android classes the framework creates. Cycles
 * among EquipmentUtil, DriverDailyUtil, HosAccountProperties, DvirManager and UserSessionManager
 * are closed with DelegateFactory placeholders that initialize fills in before it returns. Screens
 * and services get short-lived inner components that add a few objects tied to one fragment,
 * dialog or service and read everything else from the enclosing instance. A component has to be
 * made through builder(), then setApplication, then build.
 */
package app.di.component;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkerFactory;

import app.api.AccountDetailsSync;
import app.api.AssetStatusSync;
import app.api.AssetSync;
import app.api.DailyDocumentSync;
import app.api.DriverCalcSync;
import app.api.DriverStatusSync;
import app.api.DvirFormHistorySync;
import app.api.DvirFormSync;
import app.api.FmcsaClient;
import app.api.JobSiteApi;
import app.api.MessagingTokenApi;
import app.api.TerminalApi;
import app.api.UserApi;
import app.api.MyUserApi;
import app.api.UserPreferenceApi;
import app.api.VbusDataApi;
import app.api.WorkOrderSync;
import app.api.adapter.MediaFileManager;
import app.api.adapter.ServerExceptionParser;
import app.belrovan.pdf.PdfImageUtil;
import app.bluetooth.ConnectionFactory;
import app.di.providers.*;
import app.driverhistory.EventFactory;
import app.geo.StateLocator;
import app.hos.receivers.HosAlgUpdateManagerFactory;
import app.hos.receivers.ReceiverFactory;
import app.hos.receivers.UserSessionFactory;
import app.network.ApiClient;
import app.network.CookieSyncInterceptor;
import app.network.DataUsageInterceptor;
import app.network.TokenRefreshInterceptor;
import app.rx.SchedulerProvider;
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

import ble.gatt.ReaderFactory;

import com.google.gson.Gson;
import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog;
import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialogMembersInjector;
import com.solnonia.drivertraq.dialogs.DriverLogFormDialog;
import com.solnonia.drivertraq.dialogs.DriverLogFormViewModel;
import com.solnonia.drivertraq.dialogs.a.CountryCycleSelectorDialogFragment;
import com.solnonia.drivertraq.dialogs.a.CountryCycleSelectorFragmentInjector;
import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusDialog_MembersInjector;
import com.solnonia.drivertraq.dialogs.startbreak.DutyStatusChangeDialog_MembersInjector;
import com.solnonia.drivertraq.dvir.DvirHistoryFragment;
import com.solnonia.drivertraq.dvir.DvirHistoryInjector;
import com.solnonia.drivertraq.equipment.manage.EquipmentFragment;
import com.solnonia.drivertraq.equipment.manage.EquipmentPresenterInjector;
import com.solnonia.fmcsa.transfer.FmcsaTransferFragment;
import com.solnonia.fmcsa.transfer.TransferFragmentInjector;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog_MembersInjector;
import com.solnonia.hos_integration.receivers.VtBroadcastReceiver;
import com.solnonia.hos_integration.receivers.VtBroadcastReceiver_MembersInjector;
import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.hvat.main_activity.SplashFragment_MembersInjector;
import com.solnonia.hvat.main_activity.SplashScreenFragment;
import com.solnonia.hvat.workorder.WorkOrderTimeTracker;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.app.VtApplicationMembersInjector;
import com.solnonia.vtlib.authentication.AuthenticatorFragment;
import com.solnonia.vtlib.authentication.LoginFragmentMembersInjector;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.authentication.authenticator.AppAccountAuthenticator;
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiver;
import com.solnonia.vtlib.broadcast_receiver.AccountRemovedReceiverMembersInjector;
import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.fcm.FcmService;
import com.solnonia.vtlib.model.IUserSession;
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
import com.solnonia.vtlib.services.ServiceManager;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.services.VtServiceInjector;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.services.service_vbus.VbusComponentFactory;
import com.solnonia.vtlib.services.service_vbus.VbusService;
import com.solnonia.vtlib.services.service_vbus.VbusServiceMembersInjector;
import com.solnonia.vtlib.sync.syncadapter.AccountSyncAdapter;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.sync.syncadapter.SyncTaskMembersInjector;
import com.solnonia.vtlib.util.AssetStatusRepository;
import com.solnonia.vtlib.util.ConnectedDurationCalculator;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.LocationChecker;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VbusStateHandler;
import com.solnonia.vtlib.util.VehicleBusHelper;
import com.solnonia.vtlib.work.workers.AppWorkerFactory;
import com.solnonia.vtlib.work.workers.WorkerCreator;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import hos.rules.exemptions.TimeService;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * The application component, in the form Dagger generates. Bindings kept once per application
 * are wrapped in DoubleCheck; the rest are built on each request. The dagger-android
 * subcomponents and the child injectors are inner classes that reach these providers.
 */
public final class DaggerAppComponent implements AppComponent {

  /**
   * Always yields the VtApplication passed to the builder, through InstanceFactory, so every
   * factory below that takes a Context receives that application object and never an activity.
   */
  private Provider<Context> contextProvider;
  private Provider<SharedPreferences> sharedPreferencesProvider;
  private Provider<VtDevicePreferences> devicePreferencesProvider;
  /**
   * Not wrapped in DoubleCheck, and neither are the other system-service providers in this group
   * (connectivity, Wi-Fi, content resolver, resources, notifications, location), so each get goes
   * back to its factory instead of returning a stored instance.
   */
  private Provider<AccountManager> accountManagerProvider;
  private Provider<ConnectivityManager> connectivityManagerProvider;
  private Provider<WifiManager> wifiManagerProvider;
  private Provider<NetworkUtil> networkUtilProvider;
  private Provider<AccountStore> accountStoreProvider;
  private Provider<SyncRequestManager> syncRequestManagerProvider;
  private Provider<ContentResolver> contentResolverProvider;
  private Provider<Resources> resourcesProvider;
  private Provider<NotificationManager> notificationManagerProvider;
  private Provider<LocationManager> locationManagerProvider;

  /**
   * Storage objects for the app's tables. Every provider in this group is cached in initialize, so
   * all consumers in one component share a single instance of each.
   */
  private Provider<AccountPropertyDao> accountPropertyDaoProvider;
  private Provider<AccountProvider> accountProvider;
  private Provider<AssetProvider> assetProvider;
  private Provider<AssetStatusDbHelper> assetStatusDbHelperProvider;
  private Provider<DeviceManagerConnectionDbHelper> connectionDbHelperProvider;
  private Provider<DriverCalcDbHelper> driverCalcDbHelperProvider;
  private Provider<DriverDailyProvider> driverDailyProvider;
  private Provider<DriverDailyDocumentProvider> driverDailyDocumentProvider;
  private Provider<DriverHistoryDao> driverHistoryDaoProvider;
  private Provider<DriverStatusProvider> driverStatusProvider;
  private Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;
  private Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider;
  private Provider<JobSiteProvider> jobSiteProvider;
  private Provider<RequestDataMetricProvider> requestDataMetricProvider;
  private Provider<RequestMetricProvider> requestMetricProvider;
  private Provider<TerminalProvider> terminalProvider;
  private Provider<UserProvider> userProvider;
  private Provider<UserPreferenceProvider> userPreferenceProvider;
  private Provider<VbusDataProvider> vbusDataProvider;
  private Provider<WebPageCacheProvider> webPageCacheProvider;
  private Provider<WorkOrderCheckInOutProvider> workOrderCheckInOutProvider;
  private Provider<WorkOrderMediaDbHelper> workOrderMediaDbHelperProvider;
  private Provider<WorkOrderProvider> workOrderProvider;
  private Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider;
  private Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider;
  private Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider;
  private Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider;
  private Provider<DvirPointProvider> dvirPointProvider;
  private Provider<DvirAreaProvider> dvirAreaProvider;
  private Provider<DvirFormProvider> dvirFormProvider;
  private Provider<NonTemplateDvirFormProvider> nonTemplateDvirFormProvider;
  private Provider<TemplateDvirFormProvider> templateDvirFormProvider;
  private Provider<DvirProvider> dvirProvider;

  /**
   * Shared helpers. eventBusProvider is the only one in this group left uncached in initialize, so
   * whether callers share one EventBus depends on EventBusFactory alone.
   */
  private Provider<EventFactory> eventFactoryProvider;
  private Provider<EventBus> eventBusProvider;
  private Provider<SchedulerProvider> schedulerProvider;
  private Provider<UserPermissionChecker> userPermissionCheckerProvider;
  private Provider<EmailUtil> emailUtilProvider;
  private Provider<PdfImageUtil> pdfImageUtilProvider;
  private Provider<LocationChecker> locationCheckerProvider;
  /**
   * Placeholders that are handed to factories before the real providers exist and forward to them
   * once initialize calls setDelegate. A get on one before its delegate is set throws
   * IllegalStateException.
   */
  private DelegateFactory<DriverDailyUtil> driverDailyUtilDelegate;
  private DelegateFactory<HosAccountProperties> accountPropertiesDelegate;
  private DelegateFactory<UserSessionManager> userSessionManagerDelegate;
  private Provider<EquipmentUtil> equipmentUtilProvider;
  private Provider<WorkOrderTimeTracker> workOrderTimeTrackerProvider;
  private Provider<VehicleBusHelper> vehicleBusHelperProvider;
  private Provider<DvirManager> dvirManagerProvider;
  private Provider<ServerExceptionParser> serverExceptionParserProvider;
  /**
   * Interceptors keyed by their own class; OkHttpClientFactory receives the whole map, so an
   * interceptor added here reaches the client only through a new put in initialize.
   */
  private Provider<Map<Class<?>, Interceptor>> interceptorMapProvider;
  private Provider<OkHttpClient> httpClientProvider;
  private Provider<ApiClient> apiClientProvider;
  private Provider<MediaFileManager> mediaFileManagerProvider;
  private Provider<Gson> gsonProvider;
  /**
   * Holds the real HosAccountProperties binding. accountPropertiesDelegate forwards to this same
   * provider, so code holding either one gets the one cached instance.
   */
  private Provider<HosAccountProperties> accountPropertiesProvider;
  private Provider<DriverDailyUtil> driverDailyUtilProvider;
  private Provider<IntegrationPointsPublisher> publisherProvider;
  private Provider<AssetStatusRepository> assetStatusRepositoryProvider;
  /**
   * Fully qualified because app.sync.AccountPropertySync, imported above, has the same simple
   * name. This field holds the API type; accountPropertySyncProvider holds the sync type.
   */
  private Provider<app.api.AccountPropertySync> accountPropertyApiProvider;
  private Provider<DriverStatusSender> driverStatusSenderProvider;
  private Provider<HosAlgUpdateManagerFactory> hosAlgUpdateManagerFactoryProvider;
  private Provider<UserSessionFactory> userSessionFactoryProvider;
  private Provider<UserSessionManager> userSessionManagerProvider;
  private Provider<StateLocator> stateLocatorProvider;
  private Provider<ConnectedDurationCalculator> connectedDurationCalculatorProvider;
  private Provider<IntegrationPointsDvirHelper> dvirHelperProvider;
  private Provider<ReceiverFactory> receiverFactoryProvider;
  private Provider<VbusStateHandler> vbusStateHandlerProvider;
  private Provider<TimeService> timeServiceProvider;

  /**
   * Server API wrappers and the account creator. None of the providers in this group is cached, so
   * each get builds a new object on top of the cached ApiClient, Gson and stores it takes.
   */
  private Provider<FmcsaClient> fmcsaClientProvider;
  private Provider<AccountDetailsSync> accountDetailsSyncProvider;
  private Provider<MyUserApi> myUserApiProvider;
  private Provider<MessagingTokenApi> messagingTokenApiProvider;
  private Provider<LoginSessionFetcher> loginSessionFetcherProvider;
  private Provider<TerminalApi> terminalApiProvider;
  private Provider<TerminalSync> terminalSyncProvider;
  private Provider<UserApi> userApiProvider;
  private Provider<AccountCreator> accountCreatorProvider;
  private Provider<DvirFormHistorySync> dvirFormHistorySyncProvider;
  private Provider<DvirFormSync> dvirFormSyncProvider;

  /**
   * Per-resource sync workers handed to SyncTaskMembersInjector; all of them are uncached as well.
   */
  private Provider<AccountPropertySync> accountPropertySyncProvider;
  private Provider<AssetSyncAdapter> assetSyncAdapterProvider;
  private Provider<DriverCalcSyncAdapter> driverCalcSyncAdapterProvider;
  private Provider<DriverDailyDocumentSyncAdapter> driverDailyDocumentSyncAdapterProvider;
  private Provider<DriverDailySync> driverDailySyncProvider;
  private Provider<DriverHistorySync> driverHistorySyncProvider;
  private Provider<DvirFormSyncAdapter> dvirFormSyncAdapterProvider;
  private Provider<DvirFormTemplateSync> dvirFormTemplateSyncProvider;
  private Provider<DvirSync> dvirSyncProvider;
  private Provider<EldMalfunctionSync> eldMalfunctionSyncProvider;
  private Provider<JobSiteSync> jobSiteSyncProvider;
  private Provider<UserPreferenceSyncer> userPreferenceSyncerProvider;
  private Provider<UserSync> userSyncProvider;
  private Provider<VbusDataSync> vbusDataSyncProvider;
  private Provider<WorkOrderSyncer> workOrderSyncerProvider;

  /**
   * Cached, so getWorkerFactory and the application injector see the same WorkerFactory.
   */
  private Provider<WorkerFactory> workerFactoryProvider;

  /**
   * Builders for the dagger-android subcomponents. injectApp keys them by the class they inject;
   * each one is made with a reference back to this component.
   */
  private Provider<VtServiceSubcomponent.Builder> serviceSubcomponentBuilderProvider;
  private Provider<VbusServiceSubcomponent.Builder> vbusServiceSubcomponentBuilderProvider;
  private Provider<VtBroadcastReceiverSubcomponent.Builder> broadcastReceiverSubcomponentBuilderProvider;
  private Provider<TransferSubcomponent.Builder> transferSubcomponentBuilderProvider;
  private Provider<DialogSubcomponent.Builder> dialogSubcomponentBuilderProvider;

  /**
   * Reached only through Builder.build. initialize only links providers together; cached bindings
   * are built lazily on their first get, so creating a component does not yet construct any store
   * or helper.
   */
  private DaggerAppComponent(VtApplication application) {
    initialize(application);
  }

  /**
   * The only way in: setApplication must be called on the returned builder before build.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order is dependency order. Each factory receives the value a field holds at that
   * moment, so passing a provider before its own line has run passes null. For example,
   * dvirAreaProvider takes dvirPointProvider, assigned just before it; swapping those two lines
   * would hand DvirAreaProviderFactory null. Fields are declared in one order and assigned in
   * another, so the declarations are no guide.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final VtApplication application) {
    this.contextProvider = InstanceFactory.<Context>create(application);
    this.sharedPreferencesProvider = DoubleCheck.provider(SharedPreferencesFactory.create(contextProvider));
    // Takes sharedPreferencesProvider, so the shared preferences binding has to be assigned first.
    this.devicePreferencesProvider = DoubleCheck.provider(DevicePreferencesFactory.create(contextProvider, sharedPreferencesProvider));
    this.accountManagerProvider = AccountManagerFactory.create(contextProvider);
    this.connectivityManagerProvider = ConnectivityManagerFactory.create(contextProvider);
    this.wifiManagerProvider = WifiManagerFactory.create(contextProvider);
    this.networkUtilProvider = DoubleCheck.provider(NetworkUtilFactory.create(connectivityManagerProvider, wifiManagerProvider));
    // AccountStore and SyncRequestManager both take networkUtilProvider, which is why NetworkUtil
    // is wired just before them.
    this.accountStoreProvider = DoubleCheck.provider(AccountStoreFactory.create(contextProvider, accountManagerProvider, networkUtilProvider));
    this.syncRequestManagerProvider = DoubleCheck.provider(SyncRequestManagerFactory.create(contextProvider, networkUtilProvider));
    this.contentResolverProvider = ContentResolverFactory.create(contextProvider);
    this.resourcesProvider = ResourcesFactory.create(contextProvider);
    this.notificationManagerProvider = NotificationManagerFactory.create(contextProvider);
    this.locationManagerProvider = LocationManagerFactory.create(contextProvider);

    // Store group. Most take only the context; the exceptions (driver calc, work orders, the DVIR
    // chain and daily documents) take providers assigned earlier, which fixes their order within
    // the group.
    this.accountPropertyDaoProvider = DoubleCheck.provider(AccountPropertyDaoFactory.create(contextProvider));
    this.accountProvider = DoubleCheck.provider(AccountProviderFactory.create(contextProvider));
    this.assetProvider = DoubleCheck.provider(AssetProviderFactory.create(contextProvider));
    this.assetStatusDbHelperProvider = DoubleCheck.provider(AssetStatusDbHelperFactory.create(contextProvider));
    this.connectionDbHelperProvider = DoubleCheck.provider(DeviceManagerConnectionDbHelperFactory.create(contextProvider));
    // Depends on syncRequestManagerProvider from the first group, the only store here that reaches
    // outside its group apart from DvirProvider.
    this.driverCalcDbHelperProvider = DoubleCheck.provider(DriverCalcDbHelperFactory.create(contextProvider, syncRequestManagerProvider));
    this.driverDailyProvider = DoubleCheck.provider(DriverDailyProviderFactory.create(contextProvider));
    this.driverHistoryDaoProvider = DoubleCheck.provider(DriverHistoryDaoFactory.create(contextProvider));
    this.driverStatusProvider = DoubleCheck.provider(DriverStatusProviderFactory.create(contextProvider));
    this.eldMalfunctionDaoProvider = DoubleCheck.provider(EldMalfunctionDaoFactory.create(contextProvider));
    this.failedResourceSyncDaoProvider = DoubleCheck.provider(FailedResourceSyncDaoFactory.create(contextProvider));
    this.jobSiteProvider = DoubleCheck.provider(JobSiteProviderFactory.create(contextProvider));
    this.requestDataMetricProvider = DoubleCheck.provider(RequestDataMetricProviderFactory.create(contextProvider));
    this.requestMetricProvider = DoubleCheck.provider(RequestMetricProviderFactory.create(contextProvider));
    this.terminalProvider = DoubleCheck.provider(TerminalProviderFactory.create(contextProvider));
    this.userProvider = DoubleCheck.provider(UserProviderFactory.create(contextProvider));
    this.userPreferenceProvider = DoubleCheck.provider(UserPreferenceProviderFactory.create(contextProvider));
    this.vbusDataProvider = DoubleCheck.provider(VbusDataProviderFactory.create(contextProvider));
    this.webPageCacheProvider = DoubleCheck.provider(WebPageCacheProviderFactory.create(contextProvider));
    this.workOrderCheckInOutProvider = DoubleCheck.provider(WorkOrderCheckInOutProviderFactory.create(contextProvider));
    this.workOrderMediaDbHelperProvider = DoubleCheck.provider(WorkOrderMediaDbHelperFactory.create(contextProvider));
    // Built after its media helper, which it takes as a dependency.
    this.workOrderProvider = DoubleCheck.provider(WorkOrderProviderFactory.create(contextProvider, workOrderMediaDbHelperProvider));
    this.dvirPointMediaDbHelperProvider = DoubleCheck.provider(DvirPointMediaDbHelperFactory.create(contextProvider));
    this.dvirAreaMediaDbHelperProvider = DoubleCheck.provider(DvirAreaMediaDbHelperFactory.create(contextProvider));
    this.dvirFormMediaDbHelperProvider = DoubleCheck.provider(DvirFormMediaDbHelperFactory.create(contextProvider));
    this.dailyDocumentMediaDbHelperProvider = DoubleCheck.provider(DailyDocumentMediaDbHelperFactory.create(contextProvider));
    // DVIR chain, in order: point media helper, point store, area store, then the three form
    // stores, then DvirProvider. Each step takes the one before it, so reordering these lines
    // passes null down the chain.
    this.dvirPointProvider = DoubleCheck.provider(DvirPointProviderFactory.create(contextProvider, dvirPointMediaDbHelperProvider));
    this.dvirAreaProvider = DoubleCheck.provider(DvirAreaProviderFactory.create(contextProvider, dvirPointProvider));
    this.dvirFormProvider = DoubleCheck.provider(DvirFormProviderFactory.create(contextProvider, dvirAreaProvider, dvirFormMediaDbHelperProvider));
    this.nonTemplateDvirFormProvider = DoubleCheck.provider(NonTemplateDvirFormProviderFactory.create(contextProvider, dvirAreaProvider, dvirFormMediaDbHelperProvider));
    this.templateDvirFormProvider = DoubleCheck.provider(TemplateDvirFormProviderFactory.create(contextProvider, dvirAreaProvider, dvirFormMediaDbHelperProvider));
    // Also takes accountStoreProvider, which is why it reaches back to the first group.
    this.dvirProvider = DoubleCheck.provider(DvirProviderFactory.create(contextProvider, dvirFormProvider, dvirAreaMediaDbHelperProvider, accountStoreProvider));
    // Assigned last although declared earlier, because it needs dailyDocumentMediaDbHelperProvider
    // from a few lines above.
    this.driverDailyDocumentProvider = DoubleCheck.provider(DriverDailyDocumentProviderFactory.create(contextProvider, dailyDocumentMediaDbHelperProvider));

    this.eventFactoryProvider = DoubleCheck.provider(EventFactoryFactory.create());
    // Not cached here, unlike its neighbours.
    this.eventBusProvider = EventBusFactory.create();
    this.schedulerProvider = DoubleCheck.provider(SchedulerProviderFactory.create());
    this.userPermissionCheckerProvider = DoubleCheck.provider(UserPermissionCheckerFactory.create(userProvider, accountStoreProvider));
    this.emailUtilProvider = DoubleCheck.provider(EmailUtilFactory.create(contextProvider));
    this.pdfImageUtilProvider = DoubleCheck.provider(PdfImageUtilFactory.create(contextProvider));
    this.locationCheckerProvider = DoubleCheck.provider(LocationCheckerFactory.create(contextProvider));

    // EquipmentUtil, DvirManager and the session manager reach one another only through providers,
    // so the three are wired through delegates that are set once their bindings exist.
    this.driverDailyUtilDelegate = new DelegateFactory<>();
    this.accountPropertiesDelegate = new DelegateFactory<>();
    this.userSessionManagerDelegate = new DelegateFactory<>();
    // Receives the DriverDailyUtil delegate because DriverDailyUtil, wired further down, itself
    // takes equipmentUtilProvider; with plain providers on both sides, neither could be assigned
    // first.
    this.equipmentUtilProvider = DoubleCheck.provider(EquipmentUtilFactory.create(assetProvider, dvirFormProvider, eventFactoryProvider, syncRequestManagerProvider, driverDailyUtilDelegate));
    this.workOrderTimeTrackerProvider = DoubleCheck.provider(WorkOrderFactory.create(workOrderProvider, workOrderCheckInOutProvider));
    // Takes equipmentUtilProvider and workOrderTimeTrackerProvider, so it must follow both;
    // DvirManager, UserSessionManager and many others take it in turn.
    this.vehicleBusHelperProvider = DoubleCheck.provider(HelperFactory.create(contextProvider, workOrderTimeTrackerProvider, devicePreferencesProvider, equipmentUtilProvider, eventBusProvider, eventFactoryProvider));
    // Takes two delegates. HosAccountProperties needs Gson, and Gson takes dvirManagerProvider;
    // UserSessionManager needs the account property API, which also needs Gson. So DvirManager is
    // wired before both and sees them only through the placeholders.
    this.dvirManagerProvider = DoubleCheck.provider(DvirManagerFactory.create(contextProvider, emailUtilProvider, userPermissionCheckerProvider, syncRequestManagerProvider, dvirAreaProvider, dvirProvider, dvirFormProvider, dvirPointProvider, devicePreferencesProvider, accountPropertiesDelegate, userSessionManagerDelegate, vehicleBusHelperProvider));

    this.serverExceptionParserProvider = ServerExceptionParserFactory.create();
    // The map values are providers; MapFactory calls each one whenever the map itself is
    // requested. Because httpClientProvider is cached, that happens once, when the first
    // OkHttpClient is built.
    this.interceptorMapProvider = MapFactory.<Class<?>, Interceptor>builder(3)
        .put(DataUsageInterceptor.class, DataUsageInterceptorFactory.create(requestDataMetricProvider, devicePreferencesProvider))
        .put(CookieSyncInterceptor.class, CookieSyncInterceptorFactory.create(accountStoreProvider))
        .put(TokenRefreshInterceptor.class, TokenRefreshInterceptorFactory.create(contextProvider, accountStoreProvider, serverExceptionParserProvider))
        .build();
    // Cached, so every API object shares one OkHttpClient and its three interceptors.
    this.httpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(interceptorMapProvider));
    this.apiClientProvider = DoubleCheck.provider(ApiClientFactory.create(contextProvider, httpClientProvider, accountManagerProvider, devicePreferencesProvider, serverExceptionParserProvider));
    this.mediaFileManagerProvider = DoubleCheck.provider(MediaFileManagerFactory.create(contextProvider, apiClientProvider));
    // Gson takes seventeen providers, dvirManagerProvider among them; this is the link that pulls
    // Gson into the DvirManager cycle.
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(contextProvider, assetProvider, driverDailyProvider, dailyDocumentMediaDbHelperProvider, driverHistoryDaoProvider, dvirAreaProvider, dvirFormProvider, dvirFormMediaDbHelperProvider, dvirPointMediaDbHelperProvider, dvirAreaMediaDbHelperProvider, dvirManagerProvider, jobSiteProvider, terminalProvider, userProvider, workOrderProvider, workOrderMediaDbHelperProvider, mediaFileManagerProvider));
    this.accountPropertiesProvider = DoubleCheck.provider(HosAccountPropertiesFactory.create(contextProvider, accountPropertyDaoProvider, gsonProvider));
    // Set immediately after the real provider exists and before any get runs, so the DvirManager
    // built later resolves HosAccountProperties to this same cached instance.
    DelegateFactory.setDelegate(accountPropertiesDelegate, accountPropertiesProvider);
    this.driverDailyUtilProvider = DoubleCheck.provider(DriverDailyUtilFactory.create(contextProvider, accountPropertiesProvider, emailUtilProvider, equipmentUtilProvider, pdfImageUtilProvider, userPermissionCheckerProvider, syncRequestManagerProvider, eldMalfunctionDaoProvider, driverDailyProvider));
    // Closes the EquipmentUtil and DriverDailyUtil cycle: EquipmentUtil, built on first get, now
    // reaches this cached DriverDailyUtil through the delegate.
    DelegateFactory.setDelegate(driverDailyUtilDelegate, driverDailyUtilProvider);
    this.publisherProvider = DoubleCheck.provider(IntegrationPointsPublisherFactory.create(contextProvider, equipmentUtilProvider, devicePreferencesProvider));
    // AssetStatusSync is built inline and kept in no field, so only the repository can reach it.
    this.assetStatusRepositoryProvider = DoubleCheck.provider(AssetStatusRepositoryFactory.create(contextProvider, assetProvider, assetStatusDbHelperProvider, AssetStatusSyncFactory.create(contextProvider, apiClientProvider, gsonProvider)));
    // Uncached account property API, shared as a provider by UserSessionManager, AccountCreator,
    // AccountPropertySync and the login callbacks.
    this.accountPropertyApiProvider = AccountPropertyApiFactory.create(contextProvider, apiClientProvider, gsonProvider);
    // DriverStatusSync is likewise inline and reachable only through the sender.
    this.driverStatusSenderProvider = DoubleCheck.provider(DriverStatusSenderFactory.create(contextProvider, accountPropertiesProvider, DriverStatusSyncFactory.create(contextProvider, apiClientProvider, gsonProvider), devicePreferencesProvider, assetProvider, networkUtilProvider, driverStatusProvider, userProvider, publisherProvider));
    this.hosAlgUpdateManagerFactoryProvider = DoubleCheck.provider(HosAlgUpdateManagerFactoryFactory.create(contextProvider, syncRequestManagerProvider, accountPropertiesProvider, vehicleBusHelperProvider, devicePreferencesProvider, driverDailyUtilProvider, driverDailyProvider, driverHistoryDaoProvider, driverCalcDbHelperProvider, driverStatusSenderProvider, eventFactoryProvider, publisherProvider));
    this.userSessionFactoryProvider = DoubleCheck.provider(UserSessionFactoryFactory.create(accountStoreProvider, userPreferenceProvider, accountPropertiesProvider, resourcesProvider, hosAlgUpdateManagerFactoryProvider));
    this.userSessionManagerProvider = DoubleCheck.provider(UserSessionManagerFactory.create(contextProvider, accountPropertyApiProvider, accountStoreProvider, vehicleBusHelperProvider, assetStatusRepositoryProvider, driverDailyUtilProvider, driverHistoryDaoProvider, equipmentUtilProvider, eventFactoryProvider, publisherProvider, accountProvider, sharedPreferencesProvider, syncRequestManagerProvider, userProvider, userSessionFactoryProvider, devicePreferencesProvider));
    // The last of the three delegates. After this line every placeholder forwards to a real
    // provider, so any get made after initialize can resolve all the cycles.
    DelegateFactory.setDelegate(userSessionManagerDelegate, userSessionManagerProvider);
    this.stateLocatorProvider = DoubleCheck.provider(StateLocatorFactory.create(contextProvider, schedulerProvider));
    this.connectedDurationCalculatorProvider = DoubleCheck.provider(ConnectedDurationCalculatorFactory.create(connectionDbHelperProvider));
    this.dvirHelperProvider = DoubleCheck.provider(DvirHelperFactory.create(dvirFormProvider, dvirManagerProvider, equipmentUtilProvider));
    // Cached; the broadcast receiver subcomponent and the login dialog both receive this provider.
    this.receiverFactoryProvider = DoubleCheck.provider(ReceiverFactoryFactory.create(contextProvider, userSessionManagerProvider, accountPropertiesProvider, assetProvider, accountProvider, equipmentUtilProvider, driverDailyUtilProvider, driverHistoryDaoProvider, vehicleBusHelperProvider, assetStatusRepositoryProvider, userPermissionCheckerProvider, gsonProvider, publisherProvider, syncRequestManagerProvider));
    this.vbusStateHandlerProvider = DoubleCheck.provider(VbusStateHandlerFactory.create(contextProvider, userSessionManagerProvider, accountPropertiesProvider, driverDailyUtilProvider, driverStatusSenderProvider, eventFactoryProvider, stateLocatorProvider, syncRequestManagerProvider));
    this.timeServiceProvider = DoubleCheck.provider(TimeServiceFactory.create(contextProvider, terminalProvider, userPermissionCheckerProvider));

    // Server API group: each factory gets the context, the cached ApiClient and usually Gson, and
    // none of the results is cached.
    this.fmcsaClientProvider = FmcsaClientFactory.create(contextProvider, apiClientProvider, gsonProvider);
    this.accountDetailsSyncProvider = AccountDetailsSyncFactory.create(contextProvider, apiClientProvider, gsonProvider);
    this.myUserApiProvider = MyUserApiFactory.create(contextProvider, apiClientProvider, gsonProvider);
    this.messagingTokenApiProvider = MessagingTokenApiFactory.create(contextProvider, apiClientProvider, gsonProvider);
    this.loginSessionFetcherProvider = LoginSessionFetcherFactory.create(contextProvider, vehicleBusHelperProvider, apiClientProvider);
    this.terminalApiProvider = TerminalApiFactory.create(contextProvider, apiClientProvider, gsonProvider);
    // Needs terminalApiProvider from the line above; UserApi, on the next line, needs this sync in
    // turn.
    this.terminalSyncProvider = TerminalSyncFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, terminalApiProvider, terminalProvider, requestMetricProvider);
    this.userApiProvider = UserApiFactory.create(contextProvider, accountStoreProvider, apiClientProvider, terminalProvider, terminalSyncProvider, gsonProvider);
    // Pulls the session manager, the account APIs, the user API, the login fetcher and sync
    // requests together; it must come after every one of them.
    this.accountCreatorProvider = AccountCreatorFactory.create(contextProvider, accountStoreProvider, userSessionManagerProvider, devicePreferencesProvider, accountDetailsSyncProvider, accountPropertyApiProvider, myUserApiProvider, userApiProvider, userProvider, loginSessionFetcherProvider, syncRequestManagerProvider);
    this.dvirFormHistorySyncProvider = DvirFormHistorySyncFactory.create(contextProvider, apiClientProvider, gsonProvider);
    this.dvirFormSyncProvider = DvirFormSyncFactory.create(contextProvider, apiClientProvider, gsonProvider, dvirFormProvider, dvirPointMediaDbHelperProvider, mediaFileManagerProvider);

    // Sync group: each takes the account store, the account properties, its API, its store and the
    // request metrics; the ones that depend on another sync are placed after it.
    this.accountPropertySyncProvider = AccountPropertySyncFactory.create(contextProvider, accountStoreProvider, accountPropertyApiProvider, accountPropertyDaoProvider, accountPropertiesProvider, requestMetricProvider);
    this.dvirFormTemplateSyncProvider = DvirFormTemplateSyncFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, dvirFormSyncProvider, templateDvirFormProvider, requestMetricProvider);
    // Locals such as this one are captured only by the next factory and cannot be reached from
    // anywhere else in the component.
    Provider<AssetSync> assetSyncProvider = AssetSyncFactory.create(contextProvider, apiClientProvider, gsonProvider, dvirFormProvider, dvirFormTemplateSyncProvider);
    this.assetSyncAdapterProvider = AssetSyncAdapterFactory.create(contextProvider, userSessionManagerProvider, accountStoreProvider, accountPropertiesProvider, assetSyncProvider, assetProvider, driverDailyUtilProvider, requestMetricProvider);
    // Comes before the driver calc sync, which takes driverHistorySyncProvider.
    this.driverHistorySyncProvider = DriverHistorySyncFactory.create(contextProvider, userSessionManagerProvider, accountStoreProvider, accountPropertiesProvider, DriverHistoryApiFactory.create(contextProvider, apiClientProvider, gsonProvider), driverHistoryDaoProvider, requestMetricProvider);
    Provider<DriverCalcSync> driverCalcSyncProvider = DriverCalcSyncFactory.create(contextProvider, apiClientProvider, gsonProvider, userSessionManagerProvider, driverHistoryDaoProvider, driverHistorySyncProvider);
    this.driverCalcSyncAdapterProvider = DriverCalcSyncAdapterFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, driverCalcSyncProvider, driverCalcDbHelperProvider, driverHistoryDaoProvider, requestMetricProvider);
    Provider<DailyDocumentSync> dailyDocumentSyncProvider = DailyDocumentSyncFactory.create(contextProvider, apiClientProvider, gsonProvider, dailyDocumentMediaDbHelperProvider, mediaFileManagerProvider);
    this.driverDailyDocumentSyncAdapterProvider = DriverDailyDocumentSyncAdapterFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, dailyDocumentSyncProvider, driverDailyDocumentProvider, requestMetricProvider);
    this.driverDailySyncProvider = DriverDailySyncFactory.create(contextProvider, userSessionManagerProvider, accountStoreProvider, accountPropertiesProvider, DriverDailyApiFactory.create(contextProvider, apiClientProvider, gsonProvider, failedResourceSyncDaoProvider), driverDailyProvider, requestMetricProvider, driverDailyUtilProvider, failedResourceSyncDaoProvider);
    this.dvirFormSyncAdapterProvider = DvirFormSyncAdapterFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, dvirFormSyncProvider, nonTemplateDvirFormProvider, requestMetricProvider);
    this.dvirSyncProvider = DvirSyncFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, DvirApiFactory.create(contextProvider, apiClientProvider, gsonProvider, dvirAreaMediaDbHelperProvider, mediaFileManagerProvider, failedResourceSyncDaoProvider), dvirProvider, nonTemplateDvirFormProvider, requestMetricProvider, failedResourceSyncDaoProvider);
    // EldMalfunctionApi takes assetSyncAdapterProvider, so the asset sync adapter has to be
    // assigned above; the user preference API relies on it the same way.
    this.eldMalfunctionSyncProvider = EldMalfunctionSyncFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, EldMalfunctionApiFactory.create(contextProvider, apiClientProvider, gsonProvider, assetProvider, assetSyncAdapterProvider), eldMalfunctionDaoProvider, requestMetricProvider);
    Provider<JobSiteApi> jobSiteApiProvider = JobSiteApiFactory.create(contextProvider, apiClientProvider, gsonProvider);
    this.jobSiteSyncProvider = JobSiteSyncFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, jobSiteApiProvider, jobSiteProvider, requestMetricProvider);
    Provider<UserPreferenceApi> userPreferenceApiProvider = UserPreferenceApiFactory.create(contextProvider, apiClientProvider, gsonProvider, assetProvider, assetSyncAdapterProvider);
    this.userPreferenceSyncerProvider = UserPreferenceSyncerFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, userPreferenceApiProvider, userPreferenceProvider, requestMetricProvider);
    this.userSyncProvider = UserSyncFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, userApiProvider, userProvider, requestMetricProvider);
    Provider<VbusDataApi> vbusDataApiProvider = VbusDataApiFactory.create(contextProvider, apiClientProvider, gsonProvider);
    this.vbusDataSyncProvider = VbusDataSyncFactory.create(contextProvider, accountStoreProvider, accountPropertiesProvider, vbusDataApiProvider, vbusDataProvider, requestMetricProvider);
    // Takes jobSiteSyncProvider, assigned a few lines above.
    Provider<WorkOrderSync> workOrderSyncProvider = WorkOrderApiFactory.create(contextProvider, apiClientProvider, gsonProvider, jobSiteSyncProvider, jobSiteProvider, workOrderMediaDbHelperProvider, mediaFileManagerProvider);
    this.workOrderSyncerProvider = WorkOrderSyncerFactory.create(contextProvider, userSessionManagerProvider, accountStoreProvider, accountPropertiesProvider, vehicleBusHelperProvider, userPermissionCheckerProvider, workOrderSyncProvider, workOrderProvider, jobSiteProvider, requestMetricProvider);

    // The WorkerCreator is made once, here, and wrapped in InstanceFactory, so every use of this
    // binding sees that same object.
    this.workerFactoryProvider = DoubleCheck.provider(WorkerFactoryFactory.create(accountStoreProvider, accountManagerProvider, devicePreferencesProvider, messagingTokenApiProvider, myUserApiProvider, InstanceFactory.create(new WorkerCreator()), webPageCacheProvider));

    // Each builder provider gets this component so its subcomponent can read the application
    // providers assigned above.
    this.serviceSubcomponentBuilderProvider = new ServiceSubcomponentProvider(this);
    this.vbusServiceSubcomponentBuilderProvider = new VbusServiceSubcomponentProvider(this);
    this.broadcastReceiverSubcomponentBuilderProvider = new BroadcastReceiverSubcomponentProvider(this);
    this.transferSubcomponentBuilderProvider = new TransferSubcomponentProvider(this);
    this.dialogSubcomponentBuilderProvider = new DialogSubcomponentProvider(this);
  }

  /**
   * Returns a new LinkedHashMap holding keyA and, only when keyB is not null, keyB; valueB is
   * ignored in that case. The raw cast lets a provider of a subcomponent builder sit in a map
   * typed for AndroidInjector.Factory providers. If keyA equals keyB, the second put replaces the
   * first and the map has one entry.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      Class<?> keyA, Provider<?> valueA, Class<?> keyB, Provider<?> valueB) {
    Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new java.util.LinkedHashMap<>();
    map.put(keyA, (Provider) valueA);
    if (keyB != null) {
      map.put(keyB, (Provider) valueB);
    }
    return map;
  }

  /**
   * The second map, keyed by class-name strings, is always empty, so lookup goes by the instance's
   * class in the first map only. An instance whose class is not a key cannot be injected through
   * the result.
   */
  private <T> Provider<DispatchingAndroidInjector<T>> dispatchingInjector(Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map) {
    return DispatchingAndroidInjector_Factory.<T>create(InstanceFactory.create(map), InstanceFactory.create(Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap()));
  }

  @Override
  public void injectApp(VtApplication application) {
    // Builds four dispatching injectors on each call: receivers (VtBroadcastReceiver), fragments
    // (FmcsaTransferFragment and DriverLogFormDialog), services (VtService and VbusService) and
    // activities with an empty map, so no activity is injected this way. The maps are new on every
    // call, while the subcomponent builders inside them are the fields set in initialize.
    new VtApplicationMembersInjector(
        workerFactoryProvider,
        this.<BroadcastReceiver>dispatchingInjector(
            getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(VtBroadcastReceiver.class, broadcastReceiverSubcomponentBuilderProvider, null, null)),
        this.<Fragment>dispatchingInjector(
            getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(FmcsaTransferFragment.class, transferSubcomponentBuilderProvider, DriverLogFormDialog.class, dialogSubcomponentBuilderProvider)),
        this.<Service>dispatchingInjector(
            getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(VtService.class, serviceSubcomponentBuilderProvider, VbusService.class, vbusServiceSubcomponentBuilderProvider)),
        this.<Activity>dispatchingInjector(Collections.<Class<?>, Provider<AndroidInjector.Factory<?>>>emptyMap()))
        .injectMembers(application);
  }

  @Override
  public void injectAccountRemovedReceiver(AccountRemovedReceiver accountRemovedReceiver) {
    // Gets three providers; since each is cached, every receiver shares the same store, account
    // store and session manager.
    new AccountRemovedReceiverMembersInjector(accountProvider, accountStoreProvider, userSessionManagerProvider)
        .injectMembers(accountRemovedReceiver);
  }

  @Override
  public void injectFcmService(FcmService fcmService) {
    // Assigns six fields directly from cached providers, so every FcmService gets the same shared
    // instances.
    fcmService.accountGeneral = accountStoreProvider.get();
    fcmService.loggedInUserDbHelper = accountProvider.get();
    fcmService.requestDataMetricDbHelper = requestDataMetricProvider.get();
    fcmService.devicePrefs = devicePreferencesProvider.get();
    fcmService.syncHelper = syncRequestManagerProvider.get();
    fcmService.appUtils = vehicleBusHelperProvider.get();
  }

  @Override
  public void inject(FcmService fcmService) {
    // Same as injectFcmService; both names are part of AppComponent.
    injectFcmService(fcmService);
  }

  @Override
  public void injectSyncAdapter(AccountSyncAdapter syncAdapter) {
    // Passes twenty-one providers, sixteen of them the uncached sync workers, so the injector
    // decides when new sync objects are built.
    new SyncTaskMembersInjector(accountPropertySyncProvider, assetSyncAdapterProvider, driverCalcSyncAdapterProvider,
        driverDailyDocumentSyncAdapterProvider, driverDailySyncProvider, driverHistorySyncProvider, dvirFormSyncAdapterProvider,
        dvirFormTemplateSyncProvider, dvirSyncProvider, eldMalfunctionSyncProvider, jobSiteSyncProvider, terminalSyncProvider,
        userPreferenceSyncerProvider, userSyncProvider, vbusDataSyncProvider, workOrderSyncerProvider, accountStoreProvider,
        accountPropertiesProvider, userProvider, userPreferenceProvider, resourcesProvider)
        .injectMembers(syncAdapter);
  }

  @Override
  public void inject(AccountSyncAdapter syncAdapter) {
    // Same as injectSyncAdapter under the other interface name.
    injectSyncAdapter(syncAdapter);
  }

  @Override
  public AppWorkerFactory getWorkerFactory() {
    // Casts the cached WorkerFactory; a factory from WorkerFactoryFactory that is not an
    // AppWorkerFactory would fail here with ClassCastException.
    return (AppWorkerFactory) workerFactoryProvider.get();
  }

  @Override
  public DialogComponent.Builder getDialogComponentBuilder() {
    // Each call returns a new builder; this method and driverAuthenticationComponentBuilder are
    // interchangeable, and both need setDialog before build.
    return new DialogComponentBuilder();
  }

  @Override
  public DialogComponent.Builder driverAuthenticationComponentBuilder() {
    return new DialogComponentBuilder();
  }

  @Override
  public ExtraDialogComponent.Builder getExtraDialogComponentBuilder() {
    // Same as extraDialogComponentBuilder; a new builder each time, which needs setDialog before
    // build.
    return new ExtraDialogComponentBuilder();
  }

  @Override
  public ExtraDialogComponent.Builder extraDialogComponentBuilder() {
    return new ExtraDialogComponentBuilder();
  }

  @Override
  public LoginTaskInjector.Builder getLoginTaskInjectorBuilder() {
    // The login task builder has no setter, so build can be called straight away.
    return new LoginTaskInjectorBuilder();
  }

  @Override
  public AuthInjector.Builder getAuthInjectorBuilder() {
    // Same as authInjectorBuilder; setAuth is required before build.
    return new AuthInjectorBuilder();
  }

  @Override
  public AuthInjector.Builder authInjectorBuilder() {
    return new AuthInjectorBuilder();
  }

  @Override
  public DialogInjector.Builder getDialogInjectorBuilder() {
    // Same as dialogInjectorBuilder; note its dialog type is the startbreak one.
    return new DialogInjectorBuilder();
  }

  @Override
  public DialogInjector.Builder dialogInjectorBuilder() {
    return new DialogInjectorBuilder();
  }

  @Override
  public AccountDialogInjector.Builder getAccountDialogInjectorBuilder() {
    // Same as accountDialogInjectorBuilder; setAccountDialog is required before build.
    return new AccountDialogInjectorBuilder();
  }

  @Override
  public AccountDialogInjector.Builder accountDialogInjectorBuilder() {
    return new AccountDialogInjectorBuilder();
  }

  @Override
  public EquipmentManageComponent.Builder getEquipmentManageComponentBuilder() {
    // A new builder each time; setFragment is required before build.
    return new EquipmentManageComponentBuilder();
  }

  @Override
  public MainActivityInjector.Builder getMainActivityInjectorBuilder() {
    // Same as mainActivityInjectorBuilder; despite the name, its setter takes a
    // SplashScreenFragment.
    return new MainActivityInjectorBuilder();
  }

  @Override
  public MainActivityInjector.Builder mainActivityInjectorBuilder() {
    return new MainActivityInjectorBuilder();
  }

  @Override
  public DvirItemComponent.Builder getDvirItemComponentBuilder() {
    // Same as dvirItemComponentBuilder; setFragment is required before build.
    return new DvirItemComponentBuilder();
  }

  @Override
  public DvirItemComponent.Builder dvirItemComponentBuilder() {
    return new DvirItemComponentBuilder();
  }

  @Override
  public Context getContext() {
    // getContext, getApplicationContext and getAppContext all return the VtApplication passed to
    // the builder.
    return contextProvider.get();
  }

  @Override
  public Context getApplicationContext() {
    return contextProvider.get();
  }

  @Override
  public Context getAppContext() {
    return contextProvider.get();
  }

  @Override
  public ContentResolver contentResolver() {
    // Both names go to the uncached content resolver provider.
    return contentResolverProvider.get();
  }

  @Override
  public ContentResolver getContentResolver() {
    return contentResolverProvider.get();
  }

  @Override
  public AccountManager getAccountManager() {
    // Uncached, so this goes back to AccountManagerFactory on every call.
    return accountManagerProvider.get();
  }

  @Override
  public AccountStore getAccountStore() {
    // getAccountStore, getAccountGeneral and getAccountHelper all return the one cached
    // AccountStore.
    return accountStoreProvider.get();
  }

  @Override
  public AccountStore getAccountGeneral() {
    return accountStoreProvider.get();
  }

  @Override
  public AccountStore getAccountHelper() {
    return accountStoreProvider.get();
  }

  @Override
  public NetworkUtil getNetworkUtil() {
    // Three names, one cached NetworkUtil.
    return networkUtilProvider.get();
  }

  @Override
  public NetworkUtil getNetworkUtils() {
    return networkUtilProvider.get();
  }

  @Override
  public NetworkUtil networkUtils() {
    return networkUtilProvider.get();
  }

  @Override
  public StateLocator getStateLocator() {
    // Both names return the cached StateLocator.
    return stateLocatorProvider.get();
  }

  @Override
  public StateLocator getStateBoundariesUtil() {
    return stateLocatorProvider.get();
  }

  @Override
  public VtDevicePreferences getDevicePreferences() {
    // Seven names for one cached VtDevicePreferences: getDevicePreferences, getDevicePrefs,
    // devicePreferences, getAppSettings, getAppPreferences, getUserPreferences and
    // getUserPreferenceUtil.
    return devicePreferencesProvider.get();
  }

  @Override
  public VtDevicePreferences getDevicePrefs() {
    return devicePreferencesProvider.get();
  }

  @Override
  public VtDevicePreferences devicePreferences() {
    return devicePreferencesProvider.get();
  }

  @Override
  public VtDevicePreferences getAppSettings() {
    return devicePreferencesProvider.get();
  }

  @Override
  public VtDevicePreferences getAppPreferences() {
    return devicePreferencesProvider.get();
  }

  /**
   * Returns device preferences, not the UserPreferenceProvider that getUserPreferenceProvider
   * returns.
   */
  @Override
  public VtDevicePreferences getUserPreferences() {
    return devicePreferencesProvider.get();
  }

  @Override
  public VtDevicePreferences getUserPreferenceUtil() {
    return devicePreferencesProvider.get();
  }

  @Override
  public LocationChecker getLocationChecker() {
    return locationCheckerProvider.get();
  }

  @Override
  public UserPermissionChecker getUserPermissionChecker() {
    // Three names for one cached UserPermissionChecker.
    return userPermissionCheckerProvider.get();
  }

  @Override
  public UserPermissionChecker getUserUtils() {
    return userPermissionCheckerProvider.get();
  }

  @Override
  public UserPermissionChecker userUtils() {
    return userPermissionCheckerProvider.get();
  }

  @Override
  public UserProvider getUserProvider() {
    // Four names for the one cached UserProvider.
    return userProvider.get();
  }

  @Override
  public UserProvider getUserDbHelper() {
    return userProvider.get();
  }

  @Override
  public UserProvider userDbHelper() {
    return userProvider.get();
  }

  @Override
  public UserProvider getUsers() {
    return userProvider.get();
  }

  @Override
  public HosAccountProperties getHosAccountProperties() {
    // Both names read the real provider, which also stands behind the delegate handed to
    // DvirManager, so all get one instance.
    return accountPropertiesProvider.get();
  }

  @Override
  public HosAccountProperties getAccountPropertyUtil() {
    return accountPropertiesProvider.get();
  }

  @Override
  public UserSessionManager getUserSessionManager() {
    // Seven names for one cached UserSessionManager. getSession returns this manager, not an
    // IUserSession; the background session exists only inside the service subcomponents.
    return userSessionManagerProvider.get();
  }

  @Override
  public UserSessionManager getApplicationState() {
    return userSessionManagerProvider.get();
  }

  @Override
  public UserSessionManager getAppState() {
    return userSessionManagerProvider.get();
  }

  @Override
  public UserSessionManager getSession() {
    return userSessionManagerProvider.get();
  }

  @Override
  public UserSessionManager getUserSessionTracker() {
    return userSessionManagerProvider.get();
  }

  @Override
  public UserSessionManager getSessionState() {
    return userSessionManagerProvider.get();
  }

  @Override
  public UserSessionManager getSessionRegistry() {
    return userSessionManagerProvider.get();
  }

  @Override
  public UserPreferenceProvider getUserPreferenceProvider() {
    // Both names return the cached UserPreferenceProvider.
    return userPreferenceProvider.get();
  }

  @Override
  public UserPreferenceProvider getUserPreferenceDao() {
    return userPreferenceProvider.get();
  }

  @Override
  public SyncRequestManager getSyncRequestManager() {
    // Five names for one cached SyncRequestManager.
    return syncRequestManagerProvider.get();
  }

  @Override
  public SyncRequestManager syncRequestManager() {
    return syncRequestManagerProvider.get();
  }

  @Override
  public SyncRequestManager getSyncHelper() {
    return syncRequestManagerProvider.get();
  }

  @Override
  public SyncRequestManager syncHelper() {
    return syncRequestManagerProvider.get();
  }

  @Override
  public SyncRequestManager getSyncManager() {
    return syncRequestManagerProvider.get();
  }

  @Override
  public ServiceManager getServiceManager() {
    // Not cached: each call wraps the cached VehicleBusHelper in a new ServiceManager, so two
    // calls return two different objects.
    return new ServiceManager(vehicleBusHelperProvider.get());
  }

  @Override
  public EquipmentUtil getAssetUtil() {
    // getAssetUtil, assetUtil and getEquipmentUtil all return the cached EquipmentUtil, whose
    // DriverDailyUtil arrives through the delegate.
    return equipmentUtilProvider.get();
  }

  @Override
  public EquipmentUtil assetUtil() {
    return equipmentUtilProvider.get();
  }

  @Override
  public EquipmentUtil getEquipmentUtil() {
    return equipmentUtilProvider.get();
  }

  @Override
  public AssetProvider getAssetProvider() {
    // Both names return the cached AssetProvider.
    return assetProvider.get();
  }

  @Override
  public AssetProvider getAssetDbHelper() {
    return assetProvider.get();
  }

  @Override
  public AssetStatusDbHelper getAssetStatusDbHelper() {
    return assetStatusDbHelperProvider.get();
  }

  @Override
  public AssetStatusRepository getAssetStatusRepository() {
    // Both names return the cached repository, which holds its own inline AssetStatusSync.
    return assetStatusRepositoryProvider.get();
  }

  @Override
  public AssetStatusRepository assetStatusRepository() {
    return assetStatusRepositoryProvider.get();
  }

  @Override
  public DriverDailyUtil getDriverDailyUtil() {
    // Both names return the real cached DriverDailyUtil, the same object the EquipmentUtil
    // delegate forwards to.
    return driverDailyUtilProvider.get();
  }

  @Override
  public DriverDailyUtil driverDailyUtil() {
    return driverDailyUtilProvider.get();
  }

  @Override
  public IntegrationPointsPublisher getIntegrationPointsPublisher() {
    // Both names return the cached publisher.
    return publisherProvider.get();
  }

  @Override
  public IntegrationPointsPublisher integrationPointsPublisher() {
    return publisherProvider.get();
  }

  @Override
  public DriverDailyProvider getDriverDailyProvider() {
    // Both names return the cached DriverDailyProvider.
    return driverDailyProvider.get();
  }

  @Override
  public DriverDailyProvider getDriverDailyDbHelper() {
    return driverDailyProvider.get();
  }

  @Override
  public ConnectedDurationCalculator getConnectedDurationCalculator() {
    // Both names return the cached calculator built on the device connection store.
    return connectedDurationCalculatorProvider.get();
  }

  @Override
  public ConnectedDurationCalculator connectedDurationCalculator() {
    return connectedDurationCalculatorProvider.get();
  }

  @Override
  public EventFactory getEventFactory() {
    return eventFactoryProvider.get();
  }

  @Override
  public VehicleBusHelper getVehicleBusHelper() {
    // Three names, one cached VehicleBusHelper; getAppUtils returns this type, the same object
    // FcmService.appUtils receives.
    return vehicleBusHelperProvider.get();
  }

  @Override
  public VehicleBusHelper vehicleBusHelper() {
    return vehicleBusHelperProvider.get();
  }

  @Override
  public VehicleBusHelper getAppUtils() {
    return vehicleBusHelperProvider.get();
  }

  @Override
  public DriverCalcDbHelper getDriverCalcDbHelper() {
    return driverCalcDbHelperProvider.get();
  }

  @Override
  public DriverHistoryDao getDriverHistoryDao() {
    // Both names return the cached DriverHistoryDao.
    return driverHistoryDaoProvider.get();
  }

  @Override
  public DriverHistoryDao getDriverHistoryDbHelper() {
    return driverHistoryDaoProvider.get();
  }

  @Override
  public WorkOrderTimeTracker getWorkOrderTimeTracker() {
    return workOrderTimeTrackerProvider.get();
  }

  @Override
  public RequestDataMetricProvider getRequestDataMetricProvider() {
    // Both names return the cached metrics store that the data usage interceptor also writes
    // through.
    return requestDataMetricProvider.get();
  }

  @Override
  public RequestDataMetricProvider getRequestDataMetricDbHelper() {
    return requestDataMetricProvider.get();
  }

  @Override
  public PdfImageUtil getPdfImageUtil() {
    // Both names return the cached PdfImageUtil.
    return pdfImageUtilProvider.get();
  }

  @Override
  public PdfImageUtil getPdfUtil() {
    return pdfImageUtilProvider.get();
  }

  @Override
  public DriverStatusProvider getDriverStatusProvider() {
    // Both names return the cached DriverStatusProvider.
    return driverStatusProvider.get();
  }

  @Override
  public DriverStatusProvider getDriverStatusDbHelper() {
    return driverStatusProvider.get();
  }

  @Override
  public EmailUtil getEmailUtil() {
    return emailUtilProvider.get();
  }

  @Override
  public IntegrationPointsDvirHelper getIntegrationPointsDvirHelper() {
    // Cached helper built on the form store, DvirManager and EquipmentUtil.
    return dvirHelperProvider.get();
  }

  @Override
  public WorkOrderProvider getWorkOrderProvider() {
    // Three names for the cached WorkOrderProvider.
    return workOrderProvider.get();
  }

  @Override
  public WorkOrderProvider getWorkOrderDao() {
    return workOrderProvider.get();
  }

  @Override
  public WorkOrderProvider getWorkOrderDbHelper() {
    return workOrderProvider.get();
  }

  @Override
  public JobSiteProvider getJobSiteProvider() {
    // Four names for the cached JobSiteProvider.
    return jobSiteProvider.get();
  }

  @Override
  public JobSiteProvider jobSiteProvider() {
    return jobSiteProvider.get();
  }

  @Override
  public JobSiteProvider getJobSiteDbHelper() {
    return jobSiteProvider.get();
  }

  @Override
  public JobSiteProvider getJobSiteDao() {
    return jobSiteProvider.get();
  }

  @Override
  public DriverDailyDocumentProvider getDriverDailyDocumentProvider() {
    // Both names return the cached daily document store.
    return driverDailyDocumentProvider.get();
  }

  @Override
  public DriverDailyDocumentProvider getDriverDailyDocumentDbHelper() {
    return driverDailyDocumentProvider.get();
  }

  @Override
  public ApiClient getApiClient() {
    // Both names return the cached ApiClient; getOkHttpHelper does not return the OkHttpClient
    // itself.
    return apiClientProvider.get();
  }

  @Override
  public ApiClient getOkHttpHelper() {
    return apiClientProvider.get();
  }

  @Override
  public TerminalProvider getTerminalProvider() {
    // Four names for the cached TerminalProvider.
    return terminalProvider.get();
  }

  @Override
  public TerminalProvider getTerminalDbHelper() {
    return terminalProvider.get();
  }

  @Override
  public TerminalProvider getTerminals() {
    return terminalProvider.get();
  }

  @Override
  public TerminalProvider getTerminalUtils() {
    return terminalProvider.get();
  }

  @Override
  public EldMalfunctionDao getEldMalfunctionDao() {
    // Both names return the cached EldMalfunctionDao.
    return eldMalfunctionDaoProvider.get();
  }

  @Override
  public EldMalfunctionDao getEldMalfunctionDbHelper() {
    return eldMalfunctionDaoProvider.get();
  }

  @Override
  public DvirManager getDvirManager() {
    // Three names for the cached DvirManager.
    return dvirManagerProvider.get();
  }

  @Override
  public DvirManager dvirManager() {
    return dvirManagerProvider.get();
  }

  @Override
  public DvirManager getDvirUtil() {
    return dvirManagerProvider.get();
  }

  @Override
  public DvirProvider getDvirProvider() {
    // Three names for the cached DvirProvider.
    return dvirProvider.get();
  }

  @Override
  public DvirProvider getDvirDbHelper() {
    return dvirProvider.get();
  }

  @Override
  public DvirProvider getDvirRepository() {
    return dvirProvider.get();
  }

  @Override
  public DvirFormProvider getDvirFormProvider() {
    // Both names return the general form store, not the template or non-template ones.
    return dvirFormProvider.get();
  }

  @Override
  public DvirFormProvider dvirFormDbHelper() {
    return dvirFormProvider.get();
  }

  @Override
  public DvirPointMediaDbHelper getDvirPointMediaDbHelper() {
    return dvirPointMediaDbHelperProvider.get();
  }

  /**
   * Each build makes a new component with its own cached instances, so two components built this
   * way never share them.
   */
  private static final class Builder implements AppComponent.Builder {
    private VtApplication application;

    @Override
    public Builder setApplication(VtApplication application) {
      // Rejects null at once with NullPointerException.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if setApplication was never called.
      Preconditions.checkBuilderRequirement(application, VtApplication.class);
      return new DaggerAppComponent(application);
    }
  }

  /**
   * VtService: one worker thread, handler and background session for each service instance.
   */
  final class ServiceSubcomponentBuilder implements VtServiceSubcomponent.Builder {
    @Override
    public VtServiceSubcomponent create(VtService instance) {
      // The service must not be null; every create builds a new Impl, so calling it twice for one
      // service gives that service a second thread as well.
      Preconditions.checkNotNull(instance);
      return new ServiceSubcomponentImpl();
    }
  }

  private final class ServiceSubcomponentImpl implements VtServiceSubcomponent {
    private final Provider<HandlerThread> handlerThreadProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<IUserSession> userSessionProvider;
    private final Provider<Set<MalfunctionServiceComplianceTest>> complianceTestsProvider;

    private ServiceSubcomponentImpl() {
      // Cached per Impl so the handler and the injected service see the same HandlerThread;
      // handlerProvider is built from it and must follow.
      this.handlerThreadProvider = DoubleCheck.provider(VtServiceThreadFactory.create());
      this.handlerProvider = DoubleCheck.provider(VtServiceHandlerFactory.create(handlerThreadProvider));
      // Background session built from the app-wide UserSessionManager and cached per Impl, so all
      // six compliance tests and the service parts share it.
      this.userSessionProvider = DoubleCheck.provider(BackgroundUserSessionFactory.create(userSessionManagerProvider));
      // Six individual providers and no collection contributions, as builder(6, 0) states. This
      // set provider is not cached: each get builds a new set by calling all six providers again.
      this.complianceTestsProvider = SetFactory.<MalfunctionServiceComplianceTest>builder(6, 0)
          .addProvider(StorageSpaceCheckFactory.create(userSessionProvider, handlerProvider, eldMalfunctionDaoProvider, devicePreferencesProvider))
          .addProvider(DataTransferComplianceTestFactory.create(accountPropertiesProvider, devicePreferencesProvider, userSessionProvider, fmcsaClientProvider, networkUtilProvider, eldMalfunctionDaoProvider, eventFactoryProvider, handlerProvider))
          .addProvider(PowerMalfunctionTestFactory.create(userSessionProvider, handlerProvider, eldMalfunctionDaoProvider, driverHistoryDaoProvider, devicePreferencesProvider))
          .addProvider(BatteryMonitorTestFactory.create(userSessionProvider, handlerProvider, eldMalfunctionDaoProvider, eventFactoryProvider, devicePreferencesProvider))
          .addProvider(UnidentifiedDrivingTestFactory.create(userSessionProvider, handlerProvider, driverHistoryDaoProvider, eldMalfunctionDaoProvider, eventFactoryProvider, devicePreferencesProvider, syncRequestManagerProvider))
          .addProvider(SyncMalfunctionTestFactory.create(userSessionProvider, handlerProvider, eldMalfunctionDaoProvider, devicePreferencesProvider))
          .build();
    }

    @Override
    public void inject(VtService instance) {
      // All service parts are passed as providers built on this Impl's handler and session;
      // handlerThreadProvider is passed too, so the service reaches the same cached thread that
      // backs handlerProvider.
      new VtServiceInjector(
          CargoSecurementServiceFactory.create(contextProvider, accountPropertiesProvider, devicePreferencesProvider, sharedPreferencesProvider, userSessionProvider, handlerProvider),
          DriverStatusWatcherFactory.create(contextProvider, accountPropertiesProvider, devicePreferencesProvider, driverStatusSenderProvider, sharedPreferencesProvider, userSessionProvider, handlerProvider),
          ViolationServiceFactory.create(contextProvider, handlerProvider, userSessionProvider, devicePreferencesProvider, sharedPreferencesProvider),
          GpsServiceFactory.create(userSessionManagerProvider, contextProvider, handlerProvider, userSessionProvider, eldMalfunctionDaoProvider, eventFactoryProvider, devicePreferencesProvider, sharedPreferencesProvider, locationManagerProvider, vbusStateHandlerProvider, timeServiceProvider),
          MalfunctionServiceFactory.create(contextProvider, handlerProvider, userSessionProvider, complianceTestsProvider, devicePreferencesProvider, sharedPreferencesProvider),
          UserPreferenceUtilFactory.create(userSessionProvider),
          handlerThreadProvider)
          .injectMembers(instance);
    }
  }

  /**
   * VbusService: its own worker thread and handler, the background session, and the connection
   * objects built on them.
   */
  final class VbusServiceSubcomponentBuilder implements VbusServiceSubcomponent.Builder {
    @Override
    public VbusServiceSubcomponent create(VbusService instance) {
      // Same pattern as the VtService builder: a new Impl, and so a new thread, on every create.
      Preconditions.checkNotNull(instance);
      return new VbusServiceSubcomponentImpl();
    }
  }

  private final class VbusServiceSubcomponentImpl implements VbusServiceSubcomponent {
    private final Provider<HandlerThread> handlerThreadProvider;
    private final Provider<Handler> handlerProvider;
    private final Provider<IUserSession> userSessionProvider;
    private final Provider<com.solnonia.vtlib.services.service_vbus.VbusServiceFactory> vbusServiceFactoryProvider;

    private VbusServiceSubcomponentImpl() {
      // A separate HandlerThread from the one VtService gets, made by a different factory.
      this.handlerThreadProvider = DoubleCheck.provider(HandlerThreadFactory.create());
      this.handlerProvider = DoubleCheck.provider(HandlerFactory.create(handlerThreadProvider));
      this.userSessionProvider = DoubleCheck.provider(BackgroundUserSessionFactory.create(userSessionManagerProvider));
      // Reader factory feeds the connection factory; the connection and component factories both
      // feed VbusServiceFactory. These locals are captured only there, so nothing else can reach
      // them.
      Provider<ReaderFactory> readerFactoryProvider = ReaderFactoryFactory.create(contextProvider, devicePreferencesProvider, userSessionProvider);
      Provider<ConnectionFactory> connectionFactoryProvider = ConnectionFactoryFactory.create(userSessionProvider, connectionDbHelperProvider, devicePreferencesProvider, readerFactoryProvider, eldMalfunctionDaoProvider, eventFactoryProvider);
      Provider<VbusComponentFactory> componentFactoryProvider = VbusComponentFactoryFactory.create(assetProvider, connectionDbHelperProvider, devicePreferencesProvider, eldMalfunctionDaoProvider, equipmentUtilProvider, eventFactoryProvider, publisherProvider, syncRequestManagerProvider, userPermissionCheckerProvider, vbusDataProvider);
      // Cached per Impl, so one VbusService keeps one factory together with its handler and
      // session.
      this.vbusServiceFactoryProvider = DoubleCheck.provider(VbusServiceFactory.create(contextProvider, devicePreferencesProvider, handlerProvider, sharedPreferencesProvider, userSessionProvider, connectionFactoryProvider, componentFactoryProvider));
    }

    @Override
    public void inject(VbusService instance) {
      // handlerThreadProvider goes in so the service gets the thread that backs the cached
      // handler.
      new VbusServiceMembersInjector(userSessionManagerProvider, userSessionProvider, devicePreferencesProvider, equipmentUtilProvider,
          eventFactoryProvider, userPermissionCheckerProvider, vbusServiceFactoryProvider, handlerThreadProvider)
          .injectMembers(instance);
    }
  }

  final class BroadcastReceiverSubcomponentBuilder implements VtBroadcastReceiverSubcomponent.Builder {
    @Override
    public VtBroadcastReceiverSubcomponent create(VtBroadcastReceiver instance) {
      Preconditions.checkNotNull(instance);
      return new BroadcastReceiverSubcomponentImpl();
    }
  }

  private final class BroadcastReceiverSubcomponentImpl implements VtBroadcastReceiverSubcomponent {
    @Override
    public void inject(VtBroadcastReceiver instance) {
      // Every receiver gets the app-wide cached ReceiverFactory.
      new VtBroadcastReceiver_MembersInjector(receiverFactoryProvider).injectMembers(instance);
    }
  }

  final class TransferSubcomponentBuilder implements TransferSubcomponent.Builder {
    @Override
    public TransferSubcomponent create(FmcsaTransferFragment instance) {
      Preconditions.checkNotNull(instance);
      return new TransferSubcomponentImpl();
    }
  }

  private final class TransferSubcomponentImpl implements TransferSubcomponent {
    @Override
    public void inject(FmcsaTransferFragment instance) {
      // Seven application providers; fmcsaClientProvider is uncached, so each get builds a new
      // client.
      new TransferFragmentInjector(accountStoreProvider, devicePreferencesProvider, driverHistoryDaoProvider, fmcsaClientProvider,
          networkUtilProvider, userProvider, userPermissionCheckerProvider)
          .injectMembers(instance);
    }
  }

  final class DialogSubcomponentBuilder implements DialogSubcomponent.Builder {
    @Override
    public DialogSubcomponent create(DriverLogFormDialog instance) {
      Preconditions.checkNotNull(instance);
      return new DialogSubcomponentImpl();
    }
  }

  private final class DialogSubcomponentImpl implements DialogSubcomponent {
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private DialogSubcomponentImpl() {
      // One entry, DriverLogFormViewModel, so the view model factory can only create that type.
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsProvider =
          MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1)
              .put(DriverLogFormViewModel.class, (Provider) DriverLogFormViewModelFactory.create(contextProvider, driverDailyUtilProvider, syncRequestManagerProvider, userSessionManagerProvider))
              .build();
      // Not cached: each inject sets a fresh factory on the dialog.
      this.viewModelFactoryProvider = ViewModelFactoryFactory.create(viewModelsProvider);
    }

    @Override
    public void inject(DriverLogFormDialog instance) {
      // Set directly on the field rather than through a members injector, so the field has to stay
      // public for this class, in another package, to write it.
      instance.viewModelFactory = viewModelFactoryProvider.get();
    }
  }

  private final class DialogComponentBuilder implements DialogComponent.Builder {
    private DriverAuthenticationDialog dialog;

    @Override
    public DialogComponentBuilder setDialog(DriverAuthenticationDialog dialog) {
      this.dialog = Preconditions.checkNotNull(dialog);
      return this;
    }

    @Override
    public DialogComponent build() {
      // Throws IllegalStateException unless setDialog was called; setDialog itself rejects null.
      Preconditions.checkBuilderRequirement(dialog, DriverAuthenticationDialog.class);
      return new DialogComponentImpl();
    }
  }

  private final class DialogComponentImpl implements DialogComponent {
    @Override
    public void inject(DriverAuthenticationDialog dialog) {
      // Three providers; loginSessionFetcherProvider is uncached.
      new DriverAuthenticationDialogMembersInjector(userPermissionCheckerProvider, accountStoreProvider, loginSessionFetcherProvider)
          .injectMembers(dialog);
    }
  }

  /**
   * This DutyStatusChangeDialog comes from the dutystatus package; the startbreak package has
   * another class with the same simple name, which DialogInjectorBuilder handles.
   */
  private final class ExtraDialogComponentBuilder implements ExtraDialogComponent.Builder {
    private com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog dialog;

    @Override
    public ExtraDialogComponentBuilder setDialog(com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog dialog) {
      this.dialog = Preconditions.checkNotNull(dialog);
      return this;
    }

    @Override
    public ExtraDialogComponent build() {
      Preconditions.checkBuilderRequirement(dialog, com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog.class);
      return new ExtraDialogComponentImpl(dialog);
    }
  }

  private final class ExtraDialogComponentImpl implements ExtraDialogComponent {
    private final Provider<com.solnonia.drivertraq.dialogs.dutystatus.ActionCallback> callbackProvider;
    /**
     * Field initializers run before the constructor body, so modelProvider already exists when the
     * constructor hands it to ActionCallbackFactory. Both are cached per Impl, so the dialog and
     * its callback share one model.
     */
    private final Provider<com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel> modelProvider = DoubleCheck.provider(DutyStatusChangeModelFactory.create());

    private ExtraDialogComponentImpl(com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog dialog) {
      // The callback receives the dialog itself, the shared model, the event factory and this
      // whole application component.
      this.callbackProvider = DoubleCheck.provider(ActionCallbackFactory.create(
          (Provider) InstanceFactory.create(dialog), modelProvider, eventFactoryProvider,
          InstanceFactory.<AppComponent>create(DaggerAppComponent.this)));
    }

    @Override
    public void inject(com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeDialog dialog) {
      // The injector receives the same model and callback providers the constructor set up.
      new DutyStatusDialog_MembersInjector(modelProvider, callbackProvider).injectMembers(dialog);
    }
  }

  private final class LoginTaskInjectorBuilder implements LoginTaskInjector.Builder {
    @Override
    public LoginTaskInjector build() {
      return new LoginTaskInjectorImpl();
    }
  }

  private final class LoginTaskInjectorImpl implements LoginTaskInjector {
    @Override
    public void injectLoginDialog(LoginTaskActivityDialog loginTaskDialog) {
      // Ten application providers, including the uncached account creator.
      new LoginTaskActivityDialog_MembersInjector(userPreferenceProvider, accountPropertiesProvider, accountProvider, userPermissionCheckerProvider, networkUtilProvider, vehicleBusHelperProvider, devicePreferencesProvider, accountStoreProvider, accountCreatorProvider, receiverFactoryProvider)
          .injectMembers(loginTaskDialog);
    }

    @Override
    public void injectAuthenticator(AppAccountAuthenticator accountAuthenticator) {
      // accountStore is cached, while loginSessionFetcher is not, so each injected authenticator
      // gets its own fetcher.
      accountAuthenticator.accountStore = accountStoreProvider.get();
      accountAuthenticator.loginSessionFetcher = loginSessionFetcherProvider.get();
    }
  }

  private final class AuthInjectorBuilder implements AuthInjector.Builder {
    private AuthenticatorFragment login;

    @Override
    public AuthInjectorBuilder setAuth(AuthenticatorFragment login) {
      this.login = Preconditions.checkNotNull(login);
      return this;
    }

    @Override
    public AuthInjector build() {
      // Throws IllegalStateException unless setAuth was called.
      Preconditions.checkBuilderRequirement(login, AuthenticatorFragment.class);
      return new AuthInjectorImpl(login);
    }
  }

  private final class AuthInjectorImpl implements AuthInjector {
    private final Provider<com.solnonia.vtlib.authentication.AuthenticationCallbacks> callbacksProvider;

    private AuthInjectorImpl(AuthenticatorFragment login) {
      // The login fragment is both the login view and the fragment the activity intent comes from.
      Provider loginProvider = InstanceFactory.create(login);
      // Cached per Impl, so one login fragment keeps one callbacks object however often injectAuth
      // runs.
      this.callbacksProvider = DoubleCheck.provider(AuthenticationCallbacksFactory.create(contextProvider, accountCreatorProvider, accountStoreProvider, accountPropertyApiProvider, accountPropertiesProvider, userSessionManagerProvider, loginProvider, devicePreferencesProvider, AuthActivityIntentFactory.create(loginProvider), schedulerProvider));
    }

    @Override
    public void injectAuth(AuthenticatorFragment login) {
      new LoginFragmentMembersInjector(callbacksProvider, devicePreferencesProvider, networkUtilProvider, apiClientProvider)
          .injectMembers(login);
    }
  }

  private final class DialogInjectorBuilder implements DialogInjector.Builder {
    private com.solnonia.drivertraq.dialogs.startbreak.DutyStatusChangeDialog dialog;

    @Override
    public DialogInjectorBuilder setDialog(com.solnonia.drivertraq.dialogs.startbreak.DutyStatusChangeDialog dialog) {
      this.dialog = Preconditions.checkNotNull(dialog);
      return this;
    }

    @Override
    public DialogInjector build() {
      // Same check as the other builders; this path handles the startbreak DutyStatusChangeDialog.
      Preconditions.checkBuilderRequirement(dialog, com.solnonia.drivertraq.dialogs.startbreak.DutyStatusChangeDialog.class);
      return new DialogInjectorImpl2();
    }
  }

  private final class DialogInjectorImpl2 implements DialogInjector {
    @Override
    public void injectDialog(com.solnonia.drivertraq.dialogs.startbreak.DutyStatusChangeDialog dialog) {
      // A new presenter factory is wired on each call from the context, session manager and event
      // factory.
      new DutyStatusChangeDialog_MembersInjector(StartBreakPresenterFactory.create(contextProvider, userSessionManagerProvider, eventFactoryProvider))
          .injectMembers(dialog);
    }
  }

  private final class AccountDialogInjectorBuilder implements AccountDialogInjector.Builder {
    private CountryCycleSelectorDialogFragment dialog;

    @Override
    public AccountDialogInjectorBuilder setAccountDialog(CountryCycleSelectorDialogFragment dialog) {
      this.dialog = Preconditions.checkNotNull(dialog);
      return this;
    }

    @Override
    public AccountDialogInjector build() {
      // Throws IllegalStateException unless setAccountDialog was called.
      Preconditions.checkBuilderRequirement(dialog, CountryCycleSelectorDialogFragment.class);
      return new AccountDialogInjectorImpl();
    }
  }

  private final class AccountDialogInjectorImpl implements AccountDialogInjector {
    @Override
    public void injectAccountDialog(CountryCycleSelectorDialogFragment dialog) {
      // Presenter built from the session manager, DriverDailyUtil, the EventBus provider and the
      // event factory.
      new CountryCycleSelectorFragmentInjector(CountryCycleSelectorPresenterFactory.create(userSessionManagerProvider, driverDailyUtilProvider, eventBusProvider, eventFactoryProvider))
          .injectMembers(dialog);
    }
  }

  private final class EquipmentManageComponentBuilder implements EquipmentManageComponent.Builder {
    private EquipmentFragment fragment;

    @Override
    public EquipmentManageComponentBuilder setFragment(EquipmentFragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public EquipmentManageComponent build() {
      // Throws IllegalStateException unless setFragment was called.
      Preconditions.checkBuilderRequirement(fragment, EquipmentFragment.class);
      return new EquipmentManageComponentImpl(fragment);
    }
  }

  private final class EquipmentManageComponentImpl implements EquipmentManageComponent {
    private final Provider<com.solnonia.drivertraq.equipment.manage.EquipmentManageView> presenterProvider;

    private EquipmentManageComponentImpl(EquipmentFragment fragment) {
      // The fragment is wrapped as a raw provider and cached with the presenter, so one component
      // gives its fragment one presenter.
      this.presenterProvider = DoubleCheck.provider(EquipmentManageViewFactory.create((Provider) InstanceFactory.create(fragment), userSessionManagerProvider, contentResolverProvider, equipmentUtilProvider, schedulerProvider, syncRequestManagerProvider));
    }

    @Override
    public void inject(EquipmentFragment fragment) {
      new EquipmentPresenterInjector(presenterProvider).injectMembers(fragment);
    }
  }

  private final class MainActivityInjectorBuilder implements MainActivityInjector.Builder {
    private SplashScreenFragment fragment;

    @Override
    public MainActivityInjectorBuilder setMainActivity(SplashScreenFragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MainActivityInjector build() {
      // Throws IllegalStateException unless setMainActivity was called.
      Preconditions.checkBuilderRequirement(fragment, SplashScreenFragment.class);
      return new MainActivityInjectorImpl(fragment);
    }
  }

  private final class MainActivityInjectorImpl implements MainActivityInjector {
    private final Provider<com.solnonia.hvat.main_activity.SplashLoader> presenterProvider;

    private MainActivityInjectorImpl(SplashScreenFragment fragment) {
      Provider<SplashScreenFragment> fragmentProvider = InstanceFactory.create(fragment);
      // The intent is derived from the fragment provider, so it reflects the fragment passed to
      // this Impl.
      Provider<Intent> intentProvider = MainActivityIntentFactory.create(fragmentProvider);
      // Cached per Impl; it takes the fragment, its intent and ten application providers.
      this.presenterProvider = DoubleCheck.provider(SplashLoaderFactory.create((Provider) fragmentProvider, intentProvider, userSessionManagerProvider, accountStoreProvider, userPermissionCheckerProvider, accountCreatorProvider, contextProvider, accountPropertiesProvider, userPreferenceProvider, devicePreferencesProvider, schedulerProvider));
    }

    @Override
    public void injectMainActivity(SplashScreenFragment fragment) {
      // notificationManagerProvider is uncached, so the fragment's injector receives a provider
      // that asks the factory anew.
      new SplashFragment_MembersInjector(presenterProvider, notificationManagerProvider).injectMembers(fragment);
    }
  }

  private final class DvirItemComponentBuilder implements DvirItemComponent.Builder {
    private DvirHistoryFragment fragment;

    @Override
    public DvirItemComponentBuilder setFragment(DvirHistoryFragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public DvirItemComponent build() {
      // Throws IllegalStateException unless setFragment was called.
      Preconditions.checkBuilderRequirement(fragment, DvirHistoryFragment.class);
      return new DvirItemComponentImpl(fragment);
    }
  }

  private final class DvirItemComponentImpl implements DvirItemComponent {
    private final Provider<com.solnonia.drivertraq.dvir.SessionUpdateCallback> presenterProvider;

    private DvirItemComponentImpl(DvirHistoryFragment fragment) {
      // Cached per Impl; the form history sync provider it takes is uncached, so that sync is
      // built when this presenter is.
      this.presenterProvider = DoubleCheck.provider(SessionUpdateCallbackFactory.create(contextProvider, (Provider) InstanceFactory.create(fragment), dvirFormHistorySyncProvider, equipmentUtilProvider, networkUtilProvider, schedulerProvider, userPermissionCheckerProvider));
    }

    @Override
    public void inject(DvirHistoryFragment fragment) {
      new DvirHistoryInjector(presenterProvider).injectMembers(fragment);
    }
  }
}
