package app.di.providers;

import com.solnonia.vtlib.authentication.account.AccountStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces the okhttp3.Interceptor value type that OkHttpClientFactory's map holds, built from the AccountStore on
 * each get().
 */
public final class CookieSyncInterceptorFactory implements Factory<okhttp3.Interceptor> {
  private final Provider<AccountStore> authProvider;

  public CookieSyncInterceptorFactory(Provider<AccountStore> authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public okhttp3.Interceptor get() {
    return provideAuthToken(authProvider.get());
  }

  public static CookieSyncInterceptorFactory create(Provider<AccountStore> authProvider) {
    return new CookieSyncInterceptorFactory(authProvider);
  }

  public static okhttp3.Interceptor provideAuthToken(AccountStore auth) {
    // A null result throws NullPointerException here.
    return Preconditions.checkNotNull(ApiModule.provideUserInterceptor(auth), "Cannot return null from a non-@Nullable @Provides method");
  }
}
