/*
 * Yields a WifiManager by passing the Context from its single provider to
 * AppModule.provideWifiManager, with no caching between get() calls.
 */
package app.di.providers;

import android.content.Context;
import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WifiManagerFactory implements Factory<WifiManager> {
  private final Provider<Context> contextProvider;

  public WifiManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WifiManager get() {
    return provideWifiManager(contextProvider.get());
  }

  public static WifiManagerFactory create(Provider<Context> contextProvider) {
    return new WifiManagerFactory(contextProvider);
  }

  public static WifiManager provideWifiManager(Context context) {
    WifiManager result = AppModule.provideWifiManager(context);
    // A null from the module is rejected with a NullPointerException carrying this message, so
    // get() never returns null.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
