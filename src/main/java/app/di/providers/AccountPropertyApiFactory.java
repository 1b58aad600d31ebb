package app.di.providers;

import android.content.Context;
import app.api.AccountPropertySync;
import app.network.ApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies AccountPropertySync through ServiceModule.provideAccountPropertiesApi from a context,
 * an ApiClient held in settings, and a gson value.
 */
public final class AccountPropertyApiFactory implements Factory<AccountPropertySync> {
    private final Provider<Context> context;

    private final Provider<ApiClient> settings;

    private final Provider<com.google.gson.Gson> gson;

    public AccountPropertyApiFactory(Provider<Context> context,
                         Provider<ApiClient> settings, Provider<com.google.gson.Gson> gson) {
        this.context = context;
        this.settings = settings;
        this.gson = gson;
    }

    @Override
    public AccountPropertySync get() {
        // All three dependencies are resolved again on each call.
        return provideConfig(context.get(), settings.get(), gson.get());
    }

    public static AccountPropertyApiFactory create(Provider<Context> context,
                                       Provider<ApiClient> settings, Provider<com.google.gson.Gson> gson) {
        return new AccountPropertyApiFactory(context, settings, gson);
    }

    public static AccountPropertySync provideConfig(Context context, ApiClient settings, com.google.gson.Gson gson) {
        // As the passed message states, the module method must not return null.
        return Preconditions.checkNotNull(ServiceModule.provideAccountPropertiesApi(context, settings, gson)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
