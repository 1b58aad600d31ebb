/*
 * Supplies an AccountProvider for injection by resolving the stored Context provider and passing
 * the Context to ContentProviderModule.provideTripProvider. The result is null-checked before it
 * is returned.
 */
package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.AccountProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AccountProviderFactory implements Factory<AccountProvider> {
  private final Provider<Context> contextProvider;

  public AccountProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static AccountProviderFactory create(Provider<Context> contextProvider) {
    return new AccountProviderFactory(contextProvider);
  }

  /**
   * Static, so a caller that already holds a Context can build the value without a factory. A null
   * from the module throws NullPointerException with the message below instead of being returned.
   */
  public static AccountProvider provideDataStore(Context context) {
    AccountProvider dataStore = ContentProviderModule.provideTripProvider(context);
    return Preconditions.checkNotNull(dataStore, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AccountProvider get() {
    return provideDataStore(contextProvider.get());
  }
}
