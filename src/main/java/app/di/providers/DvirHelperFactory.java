package app.di.providers;

import com.solnonia.hos_integration.util.IntegrationPointsDvirHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DvirManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds IntegrationPointsDvirHelper through AppModule.provideIntegrationDvirHelper from a form
 * provider, a DvirManager and an EquipmentUtil, each resolved again on every get().
 */
public final class DvirHelperFactory implements Factory<IntegrationPointsDvirHelper> {

    private final Provider<DvirFormProvider> dbHelperProvider;
    private final Provider<DvirManager> dvirManagerProvider;
    private final Provider<EquipmentUtil> assetUtilProvider;

    public DvirHelperFactory(Provider<DvirFormProvider> dbHelperProvider, Provider<DvirManager> dvirManagerProvider, Provider<EquipmentUtil> assetUtilProvider) {
        this.dbHelperProvider = dbHelperProvider;
        this.dvirManagerProvider = dvirManagerProvider;
        this.assetUtilProvider = assetUtilProvider;
    }

    public static DvirHelperFactory create(Provider<DvirFormProvider> dbHelperProvider, Provider<DvirManager> dvirManagerProvider, Provider<EquipmentUtil> assetUtilProvider) {
        return new DvirHelperFactory(dbHelperProvider, dvirManagerProvider, assetUtilProvider);
    }

    /**
     * Static so callers holding the three instances can skip the factory. A null from the module
     * throws NullPointerException with the message below.
     */
    public static IntegrationPointsDvirHelper provideDvirHelper(DvirFormProvider dvirFormProvider, DvirManager dvirManager, EquipmentUtil assetUtil) {
        return Preconditions.checkNotNull(
                AppModule.provideIntegrationDvirHelper(dvirFormProvider, dvirManager, assetUtil),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public IntegrationPointsDvirHelper get() {
        return provideDvirHelper(dbHelperProvider.get(), dvirManagerProvider.get(), assetUtilProvider.get());
    }
}
