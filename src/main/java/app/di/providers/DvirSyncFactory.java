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
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> authProvider;

  private final Provider<HosAccountProperties> utilProvider;

  /**
   * Written fully qualified because the imported DvirSync is app.sync.DvirSync, the type this
   * factory produces.
   */
  private final Provider<app.api.DvirSync> settingsProvider;

  private final Provider<DvirProvider> dataProvider;

  private final Provider<NonTemplateDvirFormProvider> storeProvider;

  private final Provider<RequestMetricProvider> logProvider;

  private final Provider<FailedResourceSyncDao> eventProvider;

  public DvirSyncFactory(
      Provider<Context> contextProvider,
      Provider<AccountStore> authProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<app.api.DvirSync> settingsProvider,
      Provider<DvirProvider> dataProvider,
      Provider<NonTemplateDvirFormProvider> storeProvider,
      Provider<RequestMetricProvider> logProvider,
      Provider<FailedResourceSyncDao> eventProvider) {
    this.contextProvider = contextProvider;
    this.authProvider = authProvider;
    this.utilProvider = utilProvider;
    this.settingsProvider = settingsProvider;
    this.dataProvider = dataProvider;
    this.storeProvider = storeProvider;
    this.logProvider = logProvider;
    this.eventProvider = eventProvider;
  }

  public static DvirSyncFactory create(
      Provider<Context> contextProvider,
      Provider<AccountStore> authProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<app.api.DvirSync> settingsProvider,
      Provider<DvirProvider> dataProvider,
      Provider<NonTemplateDvirFormProvider> storeProvider,
      Provider<RequestMetricProvider> logProvider,
      Provider<FailedResourceSyncDao> eventProvider) {
    return new DvirSyncFactory(
        contextProvider, authProvider, utilProvider, settingsProvider, dataProvider, storeProvider, logProvider, eventProvider);
  }

  /**
   * Throws NullPointerException with the message below if ChangedEventRetry.provideDvirSync
   * returns null, so callers never receive null.
   */
  public static DvirSync provideNotificationService(Context context,
      AccountStore auth, HosAccountProperties util, app.api.DvirSync settings,
      DvirProvider data, NonTemplateDvirFormProvider store,
      RequestMetricProvider log, FailedResourceSyncDao event) {
    return Preconditions.checkNotNull(ChangedEventRetry.provideDvirSync(context, auth, util, settings, data, store, log, event), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DvirSync get() {
    // Nothing is cached here. Each call resolves all eight providers in argument order and calls
    // the module method again.
    return provideNotificationService(contextProvider.get(), authProvider.get(), utilProvider.get(), settingsProvider.get(), dataProvider.get(), storeProvider.get(), logProvider.get(), eventProvider.get());
  }
}
