/*
 * Builds app.api.DvirSync for dependency injection by holding six providers, resolving them on
 * each get() and passing the values to ApiModule.provideDvirApi through the static
 * provideEventService. The constructor and create() only store the providers, so no dependency is
 * touched until get() runs. The static method can also be called directly with values already in
 * hand.
 */
package app.di.providers;

import android.content.Context;

import app.api.DvirSync;
import app.api.adapter.MediaFileManager;
import app.network.ApiClient;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import com.solnonia.vtlib.provider.dvir.DvirAreaMediaDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies app.api.DvirSync, the type DvirSyncFactory takes as its fourth input.
 * DvirSyncFactory itself produces the different app.sync.DvirSync.
 */
public final class DvirApiFactory implements Factory<DvirSync> {
  /**
   * Providers are stored in the order get() reads them. The constructor, create() and
   * provideEventService use that same order, so a new dependency must be added at the same
   * position in all four.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider;

  private final Provider<MediaFileManager> mediaFileManagerProvider;

  private final Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider;

  public DvirApiFactory(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider,
      Provider<MediaFileManager> mediaFileManagerProvider,
      Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
    this.dvirAreaMediaDbHelperProvider = dvirAreaMediaDbHelperProvider;
    this.mediaFileManagerProvider = mediaFileManagerProvider;
    this.failedResourceSyncDaoProvider = failedResourceSyncDaoProvider;
  }

  /**
   * Static creation point equivalent to the constructor. It performs no checks, so a null provider
   * surfaces only when get() calls it.
   */
  public static DvirApiFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirAreaMediaDbHelper> dvirAreaMediaDbHelperProvider, Provider<MediaFileManager> mediaFileManagerProvider,
      Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    return new DvirApiFactory(contextProvider, apiClientProvider, gsonProvider, dvirAreaMediaDbHelperProvider, mediaFileManagerProvider, failedResourceSyncDaoProvider);
  }

  /**
   * Forwards six dependencies to ApiModule.provideDvirApi in declaration order. A null result
   * throws NullPointerException.
   */
  public static DvirSync provideEventService(Context context, ApiClient config, com.google.gson.Gson gson,
      DvirAreaMediaDbHelper key, MediaFileManager cache, FailedResourceSyncDao store) {
    // The module is called again on each invocation, so whether callers share one result depends
    // on ApiModule, not on this factory.
    return Preconditions.checkNotNull(ApiModule.provideDvirApi(context, config, gson, key, cache, store), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DvirSync get() {
    // Each call resolves all six providers, and this factory holds no instance.
    return provideEventService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), dvirAreaMediaDbHelperProvider.get(), mediaFileManagerProvider.get(), failedResourceSyncDaoProvider.get());
  }
}
