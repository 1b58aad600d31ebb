/*
 * Produces MyUserApi by feeding a Context, an ApiClient and a Gson into
 * ApiModule.provideMyUserApi. The static provideRepository carries the non-null check, so get()
 * and any direct caller get the same guarantee.
 */
package app.di.providers;

import android.content.Context;

import app.api.MyUserApi;
import app.network.ApiClient;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds MyUserApi from a Context, the ApiClient and a Gson. Every get() resolves all three
 * providers again and calls the module method anew.
 */
public final class MyUserApiFactory implements Factory<MyUserApi> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<Gson> gsonProvider;

  public MyUserApiFactory(Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public MyUserApi get() {
    // The Context is resolved first, then the ApiClient, then the Gson. If one provider throws,
    // the providers after it are not called.
    return provideRepository(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }

  public static MyUserApiFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
    return new MyUserApiFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  /**
   * A null from ApiModule.provideMyUserApi becomes a NullPointerException carrying the message
   * shown, so no null MyUserApi reaches a consumer.
   */
  public static MyUserApi provideRepository(Context context, ApiClient config, Gson gson) {
    return Preconditions.checkNotNull(ApiModule.provideMyUserApi(context, config, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
