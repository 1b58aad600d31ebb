/*
 * Provides a DvirProvider built by ContentProviderModule.provideAuthSyncProvider. get() resolves
 * the four providers and forwards them to the static provideSessionStore, which makes that call
 * and the null check in one expression.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds DvirProvider from a Context, a DvirFormProvider, a DvirAreaMediaDbHelper and the
 * AccountStore. DvirFormProviderFactory produces the DvirFormProvider type.
 */
public final class DvirProviderFactory implements Factory<DvirProvider> {
  private final Provider<Context> contextProvider;

  /**
   * Despite its name, this holds a Provider of DvirFormProvider; it is resolved on each get() and
   * passed on as the db argument.
   */
  private final Provider<DvirFormProvider> dvirFormProvider;

  private final Provider<DvirAreaMediaDbHelper> helperProvider;

  private final Provider<AccountStore> accountStoreProvider;

  public DvirProviderFactory(Provider<Context> contextProvider,
      Provider<DvirFormProvider> dvirFormProvider, Provider<DvirAreaMediaDbHelper> helperProvider,
      Provider<AccountStore> accountStoreProvider) {
    this.contextProvider = contextProvider;
    this.dvirFormProvider = dvirFormProvider;
    this.helperProvider = helperProvider;
    this.accountStoreProvider = accountStoreProvider;
  }

  @Override
  public DvirProvider get() {
    // Arguments are resolved in the order Context, DvirFormProvider, helper, AccountStore, and
    // must match provideSessionStore's positional parameters.
    return provideSessionStore(contextProvider.get(), dvirFormProvider.get(), helperProvider.get(), accountStoreProvider.get());
  }

  public static DvirProviderFactory create(Provider<Context> contextProvider,
      Provider<DvirFormProvider> dvirFormProvider, Provider<DvirAreaMediaDbHelper> helperProvider,
      Provider<AccountStore> accountStoreProvider) {
    return new DvirProviderFactory(contextProvider, dvirFormProvider, helperProvider, accountStoreProvider);
  }

  public static DvirProvider provideSessionStore(Context context, DvirFormProvider db,
      DvirAreaMediaDbHelper helper, AccountStore auth) {
    // checkNotNull returns its argument when that is non-null, which lets the module call, the
    // check and the return share one line. A null throws a NullPointerException with this message.
    return Preconditions.checkNotNull(ContentProviderModule.provideAuthSyncProvider(context, db, helper, auth), "Cannot return null from a non-@Nullable @Provides method");
  }
}
