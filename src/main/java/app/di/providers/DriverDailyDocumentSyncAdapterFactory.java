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
  private final Provider<Context> contextProvider;

  /**
   * Field names from here on do not track their types; they map by position to AccountStore,
   * HosAccountProperties, DailyDocumentSync, DriverDailyDocumentProvider and
   * RequestMetricProvider. Keep constructor, create and get orders aligned with provideDriverLog.
   */
  private final Provider<AccountStore> authProvider;

  private final Provider<HosAccountProperties> utilProvider;

  private final Provider<DailyDocumentSync> tokenProvider;

  private final Provider<DriverDailyDocumentProvider> repositoryProvider;

  private final Provider<RequestMetricProvider> settingsProvider;

  public DriverDailyDocumentSyncAdapterFactory(Provider<Context> contextProvider,
      Provider<AccountStore> authProvider, Provider<HosAccountProperties> utilProvider,
      Provider<DailyDocumentSync> tokenProvider,
      Provider<DriverDailyDocumentProvider> repositoryProvider,
      Provider<RequestMetricProvider> settingsProvider) {
    this.contextProvider = contextProvider;
    this.authProvider = authProvider;
    this.utilProvider = utilProvider;
    this.tokenProvider = tokenProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  public static DriverDailyDocumentSyncAdapterFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> authProvider, Provider<HosAccountProperties> utilProvider,
      Provider<DailyDocumentSync> tokenProvider,
      Provider<DriverDailyDocumentProvider> repositoryProvider,
      Provider<RequestMetricProvider> settingsProvider) {
    return new DriverDailyDocumentSyncAdapterFactory(contextProvider, authProvider, utilProvider, tokenProvider, repositoryProvider, settingsProvider);
  }

  public static DriverDailyDocumentSyncAdapter provideDriverLog(Context context,
      AccountStore accountStore, HosAccountProperties hosAccountProperties,
      DailyDocumentSync dailyDocumentSync, DriverDailyDocumentProvider driverDailyDocumentProvider,
      RequestMetricProvider requestMetricProvider) {
    DriverDailyDocumentSyncAdapter driverDailyDocumentSyncAdapter = ContentProviderModule.provideDriverDailyDocumentSyncAdapter(context, accountStore, hosAccountProperties, dailyDocumentSync, driverDailyDocumentProvider, requestMetricProvider);
    // A null adapter fails here with NullPointerException and this message.
    return Preconditions.checkNotNull(driverDailyDocumentSyncAdapter, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverDailyDocumentSyncAdapter get() {
    // Providers are resolved left to right, so one that throws stops the later ones from being
    // asked.
    return provideDriverLog(contextProvider.get(), authProvider.get(), utilProvider.get(), tokenProvider.get(), repositoryProvider.get(), settingsProvider.get());
  }
}
