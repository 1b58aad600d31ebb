/*
 * The graph can obtain an IntegrationPointsDvirHelper in two ways. A factory instance's get()
 * pulls the three inputs from providers, while the static provideDvirHelper takes ready instances.
 * Both paths end in AppModule.provideIntegrationDvirHelper and reject a null result.
 */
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

    private final Provider<DvirFormProvider> dvirFormProvider;
    private final Provider<DvirManager> dvirManagerProvider;
    private final Provider<EquipmentUtil> equipmentUtilProvider;

    public DvirHelperFactory(Provider<DvirFormProvider> dvirFormProvider, Provider<DvirManager> dvirManagerProvider, Provider<EquipmentUtil> equipmentUtilProvider) {
        this.dvirFormProvider = dvirFormProvider;
        this.dvirManagerProvider = dvirManagerProvider;
        this.equipmentUtilProvider = equipmentUtilProvider;
    }

    public static DvirHelperFactory create(Provider<DvirFormProvider> dvirFormProvider, Provider<DvirManager> dvirManagerProvider, Provider<EquipmentUtil> equipmentUtilProvider) {
        return new DvirHelperFactory(dvirFormProvider, dvirManagerProvider, equipmentUtilProvider);
    }

    /**
     * The arguments go in the order form provider, manager, equipment util. checkNotNull throws a
     * NullPointerException with the message below if the module returns null, so callers never
     * receive null.
     */
    public static IntegrationPointsDvirHelper provideDvirHelper(DvirFormProvider dvirFormProvider, DvirManager dvirManager, EquipmentUtil assetUtil) {
        return Preconditions.checkNotNull(
                AppModule.provideIntegrationDvirHelper(dvirFormProvider, dvirManager, assetUtil),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public IntegrationPointsDvirHelper get() {
        // The three providers are resolved left to right before the module is called, so an
        // exception from any of them surfaces here.
        return provideDvirHelper(dvirFormProvider.get(), dvirManagerProvider.get(), equipmentUtilProvider.get());
    }
}
