package app.di.providers;

import android.content.Context;
import app.api.EldMalfunctionSync;
import app.network.ApiClient;
import app.sync.AssetSyncAdapter;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds EldMalfunctionSync via ServiceModule.provideMalfunctionApi from Context, ApiClient, the
 * com.google.gson.Gson instance, AssetProvider and AssetSyncAdapter; no instance is kept between
 * get() calls.
 */
public final class EldMalfunctionApiFactory implements Factory<EldMalfunctionSync> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> configProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  private final Provider<AssetProvider> cacheProvider;

  private final Provider<AssetSyncAdapter> formatterProvider;

  /**
   * Only stores the providers; no dependency is built until get().
   */
  public EldMalfunctionApiFactory(Provider<Context> contextProvider,
      Provider<ApiClient> configProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<AssetProvider> cacheProvider,
      Provider<AssetSyncAdapter> formatterProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.cacheProvider = cacheProvider;
    this.formatterProvider = formatterProvider;
  }

  public static EldMalfunctionApiFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> configProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<AssetProvider> cacheProvider,
      Provider<AssetSyncAdapter> formatterProvider) {
    return new EldMalfunctionApiFactory(contextProvider, configProvider, gsonProvider, cacheProvider, formatterProvider);
  }

  public static EldMalfunctionSync provideReport(Context context, ApiClient config, com.google.gson.Gson gson,
      AssetProvider cache, AssetSyncAdapter formatter) {
    EldMalfunctionSync report = ServiceModule.provideMalfunctionApi(context, config, gson, cache, formatter);
    // A null result throws NullPointerException here instead of being injected.
    return Preconditions.checkNotNull(report, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EldMalfunctionSync get() {
    // Dependencies are resolved in argument order, left to right.
    return provideReport(contextProvider.get(), configProvider.get(), gsonProvider.get(), cacheProvider.get(), formatterProvider.get());
  }
}
