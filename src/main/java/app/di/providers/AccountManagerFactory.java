/*
 * Supplies an AccountManager for injection by passing a Context, read from the stored provider, to
 * AppModule.provideAccountManager. The static create and provideAccountManager let callers build
 * the factory or run the module method without an instance. A null module result becomes a
 * NullPointerException instead of being returned.
 */
package app.di.providers;

import android.accounts.AccountManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see AppModule#provideAccountManager
 */
public final class AccountManagerFactory implements Factory<AccountManager> {
  private final Provider<Context> contextProvider;

  public AccountManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static AccountManagerFactory create(Provider<Context> contextProvider) {
    return new AccountManagerFactory(contextProvider);
  }

  public static AccountManager provideAccountManager(Context context) {
    return Preconditions.checkNotNull(AppModule.provideAccountManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AccountManager get() {
    return provideAccountManager(contextProvider.get());
  }
}
