package app.di.providers;

import android.content.Context;
import app.api.adapter.ServerExceptionParser;
import com.solnonia.vtlib.authentication.account.AccountStore;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an okhttp3.Interceptor built by ApiModule.provideAccountAuthenticator from a Context, an AccountStore
 * and a ServerExceptionParser. DataUsageInterceptorFactory yields the same type from a different
 * module method.
 */
public final class TokenRefreshInterceptorFactory implements Factory<okhttp3.Interceptor> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> authProvider;

  /**
   * The field name does not track the type: this carries the ServerExceptionParser.
   */
  private final Provider<ServerExceptionParser> tokenProvider;

  public TokenRefreshInterceptorFactory(Provider<Context> contextProvider,
      Provider<AccountStore> authProvider, Provider<ServerExceptionParser> tokenProvider) {
    this.contextProvider = contextProvider;
    this.authProvider = authProvider;
    this.tokenProvider = tokenProvider;
  }

  public static TokenRefreshInterceptorFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> authProvider, Provider<ServerExceptionParser> tokenProvider) {
    return new TokenRefreshInterceptorFactory(contextProvider, authProvider, tokenProvider);
  }

  public static okhttp3.Interceptor provideSession(Context context, AccountStore accountStore,
      ServerExceptionParser serverExceptionParser) {
    okhttp3.Interceptor b = ApiModule.provideAccountAuthenticator(context, accountStore, serverExceptionParser);
    return Preconditions.checkNotNull(b, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public okhttp3.Interceptor get() {
    // Resolves the Context, the AccountStore and the parser in that order.
    return provideSession(contextProvider.get(), authProvider.get(), tokenProvider.get());
  }
}
