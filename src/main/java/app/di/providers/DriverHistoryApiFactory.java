/*
 * Wraps ApiModule.provideDriverHistoryApi behind a Provider-style get(), so the three inputs are
 * fetched lazily, in argument order, each time a DriverHistorySync is requested.
 */
package app.di.providers;

import android.content.Context;

import app.api.DriverHistorySync;
import app.network.ApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DriverHistorySync via ApiModule.provideDriverHistoryApi, built from a Context, the API
 * client and the com.google.gson.Gson instance.
 */
public final class DriverHistoryApiFactory implements Factory<DriverHistorySync> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public DriverHistoryApiFactory(
      Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static DriverHistoryApiFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    return new DriverHistoryApiFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  /**
   * get() uses this static entry point. A null module result becomes a NullPointerException
   * carrying the message below, so consumers never receive null.
   */
  public static DriverHistorySync provideConfigService(Context context, ApiClient config,
      com.google.gson.Gson gson) {
    return Preconditions.checkNotNull(ApiModule.provideDriverHistoryApi(context, config, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverHistorySync get() {
    // No result is kept between calls. Each call re-reads all three providers and calls the module
    // method again, so any sharing of the instance depends on the providers and the module, not on
    // this class.
    return provideConfigService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }
}
