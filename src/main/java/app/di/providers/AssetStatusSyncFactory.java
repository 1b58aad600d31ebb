/*
 * Supplies AssetStatusSync instances by resolving a Context, an ApiClient and a Gson from their
 * providers and passing them to ApiModule.provideAssetStatusApi, rejecting a null result.
 */
package app.di.providers;

import android.content.Context;

import app.api.AssetStatusSync;
import app.network.ApiClient;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AssetStatusSyncFactory implements Factory<AssetStatusSync> {

    private final Provider<Context> contextProvider;
    private final Provider<ApiClient> apiClientProvider;
    private final Provider<Gson> gsonProvider;

    public AssetStatusSyncFactory(Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
        this.contextProvider = contextProvider;
        this.apiClientProvider = apiClientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static AssetStatusSyncFactory create(Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider) {
        return new AssetStatusSyncFactory(contextProvider, apiClientProvider, gsonProvider);
    }

    /**
     * Callers can use this without a factory instance. If the module method returns null,
     * checkNotNull throws a NullPointerException with the given message instead of handing null
     * on.
     */
    public static AssetStatusSync provideGsonService(Context context, ApiClient apiClient, Gson gson) {
        return Preconditions.checkNotNull(ApiModule.provideAssetStatusApi(context, apiClient, gson), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AssetStatusSync get() {
        // Each call resolves all three providers and calls ApiModule again. Whether instances are
        // reused is up to ApiModule and those providers.
        return provideGsonService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
    }
}
