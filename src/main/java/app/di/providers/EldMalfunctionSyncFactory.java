package app.di.providers;

import android.content.Context;

import app.sync.EldMalfunctionSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces app.sync.EldMalfunctionSync but takes app.api.EldMalfunctionSync as an input. The two
 * share a simple name, which is why the input is written fully qualified.
 */
public final class EldMalfunctionSyncFactory implements Factory<EldMalfunctionSync> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> authProvider;

  private final Provider<HosAccountProperties> utilProvider;

  private final Provider<app.api.EldMalfunctionSync> accountProvider;

  private final Provider<EldMalfunctionDao> cacheProvider;

  private final Provider<RequestMetricProvider> storeProvider;

  /**
   * Parameter order must match the order provideLoggingService forwards to
   * ChangedEventRetry.provideEldMalfunctionSync.
   */
  public EldMalfunctionSyncFactory(
      Provider<Context> contextProvider,
      Provider<AccountStore> authProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<app.api.EldMalfunctionSync> accountProvider,
      Provider<EldMalfunctionDao> cacheProvider,
      Provider<RequestMetricProvider> storeProvider) {
    this.contextProvider = contextProvider;
    this.authProvider = authProvider;
    this.utilProvider = utilProvider;
    this.accountProvider = accountProvider;
    this.cacheProvider = cacheProvider;
    this.storeProvider = storeProvider;
  }

  public static EldMalfunctionSyncFactory create(
      Provider<Context> contextProvider,
      Provider<AccountStore> authProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<app.api.EldMalfunctionSync> accountProvider,
      Provider<EldMalfunctionDao> cacheProvider,
      Provider<RequestMetricProvider> storeProvider) {
    return new EldMalfunctionSyncFactory(
        contextProvider, authProvider, utilProvider, accountProvider, cacheProvider, storeProvider);
  }

  /**
   * A null from the module method becomes a NullPointerException carrying the message below.
   */
  public static EldMalfunctionSync provideLoggingService(Context context,
      AccountStore auth, HosAccountProperties util, app.api.EldMalfunctionSync account,
      EldMalfunctionDao cache, RequestMetricProvider store) {
    return Preconditions.checkNotNull(ChangedEventRetry.provideEldMalfunctionSync(context, auth, util, account, cache, store), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EldMalfunctionSync get() {
    // Resolves all six providers on every call, and this factory keeps no instance.
    return provideLoggingService(contextProvider.get(), authProvider.get(), utilProvider.get(), accountProvider.get(), cacheProvider.get(), storeProvider.get());
  }
}
