/*
 * Yields an FmcsaClient for injection by passing a Context, an ApiClient and a Gson to
 * ServiceModule.provideAuthApi. get() resolves the three providers on each call and routes the
 * values through the static provideConfiguration. That method turns a null module result into a
 * NullPointerException. create builds the factory from the three providers.
 */
package app.di.providers;

import android.content.Context;

import app.api.FmcsaClient;
import app.network.ApiClient;
import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ServiceModule#provideAuthApi
 */
public final class FmcsaClientFactory implements Factory<FmcsaClient> {
  /**
   * apiClientProvider supplies the ApiClient and gsonProvider the Gson. Both go to
   * ServiceModule.provideAuthApi, after the Context and in that order.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<Gson> gsonProvider;

  public FmcsaClientFactory(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static FmcsaClientFactory create(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<Gson> gsonProvider) {
    return new FmcsaClientFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  public static FmcsaClient provideConfiguration(Context context, ApiClient cache, Gson gson) {
    // The ApiClient arrives as the parameter named cache and is passed through as is. The module
    // method therefore receives whatever instance the ApiClient provider yielded for this call.
    return Preconditions.checkNotNull(ServiceModule.provideAuthApi(context, cache, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FmcsaClient get() {
    return provideConfiguration(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }
}
