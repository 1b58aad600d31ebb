/*
 * Builds an app.sync.DriverDailySync by passing nine resolved dependencies to
 * ContentProviderModule.provideDriverDailySync. The constructor or create() stores nine Provider
 * handles. get() asks each one for a value in parameter order and passes the results to the static
 * provideSessionManager, which turns a null result into NullPointerException. The static method
 * can also be called directly with ready instances. The providers are the factory's only state, so
 * each get() returns whatever the module method yields for that call.
 */
package app.di.providers;

import android.content.Context;

import app.sync.DriverDailySync;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ContentProviderModule#provideDriverDailySync
 */
public final class DriverDailySyncFactory implements Factory<DriverDailySync> {
  /**
   * Providers are stored unresolved; nothing is built until get() runs.
   */
  private final Provider<Context> contextProvider;

  /**
   * Resolved second in get(), and its value reaches the module method as the parameter named app.
   */
  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * This supplies app.api.DriverDailySync as an input. The factory's output is the imported
   * app.sync.DriverDailySync, so keep the qualified name to tell the two apart.
   */
  private final Provider<app.api.DriverDailySync> driverDailySyncProvider;

  /**
   * Sixth argument, received by provideSessionManager as vehicle.
   */
  private final Provider<DriverDailyProvider> driverDailyProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  private final Provider<DriverDailyUtil> driverDailyUtilProvider;

  /**
   * Last argument, received as trip. Adding a dependency means extending the constructor,
   * create(), provideSessionManager and get() at the same position.
   */
  private final Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider;

  /**
   * Stores each provider without calling it, so building the factory never needs a dependency
   * value. A null Provider is kept as is and only fails with NullPointerException once get() calls
   * it.
   */
  public DriverDailySyncFactory(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<app.api.DriverDailySync> driverDailySyncProvider,
      Provider<DriverDailyProvider> driverDailyProvider,
      Provider<RequestMetricProvider> requestMetricProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider,
      Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    this.contextProvider = contextProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.driverDailySyncProvider = driverDailySyncProvider;
    this.driverDailyProvider = driverDailyProvider;
    this.requestMetricProvider = requestMetricProvider;
    this.driverDailyUtilProvider = driverDailyUtilProvider;
    this.failedResourceSyncDaoProvider = failedResourceSyncDaoProvider;
  }

  /**
   * Takes the same nine parameters in the same order as the constructor and only wraps the new
   * call.
   */
  public static DriverDailySyncFactory create(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<app.api.DriverDailySync> driverDailySyncProvider,
      Provider<DriverDailyProvider> driverDailyProvider,
      Provider<RequestMetricProvider> requestMetricProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider,
      Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    // Forwards the providers unchanged and unresolved.
    return new DriverDailySyncFactory(contextProvider, userSessionManagerProvider, accountStoreProvider, hosAccountPropertiesProvider,
        driverDailySyncProvider, driverDailyProvider, requestMetricProvider, driverDailyUtilProvider, failedResourceSyncDaoProvider);
  }

  /**
   * Callable without a factory instance. It passes all nine arguments, in this order, to
   * ContentProviderModule.provideDriverDailySync.
   */
  public static DriverDailySync provideSessionManager(
      Context context,
      UserSessionManager app,
      AccountStore auth,
      HosAccountProperties util,
      app.api.DriverDailySync user,
      DriverDailyProvider vehicle,
      RequestMetricProvider log,
      DriverDailyUtil sync,
      FailedResourceSyncDao trip) {
    // A null from the module method throws NullPointerException with this message instead of
    // reaching an injection site.
    return Preconditions.checkNotNull(ContentProviderModule.provideDriverDailySync(context, app, auth, util, user, vehicle, log, sync, trip), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Java evaluates arguments left to right before the call. If a provider throws, the providers
   * after it are not asked and the module method is not called.
   */
  @Override
  public DriverDailySync get() {
    // Every call resolves all nine providers again, left to right, and runs the module method
    // again. This factory caches nothing.
    return provideSessionManager(contextProvider.get(), userSessionManagerProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), driverDailySyncProvider.get(), driverDailyProvider.get(), requestMetricProvider.get(), driverDailyUtilProvider.get(), failedResourceSyncDaoProvider.get());
  }
}
