package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ContentProviderModule#provideVehicleProvider
 */
public final class LocalDatabaseFactory implements Factory<DriverHistoryDao> {
  private final Provider<Context> contextProvider;

  public LocalDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static LocalDatabaseFactory create(Provider<Context> contextProvider) {
    return new LocalDatabaseFactory(contextProvider);
  }

  /**
   * Returns the DriverHistoryDao built by ContentProviderModule.provideVehicleProvider. A null
   * result throws NullPointerException.
   */
  public static DriverHistoryDao provideLocalDatabase(Context context) {
    return Preconditions.checkNotNull(ContentProviderModule.provideVehicleProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverHistoryDao get() {
    // Each call resolves the Context and calls the module method again. No instance is kept.
    return provideLocalDatabase(contextProvider.get());
  }
}
