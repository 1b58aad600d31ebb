/*
 * Supplies AssetSync instances. get() pulls a Context, ApiClient, Gson, DvirFormProvider and
 * DvirFormTemplateSync from their providers and passes them, in that order, to
 * ApiModule.provideAssetsApi. A null result fails at once with a NullPointerException. The static
 * create and provideService let callers build the factory or the value directly.
 */
package app.di.providers;

import android.content.Context;

import app.api.AssetSync;
import app.network.ApiClient;
import app.sync.DvirFormTemplateSync;

import com.google.gson.Gson;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AssetSyncFactory implements Factory<AssetSync> {

    private final Provider<Context> contextProvider;
    private final Provider<ApiClient> apiClientProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<DvirFormProvider> dvirFormProvider;
    private final Provider<DvirFormTemplateSync> templateSyncProvider;

    public AssetSyncFactory(Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider, Provider<DvirFormProvider> dvirFormProvider, Provider<DvirFormTemplateSync> templateSyncProvider) {
        this.contextProvider = contextProvider;
        this.apiClientProvider = apiClientProvider;
        this.gsonProvider = gsonProvider;
        this.dvirFormProvider = dvirFormProvider;
        this.templateSyncProvider = templateSyncProvider;
    }

    public static AssetSyncFactory create(Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider,
                                                 Provider<DvirFormProvider> dvirFormProvider, Provider<DvirFormTemplateSync> templateSyncProvider) {
        return new AssetSyncFactory(contextProvider, apiClientProvider, gsonProvider, dvirFormProvider, templateSyncProvider);
    }

    /**
     * The argument order must match ApiModule.provideAssetsApi, with the two DVIR dependencies
     * last. A null from the module becomes a NullPointerException carrying the message below.
     */
    public static AssetSync provideService(Context context, ApiClient apiClient, Gson gson, DvirFormProvider dvirFormProvider, DvirFormTemplateSync dvirFormTemplateSync) {
        return Preconditions.checkNotNull(
                ApiModule.provideAssetsApi(context, apiClient, gson, dvirFormProvider, dvirFormTemplateSync),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AssetSync get() {
        // All five providers are queried on every call before the module method runs, so an
        // exception from any of them stops the build.
        return provideService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), dvirFormProvider.get(), templateSyncProvider.get());
    }
}
