/*
 * Builds a UserSessionManager for injection. The constructor or create() captures sixteen
 * providers. get() draws one value from each and routes them through the static
 * provideApplicationComponent to AppModule.provideApp. The factory holds nothing but the providers
 * and caches no result. Any sharing of dependency instances between calls comes from the providers
 * themselves. The field list, the constructor, create(), get() and the static method all use one
 * parameter order, and get() resolves dependencies in that same order.
 */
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
  /**
   * Context is first in every parameter list here, so it is the first provider get() resolves.
   */
  private final Provider<Context> contextProvider;

  /**
   * Second in order. Its value is passed as the account argument of provideApp.
   */
  private final Provider<AccountPropertySync> accountPropertySyncProvider;

  private final Provider<AccountStore> accountStoreProvider;

  /**
   * The parameter names in provideApplicationComponent do not follow the types (this value arrives
   * as util). Only position carries the binding.
   */
  private final Provider<VehicleBusHelper> vehicleBusHelperProvider;

  private final Provider<AssetStatusRepository> assetStatusRepositoryProvider;

  private final Provider<DriverDailyUtil> driverDailyUtilProvider;

  /**
   * Passed to provideApp in the seventh position, under the parameter name store.
   */
  private final Provider<DriverHistoryDao> driverHistoryDaoProvider;

  private final Provider<EquipmentUtil> equipmentUtilProvider;

  /**
   * EventFactory is also a dependency of VbusComponentFactoryFactory in this package, so both
   * factories draw on a provider of the same type.
   */
  private final Provider<EventFactory> eventFactoryProvider;

  private final Provider<IntegrationPointsPublisher> publisherProvider;

  private final Provider<AccountProvider> accountProvider;

  /**
   * SharedPreferences is the Android platform type. This factory does not choose which preferences
   * file it is; it passes on whatever the provider yields.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  private final Provider<SyncRequestManager> syncRequestManagerProvider;

  /**
   * UserProvider is the type that UserProviderFactory in this package supplies.
   */
  private final Provider<UserProvider> userProvider;

  /**
   * UserSessionFactory is the type that UserSessionFactoryFactory in this package supplies, via
   * AppModule.provideLoginManager.
   */
  private final Provider<UserSessionFactory> userSessionFactoryProvider;

  /**
   * Last provider in every list, so get() resolves it after the other fifteen have succeeded.
   */
  private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;

  /**
   * Stores the providers without calling them. Nothing is resolved until get(), so building this
   * factory never triggers construction of any dependency.
   */
  public UserSessionManagerFactory(Provider<Context> contextProvider,
      Provider<AccountPropertySync> accountPropertySyncProvider, Provider<AccountStore> accountStoreProvider,
      Provider<VehicleBusHelper> vehicleBusHelperProvider, Provider<AssetStatusRepository> assetStatusRepositoryProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider, Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<EquipmentUtil> equipmentUtilProvider, Provider<EventFactory> eventFactoryProvider,
      Provider<IntegrationPointsPublisher> publisherProvider,
      Provider<AccountProvider> accountProvider, Provider<SharedPreferences> preferencesProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider, Provider<UserProvider> userProvider,
      Provider<UserSessionFactory> userSessionFactoryProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider) {
    // Plain assignments, with no null check. A null provider surfaces as NullPointerException only
    // when get() reaches it.
    this.contextProvider = contextProvider;
    this.accountPropertySyncProvider = accountPropertySyncProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.vehicleBusHelperProvider = vehicleBusHelperProvider;
    this.assetStatusRepositoryProvider = assetStatusRepositoryProvider;
    this.driverDailyUtilProvider = driverDailyUtilProvider;
    this.driverHistoryDaoProvider = driverHistoryDaoProvider;
    this.equipmentUtilProvider = equipmentUtilProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.publisherProvider = publisherProvider;
    this.accountProvider = accountProvider;
    this.preferencesProvider = preferencesProvider;
    this.syncRequestManagerProvider = syncRequestManagerProvider;
    this.userProvider = userProvider;
    this.userSessionFactoryProvider = userSessionFactoryProvider;
    this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
  }

  /**
   * Example: if the ninth provider (eventFactoryProvider) throws, providers one to eight have
   * already run and ten to sixteen are never called. No partial UserSessionManager is produced.
   */
  @Override
  public UserSessionManager get() {
    // Providers are called left to right in parameter order, once each per get(). The sixteen
    // arguments must stay aligned with the parameter list of provideApplicationComponent.
    return provideApplicationComponent(contextProvider.get(), accountPropertySyncProvider.get(), accountStoreProvider.get(), vehicleBusHelperProvider.get(), assetStatusRepositoryProvider.get(), driverDailyUtilProvider.get(), driverHistoryDaoProvider.get(), equipmentUtilProvider.get(), eventFactoryProvider.get(), publisherProvider.get(), accountProvider.get(), preferencesProvider.get(), syncRequestManagerProvider.get(), userProvider.get(), userSessionFactoryProvider.get(), vtDevicePreferencesProvider.get());
  }

  /**
   * Takes the same parameter order as the constructor. Adding a dependency means changing the
   * fields, the constructor, this method, get() and provideApplicationComponent together.
   */
  public static UserSessionManagerFactory create(Provider<Context> contextProvider,
      Provider<AccountPropertySync> accountPropertySyncProvider, Provider<AccountStore> accountStoreProvider,
      Provider<VehicleBusHelper> vehicleBusHelperProvider, Provider<AssetStatusRepository> assetStatusRepositoryProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider, Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<EquipmentUtil> equipmentUtilProvider, Provider<EventFactory> eventFactoryProvider,
      Provider<IntegrationPointsPublisher> publisherProvider,
      Provider<AccountProvider> accountProvider, Provider<SharedPreferences> preferencesProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider, Provider<UserProvider> userProvider,
      Provider<UserSessionFactory> userSessionFactoryProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider) {
    // Each call returns a new, independent factory. Two factories built from the same providers
    // behave the same, because neither keeps state beyond those providers.
    return new UserSessionManagerFactory(contextProvider, accountPropertySyncProvider, accountStoreProvider, vehicleBusHelperProvider, assetStatusRepositoryProvider, driverDailyUtilProvider, driverHistoryDaoProvider, equipmentUtilProvider, eventFactoryProvider, publisherProvider, accountProvider, preferencesProvider, syncRequestManagerProvider, userProvider, userSessionFactoryProvider, vtDevicePreferencesProvider);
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
