/*
 * Supplies VtDevicePreferences by resolving a Context and a SharedPreferences from two stored
 * providers and passing both to AppModule.provideDevicePreferences. The factory keeps no built
 * instance, so each get() calls the module again.
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DevicePreferencesFactory implements Factory<VtDevicePreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public DevicePreferencesFactory(Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static DevicePreferencesFactory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new DevicePreferencesFactory(contextProvider, preferencesProvider);
  }

  /**
   * A null from AppModule becomes a NullPointerException carrying the message below, so callers
   * never receive null.
   */
  public static VtDevicePreferences provideDevicePreferences(Context context,
      SharedPreferences preferences) {
    VtDevicePreferences devicePreferences = AppModule.provideDevicePreferences(context, preferences);
    return Preconditions.checkNotNull(devicePreferences, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Context is resolved before SharedPreferences because Java evaluates arguments left to right.
   */
  @Override
  public VtDevicePreferences get() {
    return provideDevicePreferences(contextProvider.get(), preferencesProvider.get());
  }
}
