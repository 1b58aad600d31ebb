/*
 * Creates a UserSync from six injected providers. get() resolves them in field order and passes
 * the values to provideDriverRepository, which calls ContentProviderModule.provideUserSync and
 * throws if that returns null. The providers are only stored at construction, and no instance is
 * held between calls.
 */
package app.di.providers;

import android.content.Context;

import app.api.UserApi;
import app.sync.UserSync;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserSyncFactory implements Factory<UserSync> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<UserProvider> userProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  /**
   * Keeps the providers as passed, with no null checks; resolution waits until get().
   */
  public UserSyncFactory(Provider<Context> contextProvider, Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<UserApi> userApiProvider,
      Provider<UserProvider> userProvider, Provider<RequestMetricProvider> requestMetricProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.userApiProvider = userApiProvider;
    this.userProvider = userProvider;
    this.requestMetricProvider = requestMetricProvider;
  }

  public static UserSyncFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<UserApi> userApiProvider, Provider<UserProvider> userProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    return new UserSyncFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, userApiProvider, userProvider, requestMetricProvider);
  }

  /**
   * auth is the AccountStore, util the HosAccountProperties, driverStore the UserApi, storageA the
   * UserProvider and storageY the RequestMetricProvider; the module receives them in this order.
   */
  public static UserSync provideDriverRepository(Context context, AccountStore auth, HosAccountProperties util,
      UserApi driverStore, UserProvider storageA, RequestMetricProvider storageY) {
    UserSync result = ContentProviderModule.provideUserSync(context, auth, util, driverStore, storageA, storageY);
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public UserSync get() {
    // Arguments are evaluated left to right, so the UserApi provider is called before the
    // UserProvider provider, and the RequestMetricProvider last.
    return provideDriverRepository(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), userApiProvider.get(), userProvider.get(), requestMetricProvider.get());
  }
}
