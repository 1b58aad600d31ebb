/*
 * Supplies UserPermissionChecker through AppModule.provideHosHelper from a UserProvider and an
 * AccountStore. Both providers are resolved on each get(), and no Context is involved.
 */
package app.di.providers;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.util.UserPermissionChecker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserPermissionCheckerFactory implements Factory<UserPermissionChecker> {
  private final Provider<UserProvider> userProvider;

  private final Provider<AccountStore> accountStoreProvider;

  public UserPermissionCheckerFactory(Provider<UserProvider> userProvider,
      Provider<AccountStore> accountStoreProvider) {
    this.userProvider = userProvider;
    this.accountStoreProvider = accountStoreProvider;
  }

  public static UserPermissionCheckerFactory create(Provider<UserProvider> userProvider,
      Provider<AccountStore> accountStoreProvider) {
    return new UserPermissionCheckerFactory(userProvider, accountStoreProvider);
  }

  /**
   * store is the UserProvider and authenticator the AccountStore, passed to
   * AppModule.provideHosHelper in that order. A null result throws NullPointerException with the
   * message below.
   */
  public static UserPermissionChecker provideLocationHelper(UserProvider store,
      AccountStore authenticator) {
    UserPermissionChecker locationHelper = AppModule.provideHosHelper(store, authenticator);
    return Preconditions.checkNotNull(locationHelper, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * UserProvider is resolved before AccountStore, and no instance is kept between calls.
   */
  @Override
  public UserPermissionChecker get() {
    return provideLocationHelper(userProvider.get(), accountStoreProvider.get());
  }
}
