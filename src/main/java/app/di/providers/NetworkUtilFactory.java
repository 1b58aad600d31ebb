/*
 * Supplies NetworkUtil by passing a ConnectivityManager and a WifiManager, each resolved from its
 * own Provider, to AppModule.provideNetworkState. The constructor and create() only store the two
 * providers. get() resolves them, connectivity first, and hands them to provideNetworkStatus,
 * which applies the non-null check. Code that already holds both services can call
 * provideNetworkStatus directly.
 */
package app.di.providers;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import com.solnonia.vtlib.util.NetworkUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies NetworkUtil from the connectivity and Wi-Fi system services, with no Context needed.
 */
public final class NetworkUtilFactory implements Factory<NetworkUtil> {
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  /**
   * Only stores the providers, without checking them for null; a null provider fails only when
   * get() dereferences it. create() takes the same arguments in the same order and adds nothing to
   * this.
   */
  public NetworkUtilFactory(Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<WifiManager> wifiManagerProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.wifiManagerProvider = wifiManagerProvider;
  }

  public static NetworkUtilFactory create(
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<WifiManager> wifiManagerProvider) {
    return new NetworkUtilFactory(connectivityManagerProvider, wifiManagerProvider);
  }

  /**
   * Fails with NullPointerException if AppModule.provideNetworkState returns null.
   */
  public static NetworkUtil provideNetworkStatus(ConnectivityManager connectivity,
      WifiManager wifi) {
    return Preconditions.checkNotNull(AppModule.provideNetworkState(connectivity, wifi), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NetworkUtil get() {
    // Both services are fetched again on every call.
    return provideNetworkStatus(connectivityManagerProvider.get(), wifiManagerProvider.get());
  }
}
