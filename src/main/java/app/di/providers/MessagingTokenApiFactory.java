/*
 * Yields a MessagingTokenApi for injection by handing a Context, an ApiClient and a Gson to
 * ServiceModule.provideGcmRegistrationApi. get() resolves the three providers and routes the
 * values through the static provideApiClient. That method returns the module's result, or throws a
 * NullPointerException if the result is null. create is the static way to build the factory.
 */
package app.di.providers;

import android.content.Context;

import app.api.MessagingTokenApi;
import app.network.ApiClient;
import com.google.gson.Gson;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ServiceModule#provideGcmRegistrationApi
 */
public final class MessagingTokenApiFactory implements Factory<MessagingTokenApi> {
  /**
   * Takes the same inputs as FmcsaClientFactory but produces a MessagingTokenApi through a
   * different module method.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<Gson> gsonProvider;

  public MessagingTokenApiFactory(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MessagingTokenApiFactory create(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<Gson> gsonProvider) {
    return new MessagingTokenApiFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  /**
   * The ApiClient comes in as cache and is forwarded untouched in second position. The value
   * returned is the module's MessagingTokenApi, and no ApiClient is created here.
   */
  public static MessagingTokenApi provideApiClient(Context context, ApiClient cache, Gson gson) {
    return Preconditions.checkNotNull(ServiceModule.provideGcmRegistrationApi(context, cache, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MessagingTokenApi get() {
    return provideApiClient(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }
}
