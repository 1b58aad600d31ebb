package app.di.providers;

import android.content.Context;
import app.api.AccountPropertySync;
import app.network.ApiClient;
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies AccountPropertySync through ServiceModule.provideAccountPropertiesApi from a context,
 * an ApiClient held in settings, and a gson value.
 */
public final class ConfigFactory implements e_2<AccountPropertySync> {
    private final a_2<Context> context;

    private final a_2<ApiClient> settings;

    private final a_2<com.google.gson.p> gson;

    public ConfigFactory(a_2<Context> context,
                         a_2<ApiClient> settings, a_2<com.google.gson.p> gson) {
        this.context = context;
        this.settings = settings;
        this.gson = gson;
    }

    @Override
    public AccountPropertySync get() {
        // All three dependencies are resolved again on each call.
        return provideConfig(context.get(), settings.get(), gson.get());
    }

    public static ConfigFactory create(a_2<Context> context,
                                       a_2<ApiClient> settings, a_2<com.google.gson.p> gson) {
        return new ConfigFactory(context, settings, gson);
    }

    public static AccountPropertySync provideConfig(Context context, ApiClient settings, com.google.gson.p gson) {
        // As the passed message states, the module method must not return null.
        return k.a(ServiceModule.provideAccountPropertiesApi(context, settings, gson)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
