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
   * The field name does not track the type: this carries the DailyDocumentMediaDbHelper passed as the
   * second argument.
   */
  private final Provider<DailyDocumentMediaDbHelper> accountProvider;

  public DriverDailyDocumentProviderFactory(Provider<Context> contextProvider,
      Provider<DailyDocumentMediaDbHelper> accountProvider) {
    this.contextProvider = contextProvider;
    this.accountProvider = accountProvider;
  }

  public static DriverDailyDocumentProviderFactory create(Provider<Context> contextProvider,
      Provider<DailyDocumentMediaDbHelper> accountProvider) {
    return new DriverDailyDocumentProviderFactory(contextProvider, accountProvider);
  }

  public static DriverDailyDocumentProvider provideNotificationRepository(Context context,
      DailyDocumentMediaDbHelper dvirPointProvider) {
    DriverDailyDocumentProvider driverDailyDocumentProvider = ContentProviderModule.provideUserProvider(context, dvirPointProvider);
    // A null result turns into a NullPointerException here rather than a null injection.
    return Preconditions.checkNotNull(driverDailyDocumentProvider, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverDailyDocumentProvider get() {
    return provideNotificationRepository(contextProvider.get(), accountProvider.get());
  }
}
