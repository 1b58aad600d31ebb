/*
 * Builds an AccountCreator on request by pulling eleven dependencies from injected Provider
 * instances and handing them to AuthenticationModule.provideAuthenticationManager. The providers
 * are passed in at construction, directly or through create, and stored unchanged. Work happens
 * only in get(), which resolves each provider and routes the values through the static
 * provideAuthenticationManager. That static method can also be called on its own with ready
 * values, and it rejects a null result. Nothing is cached here, so every get() call runs the
 * module method again, and since that method calls a constructor, each call yields a new
 * AccountCreator.
 */
package app.di.providers;

import android.content.Context;

import app.api.AccountDetailsSync;
import app.api.AccountPropertySync;
import app.api.UserApi;
import app.api.MyUserApi;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AccountCreatorFactory implements Factory<AccountCreator> {
  /**
   * Each field holds a Provider, not a value, and nothing is resolved until get() runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<AccountDetailsSync> accountDetailsSyncProvider;

  private final Provider<AccountPropertySync> accountPropertySyncProvider;

  private final Provider<MyUserApi> apiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<UserProvider> userProvider;

  private final Provider<LoginSessionFetcher> loginSessionFetcherProvider;

  private final Provider<SyncRequestManager> syncRequestManagerProvider;

  /**
   * Stores the eleven providers as given without null checks, so a null provider only surfaces as
   * a NullPointerException when get() dereferences it.
   */
  public AccountCreatorFactory(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<UserSessionManager> userSessionManagerProvider,
      Provider<VtDevicePreferences> preferencesProvider, Provider<AccountDetailsSync> accountDetailsSyncProvider,
      Provider<AccountPropertySync> accountPropertySyncProvider, Provider<MyUserApi> apiProvider,
      Provider<UserApi> userApiProvider, Provider<UserProvider> userProvider,
      Provider<LoginSessionFetcher> loginSessionFetcherProvider, Provider<SyncRequestManager> syncRequestManagerProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.preferencesProvider = preferencesProvider;
    this.accountDetailsSyncProvider = accountDetailsSyncProvider;
    this.accountPropertySyncProvider = accountPropertySyncProvider;
    this.apiProvider = apiProvider;
    this.userApiProvider = userApiProvider;
    this.userProvider = userProvider;
    this.loginSessionFetcherProvider = loginSessionFetcherProvider;
    this.syncRequestManagerProvider = syncRequestManagerProvider;
  }

  /**
   * Static entry equivalent to the constructor, taking the providers in the same order.
   */
  public static AccountCreatorFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<UserSessionManager> userSessionManagerProvider,
      Provider<VtDevicePreferences> preferencesProvider, Provider<AccountDetailsSync> accountDetailsSyncProvider,
      Provider<AccountPropertySync> accountPropertySyncProvider, Provider<MyUserApi> apiProvider,
      Provider<UserApi> userApiProvider, Provider<UserProvider> userProvider,
      Provider<LoginSessionFetcher> loginSessionFetcherProvider, Provider<SyncRequestManager> syncRequestManagerProvider) {
    return new AccountCreatorFactory(contextProvider, accountStoreProvider, userSessionManagerProvider, preferencesProvider, accountDetailsSyncProvider, accountPropertySyncProvider, apiProvider, userApiProvider, userProvider, loginSessionFetcherProvider, syncRequestManagerProvider);
  }

  /**
   * Parameters map positionally onto the module method: authentication is the AccountStore, app
   * the UserSessionManager, authRole the AccountDetailsSync, syncRole the AccountPropertySync,
   * syncApi the MyUserApi, dataApi the UserApi, storageA the UserProvider, authenticator the
   * LoginSessionFetcher and syncAdapter the SyncRequestManager.
   */
  public static AccountCreator provideAuthenticationManager(Context context, AccountStore authentication,
      UserSessionManager app, VtDevicePreferences preferences, AccountDetailsSync authRole,
      AccountPropertySync syncRole, MyUserApi syncApi, UserApi dataApi, UserProvider storageA,
      LoginSessionFetcher authenticator, SyncRequestManager syncAdapter) {
    // Argument order must match the module's parameters. MyUserApi and UserApi are different types,
    // so passing one in place of the other fails to compile.
    AccountCreator result = AuthenticationModule.provideAuthenticationManager(context, authentication, app, preferences, authRole, syncRole, syncApi, dataApi, storageA, authenticator, syncAdapter);
    // checkNotNull throws a NullPointerException carrying this message if the module returns null,
    // so callers never receive a null AccountCreator.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AccountCreator get() {
    // Java evaluates arguments left to right, so the providers are resolved in field order,
    // context first and syncRequestManager last. A provider that throws stops the call before the
    // module runs.
    return provideAuthenticationManager(contextProvider.get(), accountStoreProvider.get(), userSessionManagerProvider.get(), preferencesProvider.get(), accountDetailsSyncProvider.get(), accountPropertySyncProvider.get(), apiProvider.get(), userApiProvider.get(), userProvider.get(), loginSessionFetcherProvider.get(), syncRequestManagerProvider.get());
  }
}
