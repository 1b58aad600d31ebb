/*
 * Creates the daily document provider from a Context and the media database helper. get() reads
 * the Context provider first and then the helper provider. provideNotificationRepository hands
 * both to the module method and refuses a null result. The two provider fields are the only state,
 * and nothing is kept from one call to the next.
 */
package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a DriverDailyDocumentProvider built by ContentProviderModule.provideUserProvider from a
 * Context and a DailyDocumentMediaDbHelper, again on every get().
 */
public final class DriverDailyDocumentProviderFactory implements Factory<DriverDailyDocumentProvider> {
  private final Provider<Context> contextProvider;

  /**
   * The helper arrives through this provider rather than being built here, so its lifetime follows
   * whatever binding supplies it.
   */
  private final Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider;

  public DriverDailyDocumentProviderFactory(Provider<Context> contextProvider,
      Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider) {
    this.contextProvider = contextProvider;
    this.dailyDocumentMediaDbHelperProvider = dailyDocumentMediaDbHelperProvider;
  }

  /**
   * Forwards to the constructor; neither provider is resolved at creation.
   */
  public static DriverDailyDocumentProviderFactory create(Provider<Context> contextProvider,
      Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider) {
    return new DriverDailyDocumentProviderFactory(contextProvider, dailyDocumentMediaDbHelperProvider);
  }

  public static DriverDailyDocumentProvider provideNotificationRepository(Context context,
      DailyDocumentMediaDbHelper dvirPointProvider) {
    DriverDailyDocumentProvider driverDailyDocumentProvider = ContentProviderModule.provideUserProvider(context, dvirPointProvider);
    // A null result turns into a NullPointerException here rather than a null injection.
    return Preconditions.checkNotNull(driverDailyDocumentProvider, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverDailyDocumentProvider get() {
    return provideNotificationRepository(contextProvider.get(), dailyDocumentMediaDbHelperProvider.get());
  }
}
