/*
 * Supplies ConnectivityManager by resolving a Context and passing it to
 * AppModule.provideConnectivityManager. If that module method returns null, a NullPointerException
 * carrying the message shown is thrown instead of the null reaching the injection site.
 */
package app.di.providers;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final Provider<Context> contextProvider;

  public ConnectivityManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityManager get() {
    // No instance is kept, so every get() asks the Context provider again and calls the module
    // method again.
    return provideConnectivityManager(contextProvider.get());
  }

  public static ConnectivityManagerFactory create(Provider<Context> contextProvider) {
    return new ConnectivityManagerFactory(contextProvider);
  }

  public static ConnectivityManager provideConnectivityManager(Context context) {
    return Preconditions.checkNotNull(AppModule.provideConnectivityManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
