/*
 * Turns three providers into a ReaderFactory by calling ServiceModule.createReaderFactory; get()
 * resolves the inputs on each call and caches nothing.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import ble.gatt.ReaderFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the ReaderFactory that ConnectionFactoryFactory consumes as its sessionSettings input. It is
 * built from context, device preferences and user session.
 */
public final class ReaderFactoryFactory implements Factory<ReaderFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<VtDevicePreferences> devicePreferencesProvider;

  private final Provider<IUserSession> userSessionProvider;

  /**
   * Holds the providers unresolved; context, device preferences and user session are read only
   * when get() runs.
   */
  public ReaderFactoryFactory(Provider<Context> contextProvider,
                                Provider<VtDevicePreferences> devicePreferencesProvider,
                                Provider<IUserSession> userSessionProvider) {
    this.contextProvider = contextProvider;
    this.devicePreferencesProvider = devicePreferencesProvider;
    this.userSessionProvider = userSessionProvider;
  }

  /**
   * Same result as calling the constructor directly.
   */
  public static ReaderFactoryFactory create(Provider<Context> contextProvider,
      Provider<VtDevicePreferences> devicePreferencesProvider,
      Provider<IUserSession> userSessionProvider) {
    return new ReaderFactoryFactory(contextProvider, devicePreferencesProvider,
        userSessionProvider);
  }

  /**
   * Passes context, devicePreferences and userSession to createReaderFactory in that order. A null
   * result becomes a NullPointerException with the message below, never a null return.
   */
  public static ReaderFactory provideSessionSettings(
      Context context, VtDevicePreferences devicePreferences, IUserSession userSession) {
    return Preconditions.checkNotNull(ServiceModule.createReaderFactory(context, devicePreferences, userSession), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ReaderFactory get() {
    // Providers are read left to right, and a new ReaderFactory is requested on each call.
    return provideSessionSettings( contextProvider.get(), devicePreferencesProvider.get(), userSessionProvider.get());
  }
}
