/*
 * Adapts the static module call into a javax.inject Provider. The constructor and create() only
 * capture the three providers, and nothing is resolved until get() runs.
 */
package app.di.providers;

import android.content.Context;
import app.api.DvirFormHistorySync;
import app.network.ApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DvirFormHistorySync from ServiceModule.provideDvirFormApi using Context, ApiClient and
 * the com.google.gson.Gson instance; each get() calls the module again.
 */
public final class DvirFormHistorySyncFactory implements Factory<DvirFormHistorySync> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public DvirFormHistorySyncFactory(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static DvirFormHistorySyncFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    return new DvirFormHistorySyncFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  /**
   * Static entry point where config is the ApiClient argument. A null from
   * ServiceModule.provideDvirFormApi throws NullPointerException with the message below rather
   * than reaching the injection site.
   */
  public static DvirFormHistorySync provideRepository(Context context, ApiClient config, com.google.gson.Gson gson) {
    DvirFormHistorySync repository = ServiceModule.provideDvirFormApi(context, config, gson);
    return Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Resolves the three providers left to right and passes the values straight through. If a
   * provider throws, no partial state is left, because the factory stores nothing.
   */
  @Override
  public DvirFormHistorySync get() {
    return provideRepository(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }
}
