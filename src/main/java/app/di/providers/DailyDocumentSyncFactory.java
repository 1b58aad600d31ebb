/*
 * Assembles the document sync object from five dependencies. The constructor and create only store
 * providers. get() resolves them in parameter order and passes them to the static
 * provideReportService, which forwards them unchanged to the module method and checks the result
 * for null.
 */
package app.di.providers;

import android.content.Context;

import app.api.DailyDocumentSync;
import app.api.adapter.MediaFileManager;
import app.network.ApiClient;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DailyDocumentSync via ApiModule.provideDriverDailyDocumentsApi. It combines the API
 * client and the com.google.gson.Gson instance with DailyDocumentMediaDbHelper and MediaFileManager.
 */
public final class DailyDocumentSyncFactory implements Factory<DailyDocumentSync> {
  /**
   * Resolved first in get(), so a failing Context provider stops the other four from being asked.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider;

  private final Provider<MediaFileManager> mediaFileManagerProvider;

  /**
   * The five provider types all differ, so swapping two arguments fails to compile rather than
   * sending a value to the wrong field. A new dependency needs matching edits in create,
   * provideReportService and get().
   */
  public DailyDocumentSyncFactory(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider,
      Provider<MediaFileManager> mediaFileManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
    this.dailyDocumentMediaDbHelperProvider = dailyDocumentMediaDbHelperProvider;
    this.mediaFileManagerProvider = mediaFileManagerProvider;
  }

  /**
   * Static form of the constructor with the same parameter order; it adds no checks and resolves
   * no provider.
   */
  public static DailyDocumentSyncFactory create(
      Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider,
      Provider<com.google.gson.Gson> gsonProvider,
      Provider<DailyDocumentMediaDbHelper> dailyDocumentMediaDbHelperProvider,
      Provider<MediaFileManager> mediaFileManagerProvider) {
    return new DailyDocumentSyncFactory(
        contextProvider, apiClientProvider, gsonProvider, dailyDocumentMediaDbHelperProvider, mediaFileManagerProvider);
  }

  /**
   * Static, so the module can be called with dependencies that are already resolved. A null result
   * throws NullPointerException.
   */
  public static DailyDocumentSync provideReportService(Context context,
      ApiClient config, com.google.gson.Gson gson, DailyDocumentMediaDbHelper cache, MediaFileManager helper) {
    // The module method receives the arguments by position as context, config, gson, cache and
    // helper. Any exception it throws passes straight to the caller of get().
    return Preconditions.checkNotNull(ApiModule.provideDriverDailyDocumentsApi(context, config, gson, cache, helper), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DailyDocumentSync get() {
    // Providers are resolved in argument order on each call, and nothing is cached.
    return provideReportService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), dailyDocumentMediaDbHelperProvider.get(), mediaFileManagerProvider.get());
  }
}
