/*
 * Makes a TerminalApi. get() resolves a Context, an ApiClient and a Gson in that order and hands
 * them to the static method, which calls the module and turns a null result into a
 * NullPointerException.
 */
package app.di.providers;

import android.content.Context;

import app.api.TerminalApi;
import app.network.ApiClient;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds TerminalApi through ApiModule.provideTerminalsApi. It uses the same Context, ApiClient
 * and Gson inputs that MyUserApiFactory uses for MyUserApi.
 */
public final class TerminalApiFactory implements Factory<TerminalApi> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<Gson> gsonProvider;

  public TerminalApiFactory(Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public TerminalApi get() {
    // Each call resolves all three providers again and builds through the module anew. This class
    // keeps no TerminalApi between calls.
    return provideGsonConfig(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }

  public static TerminalApiFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
    return new TerminalApiFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  /**
   * Although named provideGsonConfig, it returns the TerminalApi from provideTerminalsApi. Callers
   * already holding the three values can call it directly and still get the null check.
   */
  public static TerminalApi provideGsonConfig(Context context, ApiClient config, Gson gson) {
    return Preconditions.checkNotNull(ApiModule.provideTerminalsApi(context, config, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
