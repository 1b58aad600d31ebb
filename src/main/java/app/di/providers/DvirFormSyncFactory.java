package app.di.providers;

import android.content.Context;
import app.api.DvirFormSync;
import app.api.adapter.MediaFileManager;
import app.network.ApiClient;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces DvirFormSync through ServiceModule.provideDvirFormApiInstance; each get() resolves all
 * six providers again and calls the module again.
 */
public final class DvirFormSyncFactory implements Factory<DvirFormSync> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<DvirFormProvider> cacheProvider;

  private final Provider<DvirPointMediaDbHelper> storeProvider;

  private final Provider<MediaFileManager> mapperProvider;

  /**
   * Only stores the providers; nothing is built until get().
   */
  public DvirFormSyncFactory(Provider<Context> contextProvider,
      Provider<ApiClient> configProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirFormProvider> cacheProvider,
      Provider<DvirPointMediaDbHelper> storeProvider,
      Provider<MediaFileManager> mapperProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.cacheProvider = cacheProvider;
    this.storeProvider = storeProvider;
    this.mapperProvider = mapperProvider;
  }

  public static DvirFormSyncFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> configProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirFormProvider> cacheProvider,
      Provider<DvirPointMediaDbHelper> storeProvider,
      Provider<MediaFileManager> mapperProvider) {
    return new DvirFormSyncFactory(contextProvider, configProvider, gsonProvider, cacheProvider, storeProvider, mapperProvider);
  }

  /**
   * Static path for callers that already hold the six instances, with no providers involved.
   */
  public static DvirFormSync provideApiService(Context context, ApiClient config, com.google.gson.Gson gson,
      DvirFormProvider cache, DvirPointMediaDbHelper store, MediaFileManager mapper) {
    DvirFormSync apiService = ServiceModule.provideDvirFormApiInstance(context, config, gson, cache, store, mapper);
    // A null from the module fails here with NullPointerException instead of reaching an injection
    // site.
    return Preconditions.checkNotNull(apiService, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DvirFormSync get() {
    // Dependencies are resolved in argument order, left to right.
    return provideApiService(contextProvider.get(), configProvider.get(), gsonProvider.get(), cacheProvider.get(), storeProvider.get(), mapperProvider.get());
  }
}
