package app.di.providers;

import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;

import app.driverhistory.EventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds EquipmentUtil through AppModule.provideDataStore from four resolved instances and one
 * unresolved provider.
 */
public final class EquipmentUtilFactory implements Factory<EquipmentUtil> {

    private final Provider<AssetProvider> assetProviderProvider;
    private final Provider<DvirFormProvider> dbHelperProvider2;
    private final Provider<EventFactory> eventFactoryProvider;
    private final Provider<SyncRequestManager> syncRequestManagerProvider;
    private final Provider<DriverDailyUtil> sessionProvider;

    public EquipmentUtilFactory(Provider<AssetProvider> providerProvider, Provider<DvirFormProvider> dbHelperProvider, Provider<EventFactory> eventFactoryProvider, Provider<SyncRequestManager> syncRequestManagerProvider, Provider<DriverDailyUtil> sessionProvider) {
        this.assetProviderProvider = providerProvider;
        this.dbHelperProvider2 = dbHelperProvider;
        this.eventFactoryProvider = eventFactoryProvider;
        this.syncRequestManagerProvider = syncRequestManagerProvider;
        this.sessionProvider = sessionProvider;
    }

    public static EquipmentUtilFactory create(Provider<AssetProvider> providerProvider, Provider<DvirFormProvider> dbHelperProvider, Provider<EventFactory> eventFactoryProvider, Provider<SyncRequestManager> syncRequestManagerProvider, Provider<DriverDailyUtil> sessionProvider) {
        return new EquipmentUtilFactory(providerProvider, dbHelperProvider, eventFactoryProvider, syncRequestManagerProvider, sessionProvider);
    }

    /**
     * Unlike the other arguments, the DriverDailyUtil arrives as a Provider, so it is not created
     * when the EquipmentUtil is. The module decides if and when to call get() on it.
     */
    public static EquipmentUtil provideAssetUtil(AssetProvider assetProvider, DvirFormProvider dvirFormProvider, EventFactory eventFactory, SyncRequestManager syncRequestManager, Provider<DriverDailyUtil> driverDailyUtilProvider) {
        return Preconditions.checkNotNull(AppModule.provideDataStore(assetProvider, dvirFormProvider, eventFactory, syncRequestManager,
                driverDailyUtilProvider), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Passing sessionProvider itself keeps DriverDailyUtil creation out of this method. Calling
     * get() on it here would not match the Provider parameter of provideAssetUtil and would not
     * compile.
     */
    @Override
    public EquipmentUtil get() {
        // The driver daily util is handed over as a provider, not as an instance.
        return provideAssetUtil(assetProviderProvider.get(), dbHelperProvider2.get(), eventFactoryProvider.get(), syncRequestManagerProvider.get(), sessionProvider);
    }
}
