/*
 * Wires an AssetSyncAdapter for injection. Eight Provider handles are stored once, at
 * construction. get() turns them into concrete instances and passes them by position to the static
 * provideAssetSyncAdapter, which delegates to ContentProviderModule and rejects a null result. The
 * static create() and the static provider method let callers either build a factory or run the
 * module path directly with instances they already hold. The only state is the eight final
 * provider fields.
 */
package app.di.providers;

import android.content.Context;

import app.api.AssetSync;
import app.sync.AssetSyncAdapter;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for AssetSyncAdapter. All eight dependencies are looked up again on every get(), so each
 * call yields whatever ContentProviderModule returns for fresh inputs.
 */
public final class AssetSyncAdapterFactory implements Factory<AssetSyncAdapter> {
  /**
   * Supplies the first argument of every module call; the same Context type feeds the asset
   * factories elsewhere in this package.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * AssetSync is the type AssetSyncFactory builds through ApiModule.provideAssetsApi; this
   * provider yields the fifth argument.
   */
  private final Provider<AssetSync> assetSyncProvider;

  /**
   * Supplies the AssetProvider argument, passed sixth; AssetProvider is the type
   * AssetProviderFactory produces.
   */
  private final Provider<AssetProvider> assetProviderProvider;

  private final Provider<DriverDailyUtil> driverDailyUtilProvider;

  private final Provider<RequestMetricProvider> requestMetricProviderProvider;

  /**
   * The argument order is shared with create() and provideAssetSyncAdapter; reordering any one of
   * them breaks the positional hand-off.
   */
  public AssetSyncAdapterFactory(Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<AssetSync> assetSyncProvider, Provider<AssetProvider> assetProviderProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider,
      Provider<RequestMetricProvider> requestMetricProviderProvider) {
    // Each provider is stored as given and none is called or null-checked here, so a null provider
    // shows up only as a NullPointerException when get() dereferences it.
    this.contextProvider = contextProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.assetSyncProvider = assetSyncProvider;
    this.assetProviderProvider = assetProviderProvider;
    this.driverDailyUtilProvider = driverDailyUtilProvider;
    this.requestMetricProviderProvider = requestMetricProviderProvider;
  }

  /**
   * Nothing is memoized, so two get() calls mean two module invocations; sharing one adapter needs
   * a caching provider around this factory.
   */
  @Override
  public AssetSyncAdapter get() {
    // Providers are resolved left to right, and a failure in any one of them stops the adapter
    // from being built.
    return provideAssetSyncAdapter(contextProvider.get(), userSessionManagerProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), assetSyncProvider.get(), assetProviderProvider.get(), driverDailyUtilProvider.get(), requestMetricProviderProvider.get());
  }

  /**
   * Same result as calling the constructor, with the identical eight-parameter order.
   */
  public static AssetSyncAdapterFactory create(Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<AssetSync> assetSyncProvider, Provider<AssetProvider> assetProviderProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider,
      Provider<RequestMetricProvider> requestMetricProviderProvider) {
    return new AssetSyncAdapterFactory(contextProvider, userSessionManagerProvider, accountStoreProvider, hosAccountPropertiesProvider, assetSyncProvider, assetProviderProvider, driverDailyUtilProvider, requestMetricProviderProvider);
  }

  /**
   * Static, so it needs no factory instance; the eight arguments pass to the module unchanged and
   * in the same order, with no defaulting here.
   */
  public static AssetSyncAdapter provideAssetSyncAdapter(Context context,
      UserSessionManager userSessionManager, AccountStore accountStore,
      HosAccountProperties hosAccountProperties, AssetSync assetSync, AssetProvider assetProvider,
      DriverDailyUtil driverDailyUtil, RequestMetricProvider requestMetricProvider) {
    // A null return from ContentProviderModule.provideAssetSyncAdapter throws NullPointerException
    // here rather than being injected.
    return Preconditions.checkNotNull(ContentProviderModule.provideAssetSyncAdapter(context, userSessionManager, accountStore, hosAccountProperties, assetSync, assetProvider, driverDailyUtil, requestMetricProvider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
