/*
 * Turns ServiceModule.provideMalfunctionApi into an injectable Factory. The constructor and
 * create() capture five providers, and only get() resolves them and invokes the module. A null
 * result becomes a NullPointerException before it can reach a caller.
 */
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

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  /**
   * Holds a Provider of AssetProvider; get() calls it to obtain the value passed as cache.
   */
  private final Provider<AssetProvider> assetProvider;

  private final Provider<AssetSyncAdapter> assetSyncAdapterProvider;

  public EldMalfunctionApiFactory(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<AssetProvider> assetProvider,
      Provider<AssetSyncAdapter> assetSyncAdapterProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
    this.assetProvider = assetProvider;
    this.assetSyncAdapterProvider = assetSyncAdapterProvider;
  }

  public static EldMalfunctionApiFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
      Provider<AssetProvider> assetProvider,
      Provider<AssetSyncAdapter> assetSyncAdapterProvider) {
    return new EldMalfunctionApiFactory(contextProvider, apiClientProvider, gsonProvider, assetProvider, assetSyncAdapterProvider);
  }

  /**
   * Static path for when the five values are already in hand. The arguments map as config to
   * ApiClient, cache to AssetProvider and formatter to AssetSyncAdapter.
   */
  public static EldMalfunctionSync provideReport(Context context, ApiClient config, com.google.gson.Gson gson,
      AssetProvider cache, AssetSyncAdapter formatter) {
    EldMalfunctionSync report = ServiceModule.provideMalfunctionApi(context, config, gson, cache, formatter);
    return Preconditions.checkNotNull(report, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Resolution order is Context, ApiClient, Gson, AssetProvider, then AssetSyncAdapter, following
   * Java's left-to-right argument evaluation.
   */
  @Override
  public EldMalfunctionSync get() {
    return provideReport(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), assetProvider.get(), assetSyncAdapterProvider.get());
  }
}
