/*
 * Supplies a DriverStatusWatcher to Dagger by resolving seven providers and handing the values to
 * ServiceModuleFactories.createHosService. get() is the instance path and create() builds a fresh
 * factory around the providers. The static createHosService lets callers pass values they have
 * already resolved. The providers are stored once in final fields and read again on every get().
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.services.driverstatus.DriverStatusWatcher;
import com.solnonia.vtlib.util.HosAccountProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DriverStatusWatcherFactory implements Factory<DriverStatusWatcher> {
  private final Provider<Context> contextProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;

  private final Provider<DriverStatusSender> driverStatusSenderProvider;

  /**
   * SharedPreferences is injected separately from VtDevicePreferences, and both are forwarded
   * unchanged to the module method.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<IUserSession> userSessionProvider;

  /**
   * The Handler comes from its provider and is passed last; this factory neither creates nor
   * inspects it.
   */
  private final Provider<Handler> handlerProvider;

  public DriverStatusWatcherFactory(Provider<Context> contextProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<DriverStatusSender> driverStatusSenderProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUserSession> userSessionProvider, Provider<Handler> handlerProvider) {
    this.contextProvider = contextProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
    this.driverStatusSenderProvider = driverStatusSenderProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.userSessionProvider = userSessionProvider;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public DriverStatusWatcher get() {
    // Each call asks every provider again, in order from context to handler. Whether the watcher
    // or its inputs are shared therefore depends on how those providers are scoped.
    return createHosService(contextProvider.get(), hosAccountPropertiesProvider.get(), vtDevicePreferencesProvider.get(), driverStatusSenderProvider.get(), sharedPreferencesProvider.get(), userSessionProvider.get(), handlerProvider.get());
  }

  public static DriverStatusWatcherFactory create(Provider<Context> contextProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<DriverStatusSender> driverStatusSenderProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUserSession> userSessionProvider, Provider<Handler> handlerProvider) {
    // Every call allocates a new factory, and nothing is cached at class level.
    return new DriverStatusWatcherFactory(contextProvider, hosAccountPropertiesProvider, vtDevicePreferencesProvider, driverStatusSenderProvider, sharedPreferencesProvider, userSessionProvider, handlerProvider);
  }

  public static DriverStatusWatcher createHosService(Context context,
      HosAccountProperties hosAccountProperties, VtDevicePreferences vtDevicePreferences,
      DriverStatusSender driverStatusSender, SharedPreferences prefs, IUserSession userSession,
      Handler handler) {
    // Forwards to ServiceModuleFactories.createHosService and returns its result as the
    // DriverStatusWatcher. A null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(ServiceModuleFactories.createHosService(context, hosAccountProperties, vtDevicePreferences, driverStatusSender, prefs, userSession, handler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
