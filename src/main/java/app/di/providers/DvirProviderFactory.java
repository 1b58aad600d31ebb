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

  private final Provider<DvirFormProvider> dbProvider;

  private final Provider<DvirAreaMediaDbHelper> helperProvider;

  private final Provider<AccountStore> authProvider;

  public DvirProviderFactory(Provider<Context> contextProvider,
      Provider<DvirFormProvider> dbProvider, Provider<DvirAreaMediaDbHelper> helperProvider,
      Provider<AccountStore> authProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.helperProvider = helperProvider;
    this.authProvider = authProvider;
  }

  @Override
  public DvirProvider get() {
    // Providers are called left to right, once each per get(). Nothing is cached between calls.
    return provideSessionStore(contextProvider.get(), dbProvider.get(), helperProvider.get(), authProvider.get());
  }

  public static DvirProviderFactory create(Provider<Context> contextProvider,
      Provider<DvirFormProvider> dbProvider, Provider<DvirAreaMediaDbHelper> helperProvider,
      Provider<AccountStore> authProvider) {
    return new DvirProviderFactory(contextProvider, dbProvider, helperProvider, authProvider);
  }

  public static DvirProvider provideSessionStore(Context context, DvirFormProvider db,
      DvirAreaMediaDbHelper helper, AccountStore auth) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(ContentProviderModule.provideAuthSyncProvider(context, db, helper, auth), "Cannot return null from a non-@Nullable @Provides method");
  }
}
