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
  private final Provider<Context> context;

  private final Provider<AssetProvider> dbHelper;

  private final Provider<AssetStatusDbHelper> database;

  private final Provider<AssetStatusSync> settings;

  public AssetStatusRepositoryFactory(Provider<Context> context, Provider<AssetProvider> dbHelper,
      Provider<AssetStatusDbHelper> database, Provider<AssetStatusSync> settings) {
    this.context = context;
    this.dbHelper = dbHelper;
    this.database = database;
    this.settings = settings;
  }

  public static AssetStatusRepositoryFactory create(Provider<Context> context,
      Provider<AssetProvider> dbHelper, Provider<AssetStatusDbHelper> database,
      Provider<AssetStatusSync> settings) {
    return new AssetStatusRepositoryFactory(context, dbHelper, database, settings);
  }

  /**
   * A null from the module becomes a NullPointerException, so this never returns null.
   */
  public static AssetStatusRepository provideResourceManager(Context context,
      AssetProvider dbHelper, AssetStatusDbHelper database, AssetStatusSync settings) {
    AssetStatusRepository provideResourceManager = AppModule.provideSyncHelper(context, dbHelper, database, settings);
    Preconditions.checkNotNull(provideResourceManager, "Cannot return null from a non-@Nullable @Provides method");
    return provideResourceManager;
  }

  @Override
  public AssetStatusRepository get() {
    // All four providers are resolved on every call, and nothing is cached here.
    return provideResourceManager(context.get(), dbHelper.get(), database.get(), settings.get());
  }
}
