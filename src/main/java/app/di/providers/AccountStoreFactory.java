/*
 * Builds an AccountStore by passing a Context, an AccountManager and a NetworkUtil to
 * AppModule.provideAuthenticator and refusing a null result. get() pulls one value from each held
 * provider and feeds them to the static method, which can also be called directly with values
 * already at hand. Nothing is cached here, so each get() asks all three providers again.
 */
package app.di.providers;

import android.accounts.AccountManager;
import android.content.Context;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.util.NetworkUtil;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AccountStoreFactory implements Factory<AccountStore> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<NetworkUtil> utilProvider;

  public AccountStoreFactory(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider, Provider<NetworkUtil> utilProvider) {
    this.contextProvider = contextProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.utilProvider = utilProvider;
  }

  public static AccountStoreFactory create(Provider<Context> contextProvider,
      Provider<AccountManager> accountManagerProvider, Provider<NetworkUtil> utilProvider) {
    return new AccountStoreFactory(contextProvider, accountManagerProvider, utilProvider);
  }

  public static AccountStore provideAuthenticator(Context context,
      AccountManager accountManager, NetworkUtil networkUtil) {
    AccountStore accountStore = AppModule.provideAuthenticator(context, accountManager, networkUtil);
    // A null from the module throws NullPointerException carrying this message instead of reaching
    // the caller.
    return Preconditions.checkNotNull(accountStore, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AccountStore get() {
    // Java evaluates these left to right: Context, then AccountManager, then NetworkUtil.
    return provideAuthenticator(contextProvider.get(), accountManagerProvider.get(), utilProvider.get());
  }
}
