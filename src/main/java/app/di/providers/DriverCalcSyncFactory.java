/*
 * Assembles the driver calculation API object from six dependencies for injection. The constructor
 * or create stores the providers without resolving them. get() resolves them, and
 * provideEventService passes the values by position to ApiModule.provideDriverCalcApi and rejects
 * a null result. The class holds only the six provider fields, so instances differ only in the
 * providers given.
 */
package app.di.providers;

import android.content.Context;

import app.api.DriverCalcSync;
import app.network.ApiClient;
import app.sync.DriverHistorySync;

import com.google.gson.Gson;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds DriverCalcSync through ApiModule.provideDriverCalcApi from six inputs, including the
 * UserSessionManager and a DriverHistorySync. All six are resolved on every get().
 */
public final class DriverCalcSyncFactory implements Factory<DriverCalcSync> {

    private final Provider<Context> contextProvider;
    /**
     * ApiClient and Gson are passed as separate arguments; this factory neither combines nor
     * configures them.
     */
    private final Provider<ApiClient> apiClientProvider;
    private final Provider<Gson> gsonProvider;
    private final Provider<UserSessionManager> userSessionManagerProvider;
    private final Provider<DriverHistoryDao> driverHistoryDaoProvider;
    /**
     * The history sync is the last argument, so it is resolved only after the other five providers
     * have returned.
     */
    private final Provider<DriverHistorySync> historySyncProvider;

    /**
     * Stores the providers without calling them, so a provider whose value is not yet available
     * does not fail here.
     */
    public DriverCalcSyncFactory(Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider, Provider<UserSessionManager> userSessionManagerProvider,
                                           Provider<DriverHistoryDao> driverHistoryDaoProvider, Provider<DriverHistorySync> historySyncProvider) {
        this.contextProvider = contextProvider;
        this.apiClientProvider = apiClientProvider;
        this.gsonProvider = gsonProvider;
        this.userSessionManagerProvider = userSessionManagerProvider;
        this.driverHistoryDaoProvider = driverHistoryDaoProvider;
        this.historySyncProvider = historySyncProvider;
    }

    /**
     * Same parameter order as the constructor; it forwards the six providers and adds nothing
     * else.
     */
    public static DriverCalcSyncFactory create(Provider<Context> contextProvider, Provider<ApiClient> apiClientProvider, Provider<Gson> gsonProvider, Provider<UserSessionManager> userSessionManagerProvider,
                                                     Provider<DriverHistoryDao> driverHistoryDaoProvider, Provider<DriverHistorySync> historySyncProvider) {
        return new DriverCalcSyncFactory(contextProvider, apiClientProvider, gsonProvider, userSessionManagerProvider, driverHistoryDaoProvider, historySyncProvider);
    }

    /**
     * Argument order matches ApiModule.provideDriverCalcApi, and the six types differ, so a
     * reordering fails to compile. A null result throws NullPointerException here.
     */
    public static DriverCalcSync provideEventService(Context context, ApiClient apiClient, Gson gson, UserSessionManager userSessionManager, DriverHistoryDao driverHistoryDao, DriverHistorySync driverHistorySync) {
        // Exceptions thrown by the module method pass through to the caller of get() unchanged.
        return Preconditions.checkNotNull(
                ApiModule.provideDriverCalcApi(context, apiClient, gson, userSessionManager, driverHistoryDao, driverHistorySync),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Providers are read left to right. If one throws, those after it are never resolved.
     */
    @Override
    public DriverCalcSync get() {
        return provideEventService(contextProvider.get(), apiClientProvider.get(), gsonProvider.get(), userSessionManagerProvider.get(), driverHistoryDaoProvider.get(), historySyncProvider.get());
    }
}
