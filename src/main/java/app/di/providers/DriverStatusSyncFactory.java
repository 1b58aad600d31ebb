/*
 * Turns three lazily resolved inputs into a DriverStatusSync whenever get() runs, handing
 * construction to ApiModule and guarding against a null result.
 */
package app.di.providers;

import android.content.Context;

import app.api.DriverStatusSync;
import app.network.ApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DriverStatusSync via ApiModule.provideDriverStatusApi. It has the same three inputs as
 * DriverHistoryApiFactory and differs only in which module method it calls.
 */
public final class DriverStatusSyncFactory implements Factory<DriverStatusSync> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public DriverStatusSyncFactory(
      Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider,
      Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Equivalent to the constructor. Neither one checks the providers for null, so a missing
   * provider only shows up as an exception when get() first dereferences it.
   */
  public static DriverStatusSyncFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    return new DriverStatusSyncFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  /**
   * Forwards the three arguments unchanged to ApiModule.provideDriverStatusApi. A null return
   * becomes a NullPointerException with the message below rather than a null dependency.
   */
  public static DriverStatusSync provideValidationService(Context context, ApiClient config,
      com.google.gson.Gson gson) {
    return Preconditions.checkNotNull(ApiModule.provideDriverStatusApi(context, config, gson), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DriverStatusSync get() {
    return provideValidationService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }
}
