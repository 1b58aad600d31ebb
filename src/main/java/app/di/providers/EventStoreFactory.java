package app.di.providers;

import android.content.Context;
import app.api.UserPreferenceApi;
import app.network.ApiClient;
import app.sync.AssetSyncAdapter;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies UserPreferenceApi from ServiceModule.provideUserPreferenceApi. Neither the class name
 * nor provideEventStore reflects the provided type, so go by e_2<UserPreferenceApi>.
 */
public final class EventStoreFactory implements e_2<UserPreferenceApi> {
    private final a_2<Context> context;

    private final a_2<ApiClient> settings;

    private final a_2<com.google.gson.p> gson;

    private final a_2<AssetProvider> dao;

    private final a_2<AssetSyncAdapter> store;

    public EventStoreFactory(a_2<Context> context,
                             a_2<ApiClient> settings, a_2<com.google.gson.p> gson,
                             a_2<AssetProvider> dao, a_2<AssetSyncAdapter> store) {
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

    public static EventStoreFactory create(a_2<Context> context,
                                           a_2<ApiClient> settings, a_2<com.google.gson.p> gson,
                                           a_2<AssetProvider> dao, a_2<AssetSyncAdapter> store) {
        return new EventStoreFactory(context, settings, gson, dao, store);
    }

    public static UserPreferenceApi provideEventStore(Context context, ApiClient settings,
                                                      com.google.gson.p gson,
                                                      AssetProvider dao,
                                                      AssetSyncAdapter store) {
        // As the message passed with it states, the module result must not be null.
        return k.a(
                ServiceModule.provideUserPreferenceApi(context, settings, gson, dao, store)
                , "Cannot return null from a non-@Nullable @Provides method");
    }
}
