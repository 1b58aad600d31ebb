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
  private final Provider<ConnectivityManager> connectivityProvider;

  private final Provider<WifiManager> wifiProvider;

  public NetworkUtilFactory(Provider<ConnectivityManager> connectivityProvider,
      Provider<WifiManager> wifiProvider) {
    this.connectivityProvider = connectivityProvider;
    this.wifiProvider = wifiProvider;
  }

  public static NetworkUtilFactory create(
      Provider<ConnectivityManager> connectivityProvider,
      Provider<WifiManager> wifiProvider) {
    return new NetworkUtilFactory(connectivityProvider, wifiProvider);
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
    return provideNetworkStatus(connectivityProvider.get(), wifiProvider.get());
  }
}
