/*
 * Creates the vtlib service_vbus.VbusServiceFactory by passing seven resolved inputs to
 * ServiceModule.createVbusServiceLoop. This class shares the simple name VbusServiceFactory, so
 * the produced type is written fully qualified; importing it would clash with this class's name.
 * get() resolves each provider and hands the values to the static provideVbusService, which turns
 * a null result into an exception.
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_vbus.VbusComponentFactory;

import app.bluetooth.ConnectionFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a service_vbus.VbusServiceFactory from seven providers. Nothing here caches the result, so every get()
 * produces a new loop.
 */
public final class VbusServiceFactory implements Factory<com.solnonia.vtlib.services.service_vbus.VbusServiceFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<IUserSession> userSessionProvider;

  /**
   * Supplies the ConnectionFactory that provideVbusService receives as repo; this is the type
   * ConnectionFactoryFactory produces.
   */
  private final Provider<ConnectionFactory> connectionFactoryProvider;

  private final Provider<VbusComponentFactory> vbusComponentFactoryProvider;

  /**
   * Stores the seven providers as given; none is called until get().
   */
  public VbusServiceFactory(Provider<Context> contextProvider,
                              Provider<VtDevicePreferences> devicePreferencesProvider,
                              Provider<Handler> handlerProvider,
                              Provider<SharedPreferences> sharedPreferencesProvider,
                              Provider<IUserSession> userSessionProvider,
                              Provider<ConnectionFactory> connectionFactoryProvider,
                              Provider<VbusComponentFactory> vbusComponentFactoryProvider) {
    this.contextProvider = contextProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
    this.handlerProvider = handlerProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.userSessionProvider = userSessionProvider;
    this.connectionFactoryProvider = connectionFactoryProvider;
    this.vbusComponentFactoryProvider = vbusComponentFactoryProvider;
  }

  /**
   * Static equivalent of the constructor.
   */
  public static VbusServiceFactory create(Provider<Context> contextProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<Handler> handlerProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<IUserSession> userSessionProvider,
      Provider<ConnectionFactory> connectionFactoryProvider,
      Provider<VbusComponentFactory> vbusComponentFactoryProvider) {
    return new VbusServiceFactory(contextProvider, devicePreferencesProvider, handlerProvider, sharedPreferencesProvider,
        userSessionProvider, connectionFactoryProvider, vbusComponentFactoryProvider);
  }

  /**
   * The parameter order here, not the field order, decides what createVbusServiceLoop receives:
   * context, device preferences, the Handler mh, shared preferences, user session, repo, then the
   * component factory.
   */
  public static com.solnonia.vtlib.services.service_vbus.VbusServiceFactory provideVbusService(
      Context context,
      VtDevicePreferences devicePreferences,
      Handler mh,
      SharedPreferences sharedPrefs,
      IUserSession userSession,
      ConnectionFactory repo,
      VbusComponentFactory vbusComponentFactory) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when
    // createVbusServiceLoop returns null.
    return Preconditions.checkNotNull(ServiceModule.createVbusServiceLoop(context, devicePreferences, mh, sharedPrefs, userSession, repo, vbusComponentFactory), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.solnonia.vtlib.services.service_vbus.VbusServiceFactory get() {
    // All seven providers are called on every get(), left to right, so each call also pays the
    // cost of building whatever connectionFactoryProvider returns.
    return provideVbusService( contextProvider.get(), devicePreferencesProvider.get(), handlerProvider.get(), sharedPreferencesProvider.get(), userSessionProvider.get(), connectionFactoryProvider.get(), vbusComponentFactoryProvider.get());
  }
}
