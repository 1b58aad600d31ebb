package app.di.providers;

import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.util.ConnectedDurationCalculator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds ConnectedDurationCalculator from DeviceManagerConnectionDbHelper alone, and resolves that
 * helper on each get().
 */
public final class ConnectedDurationCalculatorFactory implements Factory<ConnectedDurationCalculator> {
  private final Provider<DeviceManagerConnectionDbHelper> dbProvider;

  public ConnectedDurationCalculatorFactory(Provider<DeviceManagerConnectionDbHelper> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public ConnectedDurationCalculator get() {
    return provideSyncHelper(dbProvider.get());
  }

  public static ConnectedDurationCalculatorFactory create(Provider<DeviceManagerConnectionDbHelper> dbProvider) {
    return new ConnectedDurationCalculatorFactory(dbProvider);
  }

  public static ConnectedDurationCalculator provideSyncHelper(
      DeviceManagerConnectionDbHelper db) {
    // A null from AppModule.provideCacheHelper throws NullPointerException with this message.
    return Preconditions.checkNotNull(AppModule.provideCacheHelper(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
