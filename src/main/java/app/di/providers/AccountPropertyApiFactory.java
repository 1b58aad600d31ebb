/*
 * Builds the app.api.AccountPropertySync binding for Dagger by handing a Context, an ApiClient and
 * a Gson to ServiceModule.provideAccountPropertiesApi and rejecting a null result. The factory
 * holds only providers, so nothing is built until get(). The static provideConfig lets callers
 * that already hold the three values skip the providers.
 */
package app.di.providers;

import android.content.Context;
import app.api.AccountPropertySync;
import app.network.ApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies AccountPropertySync through ServiceModule.provideAccountPropertiesApi from a context,
 * an ApiClient and a gson value.
 */
public final class AccountPropertyApiFactory implements Factory<AccountPropertySync> {
    private final Provider<Context> contextProvider;

    private final Provider<ApiClient> apiClientProvider;

    private final Provider<com.google.gson.Gson> gsonProvider;

    public AccountPropertyApiFactory(Provider<Context> contextProvider,
                         Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
        this.contextProvider = contextProvider;
        this.apiClientProvider = apiClientProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public AccountPropertySync get() {
        // All three dependencies are resolved again on each call.
        return provideConfig(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
    }

    public static AccountPropertyApiFactory create(Provider<Context> contextProvider,
                                       Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
        return new AccountPropertyApiFactory(contextProvider, apiClientProvider, gsonProvider);
    }

    /**
     * The parameter named settings is the ApiClient. The arguments reach the module in the order
     * they arrive, and a null result becomes a NullPointerException rather than a return value.
     */
    public static AccountPropertySync provideConfig(Context context, ApiClient settings, com.google.gson.Gson gson) {
        // As the passed message states, the module method must not return null.
        return Preconditions.checkNotNull(ServiceModule.provideAccountPropertiesApi(context, settings, gson)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
