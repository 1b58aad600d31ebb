/*
 * Wires the AccountStore into ApiModule.provideUserInterceptor, which is the only step between
 * get() and the interceptor. The static method guards against a null result by throwing
 * NullPointerException.
 */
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
  private final Provider<AccountStore> accountStoreProvider;

  public CookieSyncInterceptorFactory(Provider<AccountStore> accountStoreProvider) {
    this.accountStoreProvider = accountStoreProvider;
  }

  @Override
  public okhttp3.Interceptor get() {
    return provideAuthToken(accountStoreProvider.get());
  }

  public static CookieSyncInterceptorFactory create(Provider<AccountStore> accountStoreProvider) {
    return new CookieSyncInterceptorFactory(accountStoreProvider);
  }

  /**
   * The interceptor comes entirely from provideUserInterceptor. This method only forwards its
   * AccountStore argument and checks the return, so changing what interceptor is built means
   * changing ApiModule.
   */
  public static okhttp3.Interceptor provideAuthToken(AccountStore auth) {
    return Preconditions.checkNotNull(ApiModule.provideUserInterceptor(auth), "Cannot return null from a non-@Nullable @Provides method");
  }
}
