/*
 * Builds a DriverStatusSender by passing nine resolved dependencies to
 * ServiceModule.provideDriverStatusSender. The constructor or create() stores nine Provider
 * handles. get() resolves them in parameter order and hands the values to the static
 * provideServiceManager, which forwards them and turns a null result into NullPointerException.
 * Nothing built is kept, so every get() runs the module method again. DriverStatusWatcherFactory
 * takes a DriverStatusSender as one of its inputs, the type this factory yields.
 */
package app.di.providers;

import android.content.Context;

import app.api.DriverStatusSync;
import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverStatusProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.NetworkUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ServiceModule#provideDriverStatusSender
 */
public final class DriverStatusSenderFactory implements Factory<DriverStatusSender> {
  /**
   * Providers are held unresolved.
   */
  private final Provider<Context> contextProvider;

  /**
   * Second argument, received by provideServiceManager as util.
   */
  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * Supplies the app.api.DriverStatusSync type that DriverStatusSyncFactory yields. It is the
   * third argument, received as settings.
   */
  private final Provider<DriverStatusSync> driverStatusSyncProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  /**
   * Fifth argument, received as db.
   */
  private final Provider<AssetProvider> assetProvider;

  private final Provider<NetworkUtil> networkUtilProvider;

  /**
   * Supplies the type DriverStatusProviderFactory yields. It is the seventh argument, received as
   * event.
   */
  private final Provider<DriverStatusProvider> driverStatusProvider;

  private final Provider<UserProvider> userProvider;

  /**
   * Last argument, and the only dependency imported from the com.solnonia.hos_integration package.
   */
  private final Provider<IntegrationPointsPublisher> publisherProvider;

  /**
   * Assignments only. A null Provider is accepted here and fails with NullPointerException when
   * get() calls it.
   */
  public DriverStatusSenderFactory(
      Provider<Context> contextProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<DriverStatusSync> driverStatusSyncProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<AssetProvider> assetProvider,
      Provider<NetworkUtil> networkUtilProvider,
      Provider<DriverStatusProvider> driverStatusProvider,
      Provider<UserProvider> userProvider,
      Provider<IntegrationPointsPublisher> publisherProvider) {
    this.contextProvider = contextProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.driverStatusSyncProvider = driverStatusSyncProvider;
    this.preferencesProvider = preferencesProvider;
    this.assetProvider = assetProvider;
    this.networkUtilProvider = networkUtilProvider;
    this.driverStatusProvider = driverStatusProvider;
    this.userProvider = userProvider;
    this.publisherProvider = publisherProvider;
  }

  /**
   * Static creator with the same argument order as the constructor. Callers must match it type for
   * type.
   */
  public static DriverStatusSenderFactory create(
      Provider<Context> contextProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<DriverStatusSync> driverStatusSyncProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<AssetProvider> assetProvider,
      Provider<NetworkUtil> networkUtilProvider,
      Provider<DriverStatusProvider> driverStatusProvider,
      Provider<UserProvider> userProvider,
      Provider<IntegrationPointsPublisher> publisherProvider) {
    // Forwards the providers unresolved, so creating the factory asks for no dependency value.
    return new DriverStatusSenderFactory(contextProvider, hosAccountPropertiesProvider, driverStatusSyncProvider, preferencesProvider, assetProvider, networkUtilProvider, driverStatusProvider, userProvider, publisherProvider);
  }

  /**
   * Mirrors the parameter order of ServiceModule.provideDriverStatusSender. A change there must be
   * repeated here and in get().
   */
  public static DriverStatusSender provideServiceManager(
      Context context,
      HosAccountProperties util,
      DriverStatusSync settings,
      VtDevicePreferences preferences,
      AssetProvider db,
      NetworkUtil network,
      DriverStatusProvider event,
      UserProvider store,
      IntegrationPointsPublisher publisher) {
    // A null result throws NullPointerException with this message rather than being injected.
    return Preconditions.checkNotNull(ServiceModule.provideDriverStatusSender(context, util, settings, preferences, db, network, event, store, publisher), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * An exception from any provider ends get() at that point. Later providers are not asked and the
   * module method does not run.
   */
  @Override
  public DriverStatusSender get() {
    // All nine providers are asked again on every call, left to right, and the module method runs
    // again. No instance is kept here.
    return provideServiceManager(contextProvider.get(), hosAccountPropertiesProvider.get(), driverStatusSyncProvider.get(), preferencesProvider.get(), assetProvider.get(), networkUtilProvider.get(), driverStatusProvider.get(), userProvider.get(), publisherProvider.get());
  }
}
