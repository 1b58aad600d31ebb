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

/**
 * Supplies the ConnectionFactory that VbusServiceFactory passes into createVbusServiceLoop. It
 * takes six inputs, including a ReaderFactory and an EldMalfunctionDao.
 */
public final class ConnectionFactoryFactory implements Factory<ConnectionFactory> {
  private final Provider<IUserSession> userSessionProvider;

  private final Provider<DeviceManagerConnectionDbHelper> databaseProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  /**
   * This provider is resolved inside get(). A ConnectionFactory therefore receives whatever that
   * provider returns at that moment, and ReaderFactoryFactory returns a freshly built one on
   * each call.
   */
  private final Provider<ReaderFactory> sessionSettingsProvider;

  private final Provider<EldMalfunctionDao> dataProvider;

  private final Provider<EventFactory> configProvider;

  public ConnectionFactoryFactory(Provider<IUserSession> userSessionProvider,
                              Provider<DeviceManagerConnectionDbHelper> databaseProvider,
                              Provider<VtDevicePreferences> devicePreferencesProvider,
                              Provider<ReaderFactory> sessionSettingsProvider,
                              Provider<EldMalfunctionDao> dataProvider,
                              Provider<EventFactory> configProvider) {
    this.userSessionProvider = userSessionProvider;
    this.databaseProvider = databaseProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
    this.sessionSettingsProvider = sessionSettingsProvider;
    this.dataProvider = dataProvider;
    this.configProvider = configProvider;
  }

  public static ConnectionFactoryFactory create(Provider<IUserSession> userSessionProvider,
      Provider<DeviceManagerConnectionDbHelper> databaseProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<ReaderFactory> sessionSettingsProvider,
      Provider<EldMalfunctionDao> dataProvider,
      Provider<EventFactory> configProvider) {
    return new ConnectionFactoryFactory(userSessionProvider, databaseProvider, devicePreferencesProvider,
        sessionSettingsProvider, dataProvider, configProvider);
  }

  public static ConnectionFactory provideRepository(
      IUserSession userSession,
      DeviceManagerConnectionDbHelper db,
      VtDevicePreferences devicePreferences,
      ReaderFactory sessionSettings, EldMalfunctionDao dao, EventFactory config) {
    // If ServiceModule.createConnectionFactory returns null, this throws NullPointerException
    // instead of handing null to callers.
    return Preconditions.checkNotNull(ServiceModule.createConnectionFactory(userSession, db, devicePreferences, sessionSettings, dao, config), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConnectionFactory get() {
    // Six provider calls happen per get(), in the order of provideRepository's parameters. Every
    // call builds a new ConnectionFactory from freshly resolved inputs.
    return provideRepository(userSessionProvider.get(), databaseProvider.get(),devicePreferencesProvider.get(), sessionSettingsProvider.get(), dataProvider.get(), configProvider.get());
  }
}
