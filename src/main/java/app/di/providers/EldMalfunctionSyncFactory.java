/*
 * Supplies app.sync.EldMalfunctionSync by resolving six dependencies and passing them to
 * ChangedEventRetry.provideEldMalfunctionSync. The constructor or create stores the providers, and
 * they are read only in get(). get() forwards the instances through the static
 * provideLoggingService, where a null result is rejected. No instance is kept here, so sharing is
 * decided by the providers and the module.
 */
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
  /**
   * None of these fields is read in the constructor, so building the factory creates none of the
   * six dependencies. Each one is read once per get() call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<app.api.EldMalfunctionSync> eldMalfunctionSyncProvider;

  /**
   * The DAO is resolved on every call like the other inputs, so any reuse of one DAO instance
   * belongs to its own provider.
   */
  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  /**
   * Parameter order must match the order provideLoggingService forwards to
   * ChangedEventRetry.provideEldMalfunctionSync.
   */
  public EldMalfunctionSyncFactory(
      Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<app.api.EldMalfunctionSync> eldMalfunctionSyncProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.eldMalfunctionSyncProvider = eldMalfunctionSyncProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.requestMetricProvider = requestMetricProvider;
  }

  /**
   * Same as calling the constructor. A null provider is not checked here and fails only when get()
   * reads it.
   */
  public static EldMalfunctionSyncFactory create(
      Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<app.api.EldMalfunctionSync> eldMalfunctionSyncProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    return new EldMalfunctionSyncFactory(
        contextProvider, accountStoreProvider, hosAccountPropertiesProvider, eldMalfunctionSyncProvider, eldMalfunctionDaoProvider, requestMetricProvider);
  }

  /**
   * A null from the module method becomes a NullPointerException carrying the message below.
   */
  public static EldMalfunctionSync provideLoggingService(Context context,
      AccountStore auth, HosAccountProperties util, app.api.EldMalfunctionSync account,
      EldMalfunctionDao cache, RequestMetricProvider store) {
    // The module call is evaluated before checkNotNull. An exception thrown inside the module
    // therefore propagates unchanged, and the null check never runs.
    return Preconditions.checkNotNull(ChangedEventRetry.provideEldMalfunctionSync(context, auth, util, account, cache, store), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Called by the injector on each request. The providers are read left to right, so a failure in
   * one stops the rest from being resolved and the module is not called.
   */
  @Override
  public EldMalfunctionSync get() {
    // Resolves all six providers on every call, and this factory keeps no instance.
    return provideLoggingService(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), eldMalfunctionSyncProvider.get(), eldMalfunctionDaoProvider.get(), requestMetricProvider.get());
  }
}
