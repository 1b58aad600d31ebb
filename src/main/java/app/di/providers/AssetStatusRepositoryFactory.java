/*
 * Produces an AssetStatusRepository for Dagger by resolving four providers and passing them to
 * AppModule.provideSyncHelper. The instance is created lazily: the constructor and create() only
 * keep the providers, and nothing is built until get(). provideResourceManager holds the
 * construction and null check, so it can also be invoked with explicit arguments.
 */
package app.di.providers;

import android.content.Context;

import app.api.AssetStatusSync;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper;
import com.solnonia.vtlib.util.AssetStatusRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for AssetStatusRepository, built by AppModule.provideSyncHelper. It takes an
 * AssetProvider and an AssetStatusDbHelper, the types that AssetProviderFactory and
 * AssetStatusDbHelperFactory produce.
 */
public final class AssetStatusRepositoryFactory implements Factory<AssetStatusRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<AssetProvider> assetProvider;

  private final Provider<AssetStatusDbHelper> assetStatusDbHelperProvider;

  private final Provider<AssetStatusSync> assetStatusSyncProvider;

  public AssetStatusRepositoryFactory(Provider<Context> contextProvider, Provider<AssetProvider> assetProvider,
      Provider<AssetStatusDbHelper> assetStatusDbHelperProvider, Provider<AssetStatusSync> assetStatusSyncProvider) {
    this.contextProvider = contextProvider;
    this.assetProvider = assetProvider;
    this.assetStatusDbHelperProvider = assetStatusDbHelperProvider;
    this.assetStatusSyncProvider = assetStatusSyncProvider;
  }

  public static AssetStatusRepositoryFactory create(Provider<Context> contextProvider,
      Provider<AssetProvider> assetProvider, Provider<AssetStatusDbHelper> assetStatusDbHelperProvider,
      Provider<AssetStatusSync> assetStatusSyncProvider) {
    return new AssetStatusRepositoryFactory(contextProvider, assetProvider, assetStatusDbHelperProvider, assetStatusSyncProvider);
  }

  /**
   * Parameter names do not follow the types: dbHelper is the AssetProvider, database the
   * AssetStatusDbHelper and settings the AssetStatusSync. Keep the positional order when editing.
   */
  public static AssetStatusRepository provideResourceManager(Context context,
      AssetProvider dbHelper, AssetStatusDbHelper database, AssetStatusSync settings) {
    AssetStatusRepository provideResourceManager = AppModule.provideSyncHelper(context, dbHelper, database, settings);
    // Rejects a null from AppModule with a NullPointerException rather than passing it on.
    Preconditions.checkNotNull(provideResourceManager, "Cannot return null from a non-@Nullable @Provides method");
    return provideResourceManager;
  }

  @Override
  public AssetStatusRepository get() {
    // Providers are resolved left to right, so one get() asks each of the four providers exactly
    // once.
    return provideResourceManager(contextProvider.get(), assetProvider.get(), assetStatusDbHelperProvider.get(), assetStatusSyncProvider.get());
  }
}
