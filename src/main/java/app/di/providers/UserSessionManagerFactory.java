package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AccountProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.AssetStatusRepository;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.VehicleBusHelper;

import app.api.AccountPropertySync;
import app.hos.receivers.UserSessionFactory;
import app.driverhistory.EventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Assembles UserSessionManager from sixteen dependencies. Each get() resolves all sixteen
 * providers before it calls AppModule.provideApp, so a failure in any provider aborts the call
 * before the module method runs.
 */
public final class UserSessionManagerFactory implements Factory<UserSessionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountPropertySync> accountProvider;

  private final Provider<AccountStore> authProvider;

  private final Provider<VehicleBusHelper> utilProvider;

  private final Provider<AssetStatusRepository> clockProvider;

  private final Provider<DriverDailyUtil> serviceProvider;

  private final Provider<DriverHistoryDao> storeProvider;

  private final Provider<EquipmentUtil> networkProvider;

  private final Provider<EventFactory> eventProvider;

  private final Provider<IntegrationPointsPublisher> publisherProvider;

  private final Provider<AccountProvider> dataProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<SyncRequestManager> syncProvider;

  private final Provider<UserProvider> dbProvider;

  private final Provider<UserSessionFactory> repoProvider;

  private final Provider<VtDevicePreferences> devicePrefsProvider;

  /**
   * Stores the providers without calling them. Nothing is resolved until get(), so building this
   * factory never triggers construction of any dependency.
   */
  public UserSessionManagerFactory(Provider<Context> contextProvider,
      Provider<AccountPropertySync> accountProvider, Provider<AccountStore> authProvider,
      Provider<VehicleBusHelper> utilProvider, Provider<AssetStatusRepository> clockProvider,
      Provider<DriverDailyUtil> serviceProvider, Provider<DriverHistoryDao> storeProvider,
      Provider<EquipmentUtil> networkProvider, Provider<EventFactory> eventProvider,
      Provider<IntegrationPointsPublisher> publisherProvider,
      Provider<AccountProvider> dataProvider, Provider<SharedPreferences> preferencesProvider,
      Provider<SyncRequestManager> syncProvider, Provider<UserProvider> dbProvider,
      Provider<UserSessionFactory> repoProvider,
      Provider<VtDevicePreferences> devicePrefsProvider) {
    this.contextProvider = contextProvider;
    this.accountProvider = accountProvider;
    this.authProvider = authProvider;
    this.utilProvider = utilProvider;
    this.clockProvider = clockProvider;
    this.serviceProvider = serviceProvider;
    this.storeProvider = storeProvider;
    this.networkProvider = networkProvider;
    this.eventProvider = eventProvider;
    this.publisherProvider = publisherProvider;
    this.dataProvider = dataProvider;
    this.preferencesProvider = preferencesProvider;
    this.syncProvider = syncProvider;
    this.dbProvider = dbProvider;
    this.repoProvider = repoProvider;
    this.devicePrefsProvider = devicePrefsProvider;
  }

  @Override
  public UserSessionManager get() {
    // Providers are called left to right in parameter order, once each per get(). The sixteen
    // arguments must stay aligned with the parameter list of provideApplicationComponent.
    return provideApplicationComponent(contextProvider.get(), accountProvider.get(), authProvider.get(), utilProvider.get(), clockProvider.get(), serviceProvider.get(), storeProvider.get(), networkProvider.get(), eventProvider.get(), publisherProvider.get(), dataProvider.get(), preferencesProvider.get(), syncProvider.get(), dbProvider.get(), repoProvider.get(), devicePrefsProvider.get());
  }

  /**
   * Takes the same parameter order as the constructor. Adding a dependency means changing the
   * fields, the constructor, this method, get() and provideApplicationComponent together.
   */
  public static UserSessionManagerFactory create(Provider<Context> contextProvider,
      Provider<AccountPropertySync> accountProvider, Provider<AccountStore> authProvider,
      Provider<VehicleBusHelper> utilProvider, Provider<AssetStatusRepository> clockProvider,
      Provider<DriverDailyUtil> serviceProvider, Provider<DriverHistoryDao> storeProvider,
      Provider<EquipmentUtil> networkProvider, Provider<EventFactory> eventProvider,
      Provider<IntegrationPointsPublisher> publisherProvider,
      Provider<AccountProvider> dataProvider, Provider<SharedPreferences> preferencesProvider,
      Provider<SyncRequestManager> syncProvider, Provider<UserProvider> dbProvider,
      Provider<UserSessionFactory> repoProvider,
      Provider<VtDevicePreferences> devicePrefsProvider) {
    return new UserSessionManagerFactory(contextProvider, accountProvider, authProvider, utilProvider, clockProvider, serviceProvider, storeProvider, networkProvider, eventProvider, publisherProvider, dataProvider, preferencesProvider, syncProvider, dbProvider, repoProvider, devicePrefsProvider);
  }

  /**
   * This static entry point skips the providers and is for callers that already hold every
   * dependency.
   */
  public static UserSessionManager provideApplicationComponent(Context context,
      AccountPropertySync account, AccountStore auth, VehicleBusHelper util,
      AssetStatusRepository clock, DriverDailyUtil service, DriverHistoryDao store,
      EquipmentUtil network, EventFactory event, IntegrationPointsPublisher publisher,
      AccountProvider data, SharedPreferences preferences, SyncRequestManager sync,
      UserProvider db, UserSessionFactory repo, VtDevicePreferences devicePrefs) {
    // A null from AppModule.provideApp throws NullPointerException here, so injection sites never
    // see a null UserSessionManager.
    return Preconditions.checkNotNull(AppModule.provideApp(context, account, auth, util, clock, service, store, network, event, publisher, data, preferences, sync, db, repo, devicePrefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
