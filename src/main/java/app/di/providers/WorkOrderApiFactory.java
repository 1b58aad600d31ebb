package app.di.providers;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the WorkOrderSync built by ServiceModule.provideWorkordersApi. It holds only providers
 * and resolves nothing until get() runs.
 */
public final class WorkOrderApiFactory implements Factory<app.api.WorkOrderSync> {
  private final Provider<Context> contextProvider;

  private final Provider<app.network.ApiClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<app.sync.JobSiteSync> repositoryProvider;

  private final Provider<com.solnonia.vtlib.provider.dao.JobSiteProvider> storageAProvider;

  private final Provider<com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper> storageBProvider;

  private final Provider<app.api.adapter.MediaFileManager> eventProvider;

  /**
   * Stores the seven providers without calling them, so building the factory never triggers any
   * dependency.
   */
  public WorkOrderApiFactory(Provider<Context> contextProvider,
      Provider<app.network.ApiClient> configProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<app.sync.JobSiteSync> repositoryProvider,
      Provider<com.solnonia.vtlib.provider.dao.JobSiteProvider> storageAProvider,
      Provider<com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper> storageBProvider,
      Provider<app.api.adapter.MediaFileManager> eventProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.repositoryProvider = repositoryProvider;
    this.storageAProvider = storageAProvider;
    this.storageBProvider = storageBProvider;
    this.eventProvider = eventProvider;
  }

  /**
   * Does the same as the constructor, so callers can build the factory without new.
   */
  public static WorkOrderApiFactory create(Provider<Context> contextProvider,
      Provider<app.network.ApiClient> configProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<app.sync.JobSiteSync> repositoryProvider,
      Provider<com.solnonia.vtlib.provider.dao.JobSiteProvider> storageAProvider,
      Provider<com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper> storageBProvider,
      Provider<app.api.adapter.MediaFileManager> eventProvider) {
    return new WorkOrderApiFactory(contextProvider, configProvider, gsonProvider, repositoryProvider, storageAProvider, storageBProvider, eventProvider);
  }

  public static app.api.WorkOrderSync provideCoreService(Context context, app.network.ApiClient config,
      com.google.gson.Gson gson, app.sync.JobSiteSync repository,
      com.solnonia.vtlib.provider.dao.JobSiteProvider storageA,
      com.solnonia.vtlib.provider.dao.WorkOrderMediaDbHelper storageB,
      app.api.adapter.MediaFileManager event) {
    // Argument order must match provideWorkordersApi's parameter list. All seven types differ, so
    // a swap fails to compile.
    app.api.WorkOrderSync result = ServiceModule.provideWorkordersApi(context, config, gson, repository, storageA, storageB, event);
    // A null from the module throws NullPointerException with this message instead of reaching the
    // injection site.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Nothing is cached here. Each call resolves all seven providers again, left to right, and calls
   * the module anew. If one provider throws, the later ones are not called.
   */
  @Override
  public app.api.WorkOrderSync get() {
    return provideCoreService(contextProvider.get(), configProvider.get(), gsonProvider.get(), repositoryProvider.get(), storageAProvider.get(), storageBProvider.get(), eventProvider.get());
  }
}
