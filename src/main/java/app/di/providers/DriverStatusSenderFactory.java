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
   * Providers are held unresolved. Names such as settingsProvider, dbProvider and storeProvider do
   * not describe their types (DriverStatusSync, AssetProvider, UserProvider), so match by type and
   * position.
   */
  private final Provider<Context> contextProvider;

  private final Provider<HosAccountProperties> utilProvider;

  private final Provider<DriverStatusSync> settingsProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<AssetProvider> dbProvider;

  private final Provider<NetworkUtil> networkProvider;

  private final Provider<DriverStatusProvider> eventProvider;

  private final Provider<UserProvider> storeProvider;

  private final Provider<IntegrationPointsPublisher> publisherProvider;

  public DriverStatusSenderFactory(
      Provider<Context> contextProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<DriverStatusSync> settingsProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<AssetProvider> dbProvider,
      Provider<NetworkUtil> networkProvider,
      Provider<DriverStatusProvider> eventProvider,
      Provider<UserProvider> storeProvider,
      Provider<IntegrationPointsPublisher> publisherProvider) {
    this.contextProvider = contextProvider;
    this.utilProvider = utilProvider;
    this.settingsProvider = settingsProvider;
    this.preferencesProvider = preferencesProvider;
    this.dbProvider = dbProvider;
    this.networkProvider = networkProvider;
    this.eventProvider = eventProvider;
    this.storeProvider = storeProvider;
    this.publisherProvider = publisherProvider;
  }

  /**
   * Static creator with the same argument order as the constructor. Callers must match it type for
   * type.
   */
  public static DriverStatusSenderFactory create(
      Provider<Context> contextProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<DriverStatusSync> settingsProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<AssetProvider> dbProvider,
      Provider<NetworkUtil> networkProvider,
      Provider<DriverStatusProvider> eventProvider,
      Provider<UserProvider> storeProvider,
      Provider<IntegrationPointsPublisher> publisherProvider) {
    return new DriverStatusSenderFactory(contextProvider, utilProvider, settingsProvider, preferencesProvider, dbProvider, networkProvider, eventProvider, storeProvider, publisherProvider);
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

  @Override
  public DriverStatusSender get() {
    // All nine providers are asked again on every call, left to right, and the module method runs
    // again. No instance is kept here.
    return provideServiceManager(contextProvider.get(), utilProvider.get(), settingsProvider.get(), preferencesProvider.get(), dbProvider.get(), networkProvider.get(), eventProvider.get(), storeProvider.get(), publisherProvider.get());
  }
}
