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
    private final Provider<Context> context;

    private final Provider<ApiClient> settings;

    private final Provider<com.google.gson.Gson> gson;

    private final Provider<AssetProvider> dao;

    private final Provider<AssetSyncAdapter> store;

    public UserPreferenceApiFactory(Provider<Context> context,
                             Provider<ApiClient> settings, Provider<com.google.gson.Gson> gson,
                             Provider<AssetProvider> dao, Provider<AssetSyncAdapter> store) {
        this.context = context;
        this.settings = settings;
        this.gson = gson;
        this.dao = dao;
        this.store = store;
    }

    @Override
    public UserPreferenceApi get() {
        // Resolves five dependencies per call, including an AssetSyncAdapter held in store and an
        // AssetProvider held in dao.
        return provideEventStore(context.get(), settings.get(), gson.get(), dao.get(), store.get());
    }

    public static UserPreferenceApiFactory create(Provider<Context> context,
                                           Provider<ApiClient> settings, Provider<com.google.gson.Gson> gson,
                                           Provider<AssetProvider> dao, Provider<AssetSyncAdapter> store) {
        return new UserPreferenceApiFactory(context, settings, gson, dao, store);
    }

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
