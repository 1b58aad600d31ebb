/*
 * Supplies an app.api.WorkOrderSync by resolving seven providers in get() and passing their values
 * to ServiceModule.provideWorkordersApi through the static provideCoreService, which rejects a
 * null result. Types are written fully qualified instead of imported. The providers are stored at
 * construction and read only when get() runs. No built instance is kept, so each get() call
 * reaches the module again.
 */
package app.di.providers;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WorkOrderApiFactory implements Factory<app.api.WorkOrderSync> {
  private final Provider<Context> contextProvider;

  private final Provider<app.network.ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<app.sync.JobSiteSync> jobSiteSyncProvider;

  private final Provider<com.solnonia.vtlib.provider.dao.JobSiteProvider> jobSiteProvider;

  private final Provider<com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper> workOrderMediaDbHelperProvider;

  private final Provider<app.api.adapter.MediaFileManager> mediaFileManagerProvider;

  /**
   * Stores the seven providers unchecked, so a null one fails only when get() calls it.
   */
  public WorkOrderApiFactory(Provider<Context> contextProvider,
      Provider<app.network.ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<app.sync.JobSiteSync> jobSiteSyncProvider,
      Provider<com.solnonia.vtlib.provider.dao.JobSiteProvider> jobSiteProvider,
      Provider<com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper> workOrderMediaDbHelperProvider,
      Provider<app.api.adapter.MediaFileManager> mediaFileManagerProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
    this.jobSiteSyncProvider = jobSiteSyncProvider;
    this.jobSiteProvider = jobSiteProvider;
    this.workOrderMediaDbHelperProvider = workOrderMediaDbHelperProvider;
    this.mediaFileManagerProvider = mediaFileManagerProvider;
  }

  /**
   * Static equivalent of the constructor with identical parameter order.
   */
  public static WorkOrderApiFactory create(Provider<Context> contextProvider,
      Provider<app.network.ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<app.sync.JobSiteSync> jobSiteSyncProvider,
      Provider<com.solnonia.vtlib.provider.dao.JobSiteProvider> jobSiteProvider,
      Provider<com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper> workOrderMediaDbHelperProvider,
      Provider<app.api.adapter.MediaFileManager> mediaFileManagerProvider) {
    return new WorkOrderApiFactory(contextProvider, apiClientProvider, gsonProvider, jobSiteSyncProvider, jobSiteProvider, workOrderMediaDbHelperProvider, mediaFileManagerProvider);
  }

  /**
   * Parameter names differ from the types: config is the ApiClient, repository the JobSiteSync,
   * storageA the JobSiteProvider, storageB the WorkOrderMediaDbHelper and event the
   * MediaFileManager. All reach the module in this order, after the Context and Gson.
   */
  public static app.api.WorkOrderSync provideCoreService(Context context, app.network.ApiClient config,
      com.google.gson.Gson gson, app.sync.JobSiteSync repository,
      com.solnonia.vtlib.provider.dao.JobSiteProvider storageA,
      com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper storageB,
      app.api.adapter.MediaFileManager event) {
    app.api.WorkOrderSync result = ServiceModule.provideWorkordersApi(context, config, gson, repository, storageA, storageB, event);
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public app.api.WorkOrderSync get() {
    // Providers resolve left to right in field order, from the Context to the MediaFileManager,
    // before the module method runs.
    return provideCoreService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), jobSiteSyncProvider.get(), jobSiteProvider.get(), workOrderMediaDbHelperProvider.get(), mediaFileManagerProvider.get());
  }
}
