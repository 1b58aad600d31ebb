/*
 * Adapts ServiceModule.provideVbusApi into a Factory whose constructor and create() only capture
 * providers, leaving all resolution to get().
 */
package app.di.providers;

import android.content.Context;
import app.api.VbusDataApi;
import app.network.ApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies VbusDataApi through ServiceModule.provideVbusApi using Context, ApiClient and the
 * com.google.gson.Gson instance; nothing is kept between get() calls.
 */
public final class VbusDataApiFactory implements Factory<VbusDataApi> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  /**
   * Resolved last in get(), after Context and ApiClient.
   */
  private final Provider<com.google.gson.Gson> gsonProvider;

  public VbusDataApiFactory(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static VbusDataApiFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    return new VbusDataApiFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  /**
   * Static path for values already in hand, with config as the ApiClient argument. A null
   * VbusDataApi from the module throws NullPointerException with the message below instead of
   * being returned.
   */
  public static VbusDataApi provideSettings(Context context, ApiClient config, com.google.gson.Gson gson) {
    VbusDataApi settings = ServiceModule.provideVbusApi(context, config, gson);
    return Preconditions.checkNotNull(settings, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Context, ApiClient and Gson are resolved left to right, so a failing provider stops the later
   * ones from being resolved.
   */
  @Override
  public VbusDataApi get() {
    return provideSettings(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }
}
