/*
 * Builds an app.sync.DriverHistorySync from seven dependencies through
 * ContentProviderModule.provideDriverHistorySync. Providers given to the constructor or create()
 * are kept as they are. get() resolves each one in parameter order and passes the values to the
 * static provideAppComponent, which forwards them and rejects a null result with
 * NullPointerException. No instance is stored, so each get() runs the module method again. It
 * takes the same first five inputs as DriverDailySyncFactory, then a DriverHistoryDao and a
 * RequestMetricProvider, with no DriverDailyUtil or FailedResourceSyncDao.
 */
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
   * Providers are held unresolved.
   */
  private final Provider<Context> contextProvider;

  /**
   * Second argument, received by provideAppComponent as app.
   */
  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * Supplies app.api.DriverHistorySync as an input. The output is the imported
   * app.sync.DriverHistorySync, so keep the qualified name.
   */
  private final Provider<app.api.DriverHistorySync> driverHistorySyncProvider;

  /**
   * Sixth argument, the DAO type that DriverHistoryDaoFactory yields, received as database.
   */
  private final Provider<DriverHistoryDao> driverHistoryDaoProvider;

  /**
   * Seventh and last argument, received as event.
   */
  private final Provider<RequestMetricProvider> requestMetricProvider;

  /**
   * Only stores the seven providers and calls none of them, so no dependency value is needed to
   * construct the factory.
   */
  public DriverHistorySyncFactory(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<app.api.DriverHistorySync> driverHistorySyncProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    this.contextProvider = contextProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.driverHistorySyncProvider = driverHistorySyncProvider;
    this.driverHistoryDaoProvider = driverHistoryDaoProvider;
    this.requestMetricProvider = requestMetricProvider;
  }

  public static DriverHistorySyncFactory create(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<app.api.DriverHistorySync> driverHistorySyncProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    // Passes the providers through in constructor order without resolving them.
    return new DriverHistorySyncFactory(contextProvider, userSessionManagerProvider, accountStoreProvider, hosAccountPropertiesProvider, driverHistorySyncProvider, driverHistoryDaoProvider, requestMetricProvider);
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

  /**
   * A provider that throws ends get() before later providers are asked and before the module
   * method runs.
   */
  @Override
  public DriverHistorySync get() {
    // Every call resolves all seven providers left to right and runs the module method again.
    // Nothing is cached.
    return provideAppComponent(contextProvider.get(), userSessionManagerProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), driverHistorySyncProvider.get(), driverHistoryDaoProvider.get(), requestMetricProvider.get());
  }
}
