/*
 * Supplies a ReceiverFactory to Dagger from fourteen dependencies. get() pulls one value from each
 * provider and passes them in a fixed order to the static provideTripManager. That method forwards
 * them to AppModule.provideTripManager and rejects a null result. create() only wraps the
 * providers in a new factory, and the static method also serves callers that already hold the
 * values. The only state is the set of final provider fields assigned in the constructor.
 */
package app.di.providers;

import android.content.Context;

import app.hos.receivers.ReceiverFactory;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.provider.dao.AccountProvider;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.AssetStatusRepository;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ReceiverFactoryFactory implements Factory<ReceiverFactory> {
  /**
   * Each field holds a provider, not a value. Values are fetched only when get() runs, so nothing
   * is resolved when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * Supplies an AssetProvider instance, which is why the field name ends in ProviderProvider.
   */
  private final Provider<AssetProvider> assetProviderProvider;

  private final Provider<AccountProvider> accountProviderProvider;

  private final Provider<EquipmentUtil> equipmentUtilProvider;

  private final Provider<DriverDailyUtil> driverDailyUtilProvider;

  private final Provider<DriverHistoryDao> driverHistoryDaoProvider;

  private final Provider<VehicleBusHelper> vehicleBusHelperProvider;

  private final Provider<AssetStatusRepository> assetStatusRepositoryProvider;

  /**
   * UserPermissionChecker is forwarded like the other values, and this factory performs no
   * permission checks of its own.
   */
  private final Provider<UserPermissionChecker> userPermissionCheckerProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  /**
   * IntegrationPointsPublisher is passed through unchanged, and this class never calls it.
   */
  private final Provider<IntegrationPointsPublisher> integrationPointsPublisherProvider;

  private final Provider<SyncRequestManager> syncRequestManagerProvider;

  public ReceiverFactoryFactory(Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<AssetProvider> assetProviderProvider,
      Provider<AccountProvider> accountProviderProvider, Provider<EquipmentUtil> equipmentUtilProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<VehicleBusHelper> vehicleBusHelperProvider,
      Provider<AssetStatusRepository> assetStatusRepositoryProvider,
      Provider<UserPermissionChecker> userPermissionCheckerProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<IntegrationPointsPublisher> integrationPointsPublisherProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    // Stores the fourteen providers without calling them, so constructing the factory triggers no
    // dependency creation.
    this.contextProvider = contextProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.assetProviderProvider = assetProviderProvider;
    this.accountProviderProvider = accountProviderProvider;
    this.equipmentUtilProvider = equipmentUtilProvider;
    this.driverDailyUtilProvider = driverDailyUtilProvider;
    this.driverHistoryDaoProvider = driverHistoryDaoProvider;
    this.vehicleBusHelperProvider = vehicleBusHelperProvider;
    this.assetStatusRepositoryProvider = assetStatusRepositoryProvider;
    this.userPermissionCheckerProvider = userPermissionCheckerProvider;
    this.gsonProvider = gsonProvider;
    this.integrationPointsPublisherProvider = integrationPointsPublisherProvider;
    this.syncRequestManagerProvider = syncRequestManagerProvider;
  }

  @Override
  public ReceiverFactory get() {
    // Providers are invoked left to right, from context to syncRequestManager; if any throws, the
    // rest are not called and AppModule is never reached. Nothing is cached, so each get() returns
    // whatever AppModule.provideTripManager builds for that call.
    return provideTripManager(contextProvider.get(), userSessionManagerProvider.get(), hosAccountPropertiesProvider.get(), assetProviderProvider.get(), accountProviderProvider.get(), equipmentUtilProvider.get(), driverDailyUtilProvider.get(), driverHistoryDaoProvider.get(), vehicleBusHelperProvider.get(), assetStatusRepositoryProvider.get(), userPermissionCheckerProvider.get(), gsonProvider.get(), integrationPointsPublisherProvider.get(), syncRequestManagerProvider.get());
  }

  public static ReceiverFactoryFactory create(Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<AssetProvider> assetProviderProvider,
      Provider<AccountProvider> accountProviderProvider, Provider<EquipmentUtil> equipmentUtilProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<VehicleBusHelper> vehicleBusHelperProvider,
      Provider<AssetStatusRepository> assetStatusRepositoryProvider,
      Provider<UserPermissionChecker> userPermissionCheckerProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<IntegrationPointsPublisher> integrationPointsPublisherProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    // Allocates a new factory on every call and stores the providers by reference without
    // resolving them.
    return new ReceiverFactoryFactory(contextProvider, userSessionManagerProvider, hosAccountPropertiesProvider, assetProviderProvider, accountProviderProvider, equipmentUtilProvider, driverDailyUtilProvider, driverHistoryDaoProvider, vehicleBusHelperProvider, assetStatusRepositoryProvider, userPermissionCheckerProvider, gsonProvider, integrationPointsPublisherProvider, syncRequestManagerProvider);
  }

  /**
   * Returns a ReceiverFactory by forwarding to AppModule.provideTripManager. The assetUtil
   * parameter, in sixth position, receives the EquipmentUtil value.
   */
  public static ReceiverFactory provideTripManager(Context context,
      UserSessionManager userSessionManager, HosAccountProperties hosAccountProperties,
      AssetProvider assetProvider, AccountProvider accountProvider, EquipmentUtil assetUtil,
      DriverDailyUtil driverDailyUtil, DriverHistoryDao driverHistoryDao,
      VehicleBusHelper vehicleBusHelper, AssetStatusRepository assetStatusRepository,
      UserPermissionChecker userPermissionChecker, com.google.gson.Gson gson,
      IntegrationPointsPublisher integrationPointsPublisher,
      SyncRequestManager syncRequestManager) {
    // Preconditions.checkNotNull returns a non-null result unchanged and otherwise throws a
    // NullPointerException with this message, so an injected ReceiverFactory is never null.
    return Preconditions.checkNotNull(AppModule.provideTripManager(context, userSessionManager, hosAccountProperties, assetProvider, accountProvider, assetUtil, driverDailyUtil, driverHistoryDao, vehicleBusHelper, assetStatusRepository, userPermissionChecker, gson, integrationPointsPublisher, syncRequestManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
