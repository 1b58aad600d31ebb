/*
 * Resolves the Context only when get() is called and hands it to ChangedEventRetry, the same
 * source EldMalfunctionDaoFactory uses for its DAO.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies FailedResourceSyncDao from a Context via ChangedEventRetry. DvirSyncFactory,
 * DriverDailyApiFactory and DvirApiFactory all take this type as an input.
 */
public final class FailedResourceSyncDaoFactory implements Factory<FailedResourceSyncDao> {
  private final Provider<Context> contextProvider;

  public FailedResourceSyncDaoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static FailedResourceSyncDaoFactory create(Provider<Context> contextProvider) {
    return new FailedResourceSyncDaoFactory(contextProvider);
  }

  /**
   * Can also be called directly with an existing Context. The checkNotNull wrapper throws
   * NullPointerException rather than let a null DAO reach consumers such as DriverDailyApiFactory.
   */
  public static FailedResourceSyncDao provideProviderCache(Context context) {
    return Preconditions.checkNotNull(ChangedEventRetry.provideFailedResourceSyncDao(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FailedResourceSyncDao get() {
    return provideProviderCache(contextProvider.get());
  }
}
