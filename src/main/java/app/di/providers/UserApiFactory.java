/*
 * Dagger factory that builds the UserApi service. get() resolves six Provider fields and passes
 * the values to provideService, which delegates to ServiceModule.provideUsersApi and fails rather
 * than returning null.
 */
package app.di.providers;

import android.content.Context;
import app.api.UserApi;
import app.network.ApiClient;
import app.sync.TerminalSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies UserApi from six dependencies through ServiceModule.provideUsersApi. It holds only the
 * wrapped Provider values, so nothing is resolved until get() runs.
 */
public final class UserApiFactory implements Factory<UserApi> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<TerminalProvider> terminalProvider;

  private final Provider<TerminalSync> terminalSyncProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public UserApiFactory(
      Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<ApiClient> apiClientProvider,
      Provider<TerminalProvider> terminalProvider, Provider<TerminalSync> terminalSyncProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.apiClientProvider = apiClientProvider;
    this.terminalProvider = terminalProvider;
    this.terminalSyncProvider = terminalSyncProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public UserApi get() {
    // Each call resolves all six providers and calls the module method again. The factory itself
    // caches no UserApi instance, so any sharing depends on the Provider values or the module.
    return provideService(contextProvider.get(), accountStoreProvider.get(), apiClientProvider.get(), terminalProvider.get(), terminalSyncProvider.get(), gsonProvider.get());
  }

  /**
   * Builds a factory from the same six Providers, in the same order as the constructor. It
   * resolves none of them.
   */
  public static UserApiFactory create(
      Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<TerminalProvider> terminalProvider,
      Provider<TerminalSync> terminalSyncProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    return new UserApiFactory(contextProvider, accountStoreProvider, apiClientProvider, terminalProvider, terminalSyncProvider, gsonProvider);
  }

    /**
     * Parameters are named differently from the fields: authenticator is the AccountStore,
     * settings the ApiClient, database the TerminalProvider, and helper the TerminalSync. They
     * keep the positional order that get() and provideUsersApi both use.
     */
    public static UserApi provideService(Context context, AccountStore authenticator,
                                         ApiClient settings, TerminalProvider database, TerminalSync helper, com.google.gson.Gson gson) {
        // When provideUsersApi returns null, checkNotNull throws a NullPointerException with the
        // message below, so a null UserApi never reaches an injection site.
        return Preconditions.checkNotNull(ServiceModule.provideUsersApi(context, authenticator, settings, database, helper, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
