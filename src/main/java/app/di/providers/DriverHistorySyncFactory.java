package app.di.providers;

import android.content.Context;

import app.sync.DriverHistorySync;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ContentProviderModule#provideDriverHistorySync
 */
public final class DriverHistorySyncFactory implements Factory<DriverHistorySync> {
  /**
   * Providers are held unresolved. Names do not follow types (databaseProvider holds a
   * DriverHistoryDao, eventProvider a RequestMetricProvider), so match by type and position.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSessionManager> appProvider;

  private final Provider<AccountStore> authProvider;

  private final Provider<HosAccountProperties> utilProvider;

  /**
   * Supplies app.api.DriverHistorySync as an input. The output is the imported
   * app.sync.DriverHistorySync, so keep the qualified name.
   */
  private final Provider<app.api.DriverHistorySync> jobProvider;

  private final Provider<DriverHistoryDao> databaseProvider;

  private final Provider<RequestMetricProvider> eventProvider;

  public DriverHistorySyncFactory(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> appProvider,
      Provider<AccountStore> authProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<app.api.DriverHistorySync> jobProvider,
      Provider<DriverHistoryDao> databaseProvider,
      Provider<RequestMetricProvider> eventProvider) {
    this.contextProvider = contextProvider;
    this.appProvider = appProvider;
    this.authProvider = authProvider;
    this.utilProvider = utilProvider;
    this.jobProvider = jobProvider;
    this.databaseProvider = databaseProvider;
    this.eventProvider = eventProvider;
  }

  public static DriverHistorySyncFactory create(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> appProvider,
      Provider<AccountStore> authProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<app.api.DriverHistorySync> jobProvider,
      Provider<DriverHistoryDao> databaseProvider,
      Provider<RequestMetricProvider> eventProvider) {
    return new DriverHistorySyncFactory(contextProvider, appProvider, authProvider, utilProvider, jobProvider, databaseProvider, eventProvider);
  }

  /**
   * Hands all seven arguments, in this order, to ContentProviderModule.provideDriverHistorySync.
   * Callable without a factory instance.
   */
  public static DriverHistorySync provideAppComponent(
      Context context,
      UserSessionManager app,
      AccountStore auth,
      HosAccountProperties util,
      app.api.DriverHistorySync job,
      DriverHistoryDao database,
      RequestMetricProvider event) {
    // A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(ContentProviderModule.provideDriverHistorySync(context, app, auth, util, job, database, event), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverHistorySync get() {
    // Every call resolves all seven providers left to right and runs the module method again.
    // Nothing is cached.
    return provideAppComponent(contextProvider.get(), appProvider.get(), authProvider.get(), utilProvider.get(), jobProvider.get(), databaseProvider.get(), eventProvider.get());
  }
}
