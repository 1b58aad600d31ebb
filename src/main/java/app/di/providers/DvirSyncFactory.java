/*
 * Supplies app.sync.DvirSync to the dependency graph by passing eight resolved dependencies to
 * ChangedEventRetry.provideDvirSync. The constructor and create only store the providers. get()
 * resolves each provider in turn and hands the instances to the static provideNotificationService,
 * which rejects a null result. Because nothing is held between calls, whether callers share one
 * DvirSync depends on how the providers and the module are scoped.
 */
package app.di.providers;

import android.content.Context;

import app.sync.DvirSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.provider.dvir.NonTemplateDvirFormProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds app.sync.DvirSync, but its fourth input is the separate app.api.DvirSync type. The two
 * share a simple name, so they must not be swapped when imports are edited.
 */
public final class DvirSyncFactory implements Factory<DvirSync> {
  /**
   * Each field is a Provider rather than an instance, so a dependency is looked up or created only
   * when get() runs, never when the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * Written fully qualified because the imported DvirSync is app.sync.DvirSync, the type this
   * factory produces.
   */
  private final Provider<app.api.DvirSync> dvirSyncProvider;

  private final Provider<DvirProvider> dvirProvider;

  private final Provider<NonTemplateDvirFormProvider> nonTemplateDvirFormProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  private final Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider;

  public DvirSyncFactory(
      Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<app.api.DvirSync> dvirSyncProvider,
      Provider<DvirProvider> dvirProvider,
      Provider<NonTemplateDvirFormProvider> nonTemplateDvirFormProvider,
      Provider<RequestMetricProvider> requestMetricProvider,
      Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.dvirSyncProvider = dvirSyncProvider;
    this.dvirProvider = dvirProvider;
    this.nonTemplateDvirFormProvider = nonTemplateDvirFormProvider;
    this.requestMetricProvider = requestMetricProvider;
    this.failedResourceSyncDaoProvider = failedResourceSyncDaoProvider;
  }

  /**
   * Equivalent to the constructor and adds no checks of its own, so a null provider passed here
   * fails only later, when get() calls it.
   */
  public static DvirSyncFactory create(
      Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<app.api.DvirSync> dvirSyncProvider,
      Provider<DvirProvider> dvirProvider,
      Provider<NonTemplateDvirFormProvider> nonTemplateDvirFormProvider,
      Provider<RequestMetricProvider> requestMetricProvider,
      Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    // Arguments are passed in the constructor's parameter order, which is also the order get()
    // resolves them in.
    return new DvirSyncFactory(
        contextProvider, accountStoreProvider, hosAccountPropertiesProvider, dvirSyncProvider, dvirProvider, nonTemplateDvirFormProvider, requestMetricProvider, failedResourceSyncDaoProvider);
  }

  /**
   * Throws NullPointerException with the message below if ChangedEventRetry.provideDvirSync
   * returns null, so callers never receive null.
   */
  public static DvirSync provideNotificationService(Context context,
      AccountStore auth, HosAccountProperties util, app.api.DvirSync settings,
      DvirProvider data, NonTemplateDvirFormProvider store,
      RequestMetricProvider log, FailedResourceSyncDao event) {
    // The arguments are forwarded in declaration order, so these parameter types must stay in the
    // order ChangedEventRetry.provideDvirSync expects. The parameter names (auth, util, settings
    // and so on) do not track the types, so match by type when editing.
    return Preconditions.checkNotNull(ChangedEventRetry.provideDvirSync(context, auth, util, settings, data, store, log, event), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Overrides Factory.get, which the injector calls whenever a DvirSync is needed. Java evaluates
   * arguments left to right, so if one provider throws, the providers after it are not resolved
   * and the module method is not called.
   */
  @Override
  public DvirSync get() {
    // Nothing is cached here. Each call resolves all eight providers in argument order and calls
    // the module method again.
    return provideNotificationService(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), dvirSyncProvider.get(), dvirProvider.get(), nonTemplateDvirFormProvider.get(), requestMetricProvider.get(), failedResourceSyncDaoProvider.get());
  }
}
