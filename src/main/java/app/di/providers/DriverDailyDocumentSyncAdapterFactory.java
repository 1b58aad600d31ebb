/*
 * Creates the driver daily document sync adapter for injection from six dependencies: a Context,
 * the account store, the account properties, the document sync API object, the document provider
 * and the request metric provider. The constructor and create only keep the providers. get()
 * resolves them in that order and passes the values to the static provideDriverLog, which calls
 * the module method and checks the adapter for null. The six provider fields are the only state.
 */
package app.di.providers;

import android.content.Context;
import app.api.DailyDocumentSync;
import app.sync.DriverDailyDocumentSyncAdapter;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a DriverDailyDocumentSyncAdapter built by
 * ContentProviderModule.provideDriverDailyDocumentSyncAdapter from six dependencies. Nothing is
 * cached, so each get() resolves all six providers and calls the module method again.
 */
public final class DriverDailyDocumentSyncAdapterFactory implements Factory<DriverDailyDocumentSyncAdapter> {
  /**
   * The Context comes before the account store in the constructor, create, get and
   * provideDriverLog alike.
   */
  private final Provider<Context> contextProvider;

  /**
   * Keep constructor, create and get orders aligned with provideDriverLog.
   */
  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * Each get() calls this provider. If it is an unscoped factory such as DailyDocumentSyncFactory,
   * a new sync object is built every time.
   */
  private final Provider<DailyDocumentSync> dailyDocumentSyncProvider;

  private final Provider<DriverDailyDocumentProvider> driverDailyDocumentProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  /**
   * All six provider types are distinct, so reordering two arguments fails to compile instead of
   * passing a value to the wrong parameter.
   */
  public DriverDailyDocumentSyncAdapterFactory(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<DailyDocumentSync> dailyDocumentSyncProvider,
      Provider<DriverDailyDocumentProvider> driverDailyDocumentProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.dailyDocumentSyncProvider = dailyDocumentSyncProvider;
    this.driverDailyDocumentProvider = driverDailyDocumentProvider;
    this.requestMetricProvider = requestMetricProvider;
  }

  /**
   * Static form of the constructor with the same parameter order; no provider is called here.
   */
  public static DriverDailyDocumentSyncAdapterFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<DailyDocumentSync> dailyDocumentSyncProvider,
      Provider<DriverDailyDocumentProvider> driverDailyDocumentProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    return new DriverDailyDocumentSyncAdapterFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, dailyDocumentSyncProvider, driverDailyDocumentProvider, requestMetricProvider);
  }

  /**
   * Takes already resolved values, so an adapter can be built without providers; each call invokes
   * the module method once.
   */
  public static DriverDailyDocumentSyncAdapter provideDriverLog(Context context,
      AccountStore accountStore, HosAccountProperties hosAccountProperties,
      DailyDocumentSync dailyDocumentSync, DriverDailyDocumentProvider driverDailyDocumentProvider,
      RequestMetricProvider requestMetricProvider) {
    // Values go to the module method in the order they arrive here, and any exception it throws
    // propagates unchanged.
    DriverDailyDocumentSyncAdapter driverDailyDocumentSyncAdapter = ContentProviderModule.provideDriverDailyDocumentSyncAdapter(context, accountStore, hosAccountProperties, dailyDocumentSync, driverDailyDocumentProvider, requestMetricProvider);
    // A null adapter fails here with NullPointerException and this message.
    return Preconditions.checkNotNull(driverDailyDocumentSyncAdapter, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverDailyDocumentSyncAdapter get() {
    // Providers are resolved left to right, so one that throws stops the later ones from being
    // asked.
    return provideDriverLog(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), dailyDocumentSyncProvider.get(), driverDailyDocumentProvider.get(), requestMetricProvider.get());
  }
}
