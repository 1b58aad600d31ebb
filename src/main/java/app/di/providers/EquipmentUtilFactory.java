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
    private final Provider<DvirFormProvider> dvirFormProvider;
    private final Provider<EventFactory> eventFactoryProvider;
    private final Provider<SyncRequestManager> syncRequestManagerProvider;
    private final Provider<DriverDailyUtil> driverDailyUtilProvider;

    public EquipmentUtilFactory(Provider<AssetProvider> assetProviderProvider, Provider<DvirFormProvider> dvirFormProvider, Provider<EventFactory> eventFactoryProvider, Provider<SyncRequestManager> syncRequestManagerProvider, Provider<DriverDailyUtil> driverDailyUtilProvider) {
        this.assetProviderProvider = assetProviderProvider;
        this.dvirFormProvider = dvirFormProvider;
        this.eventFactoryProvider = eventFactoryProvider;
        this.syncRequestManagerProvider = syncRequestManagerProvider;
        this.driverDailyUtilProvider = driverDailyUtilProvider;
    }

    public static EquipmentUtilFactory create(Provider<AssetProvider> assetProviderProvider, Provider<DvirFormProvider> dvirFormProvider, Provider<EventFactory> eventFactoryProvider, Provider<SyncRequestManager> syncRequestManagerProvider, Provider<DriverDailyUtil> driverDailyUtilProvider) {
        return new EquipmentUtilFactory(assetProviderProvider, dvirFormProvider, eventFactoryProvider, syncRequestManagerProvider, driverDailyUtilProvider);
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
     * Passing driverDailyUtilProvider itself keeps DriverDailyUtil creation out of this method. Calling
     * get() on it here would not match the Provider parameter of provideAssetUtil and would not
     * compile.
     */
    @Override
    public EquipmentUtil get() {
        // The driver daily util is handed over as a provider, not as an instance.
        return provideAssetUtil(assetProviderProvider.get(), dvirFormProvider.get(), eventFactoryProvider.get(), syncRequestManagerProvider.get(), driverDailyUtilProvider);
    }
}
