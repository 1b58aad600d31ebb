/*
 * Builds a DriverDailySync by taking a Context, ApiClient, Gson and FailedResourceSyncDao from
 * four injected providers and passing them to ApiModule.provideDriverDailyApi. The providers are
 * read only inside get(), so constructing the factory creates none of the inputs. A null result
 * from the module method becomes an exception instead of being handed on.
 */
package app.di.providers;

import android.content.Context;

import app.api.DriverDailySync;
import app.network.ApiClient;
import com.solnonia.vtlib.provider.dao.FailedResourceSyncDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DriverDailyApiFactory implements Factory<DriverDailySync> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider;

  public DriverDailyApiFactory(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
    this.failedResourceSyncDaoProvider = failedResourceSyncDaoProvider;
  }

  public static DriverDailyApiFactory create(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<FailedResourceSyncDao> failedResourceSyncDaoProvider) {
    return new DriverDailyApiFactory(
        contextProvider, apiClientProvider, gsonProvider, failedResourceSyncDaoProvider);
  }

  /**
   * Callers that already hold the four values can use this without providers.
   * Preconditions.checkNotNull throws NullPointerException with the message below if the module
   * returns null.
   */
  public static DriverDailySync provideSyncWorker(Context context,
      ApiClient config, com.google.gson.Gson gson, FailedResourceSyncDao store) {
    return Preconditions.checkNotNull(ApiModule.provideDriverDailyApi(context, config, gson, store), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverDailySync get() {
    return provideSyncWorker(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), failedResourceSyncDaoProvider.get());
  }
}
