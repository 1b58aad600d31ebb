/*
 * Builds a UserPreferenceApi on demand. The constructor or create() only stores five providers.
 * Each get() pulls one value from each provider and passes them to the static provideEventStore,
 * which calls the module method and rejects a null result. No result is cached here, so whether
 * two get() calls share an instance depends on the providers and the module.
 */
package app.di.providers;

import android.content.Context;
import app.api.UserPreferenceApi;
import app.network.ApiClient;
import app.sync.AssetSyncAdapter;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies UserPreferenceApi from ServiceModule.provideUserPreferenceApi. The name
 * provideEventStore does not reflect the provided type, so go by Factory<UserPreferenceApi>.
 */
public final class UserPreferenceApiFactory implements Factory<UserPreferenceApi> {
    /**
     * This and the four provider fields below are only called inside get(), never during
     * construction.
     */
    private final Provider<Context> contextProvider;

    private final Provider<ApiClient> apiClientProvider;

    private final Provider<com.google.gson.Gson> gsonProvider;

    private final Provider<AssetProvider> assetProvider;

    private final Provider<AssetSyncAdapter> assetSyncAdapterProvider;

    /**
     * Stores the providers without resolving them. A null provider is kept as is and only fails
     * with NullPointerException at the first get().
     */
    public UserPreferenceApiFactory(Provider<Context> contextProvider,
                             Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
                             Provider<AssetProvider> assetProvider, Provider<AssetSyncAdapter> assetSyncAdapterProvider) {
        this.contextProvider = contextProvider;
        this.apiClientProvider = apiClientProvider;
        this.gsonProvider = gsonProvider;
        this.assetProvider = assetProvider;
        this.assetSyncAdapterProvider = assetSyncAdapterProvider;
    }

    /**
     * Providers run left to right. If the third (gsonProvider) throws, the first two have already
     * run, the last two never do, and the module method is not reached.
     */
    @Override
    public UserPreferenceApi get() {
        // Resolves five dependencies per call.
        return provideEventStore(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), assetProvider.get(), assetSyncAdapterProvider.get());
    }

    /**
     * Static counterpart of the constructor with the same parameter order. Each call returns a new
     * factory.
     */
    public static UserPreferenceApiFactory create(Provider<Context> contextProvider,
                                           Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider,
                                           Provider<AssetProvider> assetProvider, Provider<AssetSyncAdapter> assetSyncAdapterProvider) {
        return new UserPreferenceApiFactory(contextProvider, apiClientProvider, gsonProvider, assetProvider, assetSyncAdapterProvider);
    }

    /**
     * Callers that already hold all five instances can use this directly, skipping the providers.
     * The arguments are forwarded in the order received.
     */
    public static UserPreferenceApi provideEventStore(Context context, ApiClient settings,
                                                      com.google.gson.Gson gson,
                                                      AssetProvider dao,
                                                      AssetSyncAdapter store) {
        // As the message passed with it states, the module result must not be null.
        return Preconditions.checkNotNull(
                ServiceModule.provideUserPreferenceApi(context, settings, gson, dao, store)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
