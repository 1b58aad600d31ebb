/*
 * Builds a ConnectionFactory from six injected providers by delegating to
 * ServiceModule.createConnectionFactory. The factory holds only the providers. get() asks each
 * provider for a value in declaration order and hands the six values to the static
 * provideRepository, which makes the call and rejects a null result. Nothing is cached here, so
 * every get() runs createConnectionFactory again on freshly resolved inputs.
 */
package app.di.providers;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import app.bluetooth.ConnectionFactory;
import ble.gatt.ReaderFactory;
import app.driverhistory.EventFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectionFactoryFactory implements Factory<ConnectionFactory> {
  private final Provider<IUserSession> userSessionProvider;

  private final Provider<DeviceManagerConnectionDbHelper> deviceManagerConnectionDbHelperProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  /**
   * This provider is resolved inside get(). A ConnectionFactory therefore receives whatever that
   * provider returns at that moment, and ReaderFactoryFactory returns a freshly built one on
   * each call.
   */
  private final Provider<ReaderFactory> readerFactoryProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  /**
   * Stores the providers without calling them, so no dependency is resolved or created until get()
   * runs.
   */
  public ConnectionFactoryFactory(Provider<IUserSession> userSessionProvider,
                              Provider<DeviceManagerConnectionDbHelper> deviceManagerConnectionDbHelperProvider,
                              Provider<VtDevicePreferences> devicePreferencesProvider,
                              Provider<ReaderFactory> readerFactoryProvider,
                              Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
                              Provider<EventFactory> eventFactoryProvider) {
    this.userSessionProvider = userSessionProvider;
    this.deviceManagerConnectionDbHelperProvider = deviceManagerConnectionDbHelperProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
    this.readerFactoryProvider = readerFactoryProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.eventFactoryProvider = eventFactoryProvider;
  }

  /**
   * Static entry point with the same effect as the constructor; it adds no caching or checks.
   */
  public static ConnectionFactoryFactory create(Provider<IUserSession> userSessionProvider,
      Provider<DeviceManagerConnectionDbHelper> deviceManagerConnectionDbHelperProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<ReaderFactory> readerFactoryProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider) {
    return new ConnectionFactoryFactory(userSessionProvider, deviceManagerConnectionDbHelperProvider, devicePreferencesProvider,
        readerFactoryProvider, eldMalfunctionDaoProvider, eventFactoryProvider);
  }

  /**
   * Usable without a factory instance when the six values are already at hand. sessionSettings is
   * the ReaderFactory and config is the EventFactory, and both are passed on in the same
   * positions.
   */
  public static ConnectionFactory provideRepository(
      IUserSession userSession,
      DeviceManagerConnectionDbHelper db,
      VtDevicePreferences devicePreferences,
      ReaderFactory sessionSettings, EldMalfunctionDao dao, EventFactory config) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message if
    // ServiceModule returns null, so callers never receive null.
    return Preconditions.checkNotNull(ServiceModule.createConnectionFactory(userSession, db, devicePreferences, sessionSettings, dao, config), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConnectionFactory get() {
    // Java evaluates these arguments left to right, so the providers run in the order shown. The
    // six types are all distinct, so a misordered argument fails to compile instead of wiring the
    // wrong value.
    return provideRepository(userSessionProvider.get(), deviceManagerConnectionDbHelperProvider.get(),devicePreferencesProvider.get(), readerFactoryProvider.get(), eldMalfunctionDaoProvider.get(), eventFactoryProvider.get());
  }
}
