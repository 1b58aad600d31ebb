/*
 * Supplies ConnectedDurationCalculator instances. It resolves a DeviceManagerConnectionDbHelper
 * and passes it through the static provideSyncHelper to AppModule.provideCacheHelper, throwing
 * rather than returning null.
 */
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
  private final Provider<DeviceManagerConnectionDbHelper> deviceManagerConnectionDbHelperProvider;

  /**
   * Stores the provider only; it is not called until get().
   */
  public ConnectedDurationCalculatorFactory(Provider<DeviceManagerConnectionDbHelper> deviceManagerConnectionDbHelperProvider) {
    this.deviceManagerConnectionDbHelperProvider = deviceManagerConnectionDbHelperProvider;
  }

  @Override
  public ConnectedDurationCalculator get() {
    // No calculator is kept, so each call is a separate module invocation.
    return provideSyncHelper(deviceManagerConnectionDbHelperProvider.get());
  }

  public static ConnectedDurationCalculatorFactory create(Provider<DeviceManagerConnectionDbHelper> deviceManagerConnectionDbHelperProvider) {
    return new ConnectedDurationCalculatorFactory(deviceManagerConnectionDbHelperProvider);
  }

  /**
   * The name differs from the AppModule method it calls; callers already holding a helper can use
   * it without a factory.
   */
  public static ConnectedDurationCalculator provideSyncHelper(
      DeviceManagerConnectionDbHelper db) {
    // A null from AppModule.provideCacheHelper throws NullPointerException with this message.
    return Preconditions.checkNotNull(AppModule.provideCacheHelper(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
