/*
 * Adapts ApiModule.provideAccountAuthenticator to Dagger's Factory so an okhttp3.Interceptor can
 * be injected. The factory stores three providers. get resolves them and calls the static
 * provideSession, which forwards the instances and checks that the module returned a non-null
 * interceptor.
 */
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

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<ServerExceptionParser> serverExceptionParserProvider;

  /**
   * Only stores the providers. None is resolved here, so construction does no work beyond three
   * assignments.
   */
  public TokenRefreshInterceptorFactory(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<ServerExceptionParser> serverExceptionParserProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.serverExceptionParserProvider = serverExceptionParserProvider;
  }

  /**
   * Equivalent to the constructor, with the same argument order.
   */
  public static TokenRefreshInterceptorFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<ServerExceptionParser> serverExceptionParserProvider) {
    return new TokenRefreshInterceptorFactory(contextProvider, accountStoreProvider, serverExceptionParserProvider);
  }

  public static okhttp3.Interceptor provideSession(Context context, AccountStore accountStore,
      ServerExceptionParser serverExceptionParser) {
    // The declared type is the okhttp3 interface, so the module may return any Interceptor
    // implementation.
    okhttp3.Interceptor b = ApiModule.provideAccountAuthenticator(context, accountStore, serverExceptionParser);
    // A null interceptor throws NullPointerException carrying this message instead of reaching the
    // caller.
    return Preconditions.checkNotNull(b, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public okhttp3.Interceptor get() {
    // Resolves the Context, the AccountStore and the parser in that order.
    return provideSession(contextProvider.get(), accountStoreProvider.get(), serverExceptionParserProvider.get());
  }
}
