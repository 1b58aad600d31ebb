/*
 * Supplies an app.sync.AccountPropertySync to Dagger by resolving six providers and passing the
 * values to ContentProviderModule.provideAccountPropertySync. The type it produces and the
 * app.api.AccountPropertySync it takes as input share a simple name but are different classes, so
 * the produced one is written fully qualified throughout. The constructor and create() only store
 * providers. get() resolves them and calls the static provideServiceRegistry, which can also be
 * called directly with ready-made arguments.
 */
package app.di.providers;

import android.content.Context;

import app.api.AccountPropertySync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.AccountPropertyDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for AccountPropertySync. It holds providers rather than instances, so nothing is
 * built until get() is called.
 */
public final class AccountPropertySyncFactory implements Factory<app.sync.AccountPropertySync> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  /**
   * Supplies the imported app.api type, which is an input to the build and not the app.sync type
   * this factory returns.
   */
  private final Provider<AccountPropertySync> accountPropertySyncProvider;

  private final Provider<AccountPropertyDao> accountPropertyDaoProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  public AccountPropertySyncFactory(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<AccountPropertySync> accountPropertySyncProvider,
      Provider<AccountPropertyDao> accountPropertyDaoProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.accountPropertySyncProvider = accountPropertySyncProvider;
    this.accountPropertyDaoProvider = accountPropertyDaoProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.requestMetricProvider = requestMetricProvider;
  }

  public static AccountPropertySyncFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<AccountPropertySync> accountPropertySyncProvider,
      Provider<AccountPropertyDao> accountPropertyDaoProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    return new AccountPropertySyncFactory(contextProvider, accountStoreProvider, accountPropertySyncProvider, accountPropertyDaoProvider, hosAccountPropertiesProvider, requestMetricProvider);
  }

  /**
   * Static, so the construction and null check can run without a factory instance. The parameter
   * names do not follow their types, so match arguments by position and type when editing.
   */
  public static app.sync.AccountPropertySync provideServiceRegistry(Context context,
      AccountStore authenticator, AccountPropertySync userSession, AccountPropertyDao dataStore,
      HosAccountProperties utils, RequestMetricProvider eventStore) {
    app.sync.AccountPropertySync provideServiceRegistry = ContentProviderModule.provideAccountPropertySync(context, authenticator, userSession, dataStore, utils, eventStore);
    // A null from the module method fails here as a NullPointerException with this message, so
    // get() never hands back null.
    Preconditions.checkNotNull(provideServiceRegistry, "Cannot return null from a non-@Nullable @Provides method");
    return provideServiceRegistry;
  }

  @Override
  public app.sync.AccountPropertySync get() {
    // Each call resolves all six providers again, in parameter order. Whether that yields new or
    // shared objects depends on how those providers are bound.
    return provideServiceRegistry(contextProvider.get(), accountStoreProvider.get(), accountPropertySyncProvider.get(),
     accountPropertyDaoProvider.get(), hosAccountPropertiesProvider.get(), requestMetricProvider.get());
  }
}
