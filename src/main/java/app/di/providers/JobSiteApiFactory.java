/*
 * Adapts ServiceModule.provideJobsitesApi into a Factory that resolves its providers only when
 * get() runs and keeps no built JobSiteApi.
 */
package app.di.providers;

import android.content.Context;
import app.api.JobSiteApi;
import app.network.ApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies JobSiteApi through ServiceModule.provideJobsitesApi. JobSiteSyncFactory takes a JobSiteApi
 * provider, so its get() may trigger this one.
 */
public final class JobSiteApiFactory implements Factory<JobSiteApi> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  /**
   * Only stores the three providers; none is called here, so building the factory triggers no work
   * in the graph.
   */
  public JobSiteApiFactory(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static JobSiteApiFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    return new JobSiteApiFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  /**
   * Returns the JobSiteApi built by ServiceModule.provideJobsitesApi, with config as the ApiClient
   * argument. A null result throws NullPointerException with the message below instead of being
   * returned.
   */
  public static JobSiteApi provideEventBus(Context context, ApiClient config, com.google.gson.Gson gson) {
    JobSiteApi eventBus = ServiceModule.provideJobsitesApi(context, config, gson);
    return Preconditions.checkNotNull(eventBus, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public JobSiteApi get() {
    // Context, ApiClient and then the com.google.gson.Gson instance are resolved, in that order.
    return provideEventBus(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }
}
