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
  private final Provider<Context> context;

  private final Provider<AccountStore> authenticator;

  private final Provider<AccountPropertySync> userSession;

  private final Provider<AccountPropertyDao> dataStore;

  private final Provider<HosAccountProperties> utils;

  private final Provider<RequestMetricProvider> eventStore;

  public AccountPropertySyncFactory(Provider<Context> context,
      Provider<AccountStore> authenticator, Provider<AccountPropertySync> userSession,
      Provider<AccountPropertyDao> dataStore, Provider<HosAccountProperties> utils,
      Provider<RequestMetricProvider> eventStore) {
    this.context = context;
    this.authenticator = authenticator;
    this.userSession = userSession;
    this.dataStore = dataStore;
    this.utils = utils;
    this.eventStore = eventStore;
  }

  public static AccountPropertySyncFactory create(Provider<Context> context,
      Provider<AccountStore> authenticator, Provider<AccountPropertySync> userSession,
      Provider<AccountPropertyDao> dataStore, Provider<HosAccountProperties> utils,
      Provider<RequestMetricProvider> eventStore) {
    return new AccountPropertySyncFactory(context, authenticator, userSession, dataStore, utils, eventStore);
  }

  /**
   * Callers that already hold the six dependencies can use this without a factory instance. A null
   * from ContentProviderModule becomes a NullPointerException with the message below, so this
   * never returns null.
   */
  public static app.sync.AccountPropertySync provideServiceRegistry(Context context,
      AccountStore authenticator, AccountPropertySync userSession, AccountPropertyDao dataStore,
      HosAccountProperties utils, RequestMetricProvider eventStore) {
    app.sync.AccountPropertySync provideServiceRegistry = ContentProviderModule.provideAccountPropertySync(context, authenticator, userSession, dataStore, utils, eventStore);
    Preconditions.checkNotNull(provideServiceRegistry, "Cannot return null from a non-@Nullable @Provides method");
    return provideServiceRegistry;
  }

  @Override
  public app.sync.AccountPropertySync get() {
    // Each call resolves all six providers left to right and calls the module again; nothing is
    // cached in this class. If one provider throws, the ones after it are never asked.
    return provideServiceRegistry(context.get(), authenticator.get(), userSession.get(),
     dataStore.get(), utils.get(), eventStore.get());
  }
}
