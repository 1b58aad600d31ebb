package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies FailedResourceSyncDao from a Context via ChangedEventRetry. NotificationServiceFactory,
 * SyncWorkerFactory and DvirApiFactory all take this type as an input.
 */
public final class ProviderCacheFactory implements Factory<FailedResourceSyncDao> {
  private final Provider<Context> contextProvider;

  public ProviderCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ProviderCacheFactory create(Provider<Context> contextProvider) {
    return new ProviderCacheFactory(contextProvider);
  }

  public static FailedResourceSyncDao provideProviderCache(Context context) {
    return Preconditions.checkNotNull(ChangedEventRetry.provideFailedResourceSyncDao(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FailedResourceSyncDao get() {
    // Calls the module method again on every request.
    return provideProviderCache(contextProvider.get());
  }
}
