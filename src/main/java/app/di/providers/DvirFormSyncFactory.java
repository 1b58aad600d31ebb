/*
 * Supplies a DvirFormSync built by ServiceModule.provideDvirFormApiInstance from Context,
 * ApiClient, Gson, DvirFormProvider, DvirPointMediaDbHelper and MediaFileManager. Construction and
 * create() only capture providers. Each get() resolves all six in declaration order and calls the
 * module again. The result is null-checked before it is returned, and the factory caches no
 * instance.
 */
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

public final class DvirFormSyncFactory implements Factory<DvirFormSync> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<DvirFormProvider> dvirFormProvider;

  private final Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider;

  private final Provider<MediaFileManager> mediaFileManagerProvider;

  /**
   * Stores the providers without calling them, so nothing in the graph is resolved until get().
   */
  public DvirFormSyncFactory(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirFormProvider> dvirFormProvider,
      Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider,
      Provider<MediaFileManager> mediaFileManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
    this.dvirFormProvider = dvirFormProvider;
    this.dvirPointMediaDbHelperProvider = dvirPointMediaDbHelperProvider;
    this.mediaFileManagerProvider = mediaFileManagerProvider;
  }

  public static DvirFormSyncFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<DvirFormProvider> dvirFormProvider,
      Provider<DvirPointMediaDbHelper> dvirPointMediaDbHelperProvider,
      Provider<MediaFileManager> mediaFileManagerProvider) {
    return new DvirFormSyncFactory(contextProvider, apiClientProvider, gsonProvider, dvirFormProvider, dvirPointMediaDbHelperProvider, mediaFileManagerProvider);
  }

  /**
   * The parameters cache, store and mapper take the DvirFormProvider, DvirPointMediaDbHelper and
   * MediaFileManager, in that order. A null module result throws NullPointerException with the
   * message below.
   */
  public static DvirFormSync provideApiService(Context context, ApiClient config, com.google.gson.Gson gson,
      DvirFormProvider cache, DvirPointMediaDbHelper store, MediaFileManager mapper) {
    DvirFormSync apiService = ServiceModule.provideDvirFormApiInstance(context, config, gson, cache, store, mapper);
    return Preconditions.checkNotNull(apiService, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call resolves all six providers left to right, so Context is obtained first and
   * MediaFileManager last.
   */
  @Override
  public DvirFormSync get() {
    return provideApiService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), dvirFormProvider.get(), dvirPointMediaDbHelperProvider.get(), mediaFileManagerProvider.get());
  }
}
