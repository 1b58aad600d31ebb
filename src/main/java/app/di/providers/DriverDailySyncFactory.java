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
   * Providers are stored unresolved; nothing is built until get() runs. Field names do not follow
   * the bound types (vehicleProvider holds a DriverDailyProvider, tripProvider a
   * FailedResourceSyncDao), so only type and position matter.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSessionManager> appProvider;

  private final Provider<AccountStore> authProvider;

  private final Provider<HosAccountProperties> utilProvider;

  /**
   * This supplies app.api.DriverDailySync as an input. The factory's output is the imported
   * app.sync.DriverDailySync, so keep the qualified name to tell the two apart.
   */
  private final Provider<app.api.DriverDailySync> userProvider;

  private final Provider<DriverDailyProvider> vehicleProvider;

  private final Provider<RequestMetricProvider> logProvider;

  private final Provider<DriverDailyUtil> syncProvider;

  private final Provider<FailedResourceSyncDao> tripProvider;

  public DriverDailySyncFactory(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> appProvider,
      Provider<AccountStore> authProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<app.api.DriverDailySync> userProvider,
      Provider<DriverDailyProvider> vehicleProvider,
      Provider<RequestMetricProvider> logProvider,
      Provider<DriverDailyUtil> syncProvider,
      Provider<FailedResourceSyncDao> tripProvider) {
    this.contextProvider = contextProvider;
    this.appProvider = appProvider;
    this.authProvider = authProvider;
    this.utilProvider = utilProvider;
    this.userProvider = userProvider;
    this.vehicleProvider = vehicleProvider;
    this.logProvider = logProvider;
    this.syncProvider = syncProvider;
    this.tripProvider = tripProvider;
  }

  public static DriverDailySyncFactory create(
      Provider<Context> contextProvider,
      Provider<UserSessionManager> appProvider,
      Provider<AccountStore> authProvider,
      Provider<HosAccountProperties> utilProvider,
      Provider<app.api.DriverDailySync> userProvider,
      Provider<DriverDailyProvider> vehicleProvider,
      Provider<RequestMetricProvider> logProvider,
      Provider<DriverDailyUtil> syncProvider,
      Provider<FailedResourceSyncDao> tripProvider) {
    return new DriverDailySyncFactory(contextProvider, appProvider, authProvider, utilProvider,
        userProvider, vehicleProvider, logProvider, syncProvider, tripProvider);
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

  @Override
  public DriverDailySync get() {
    // Every call resolves all nine providers again, left to right, and runs the module method
    // again. This factory caches nothing.
    return provideSessionManager(contextProvider.get(), appProvider.get(), authProvider.get(), utilProvider.get(), userProvider.get(), vehicleProvider.get(), logProvider.get(), syncProvider.get(), tripProvider.get());
  }
}
