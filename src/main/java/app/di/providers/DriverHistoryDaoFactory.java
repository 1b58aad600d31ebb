/*
 * Supplies a DriverHistoryDao for injection from a single Context. get() reads the context
 * provider and passes the value to the static provideLocalDatabase, which forwards it to
 * ContentProviderModule.provideVehicleProvider. A null result is turned into a
 * NullPointerException, and create builds the factory from the provider.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ContentProviderModule#provideVehicleProvider
 */
public final class DriverHistoryDaoFactory implements Factory<DriverHistoryDao> {
  private final Provider<Context> contextProvider;

  public DriverHistoryDaoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static DriverHistoryDaoFactory create(Provider<Context> contextProvider) {
    return new DriverHistoryDaoFactory(contextProvider);
  }

  public static DriverHistoryDao provideLocalDatabase(Context context) {
    return Preconditions.checkNotNull(ContentProviderModule.provideVehicleProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverHistoryDao get() {
    return provideLocalDatabase(contextProvider.get());
  }
}
