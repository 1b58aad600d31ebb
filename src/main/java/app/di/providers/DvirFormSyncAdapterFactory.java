/*
 * Builds app.sync.DvirFormSyncAdapter for dependency injection from six providers, among them the
 * app.api.DvirFormSync client and the NonTemplateDvirFormProvider. The constructor or create()
 * only stores the providers. Each get() resolves all six and hands the values to the static
 * provideRepository, which calls ContentProviderModule.provideDvirFormSyncAdapter and rejects a
 * null result with NullPointerException. Nothing built is cached, so each get() returns whatever
 * the module produces on that call.
 */
package app.di.providers;

import android.content.Context;
import app.api.DvirFormSync;
import app.sync.DvirFormSyncAdapter;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dvir.NonTemplateDvirFormProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DvirFormSyncAdapter through ContentProviderModule.provideDvirFormSyncAdapter. Fields
 * are matched to parameters by position and type.
 */
public final class DvirFormSyncAdapterFactory implements Factory<DvirFormSyncAdapter> {
    /**
     * Each provider is held, not its value, so get() sees whatever the provider returns at call
     * time rather than a snapshot taken at construction.
     */
    private final Provider<Context> contextProvider;

    private final Provider<AccountStore> accountStoreProvider;

    private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

    /**
     * This is app.api.DvirFormSync, the type DvirFormSyncFactory produces, not a type from the
     * app.sync package the adapter comes from.
     */
    private final Provider<DvirFormSync> dvirFormSyncProvider;

    private final Provider<NonTemplateDvirFormProvider> nonTemplateDvirFormProvider;

    private final Provider<RequestMetricProvider> requestMetricProvider;

    /**
     * Stores the references without calling them or checking for null, so a null provider shows up
     * as NullPointerException at the first get().
     */
    public DvirFormSyncAdapterFactory(Provider<Context> contextProvider,
                              Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
                              Provider<DvirFormSync> dvirFormSyncProvider,
                              Provider<NonTemplateDvirFormProvider> nonTemplateDvirFormProvider,
                              Provider<RequestMetricProvider> requestMetricProvider) {
        this.contextProvider = contextProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
        this.dvirFormSyncProvider = dvirFormSyncProvider;
        this.nonTemplateDvirFormProvider = nonTemplateDvirFormProvider;
        this.requestMetricProvider = requestMetricProvider;
    }

    /**
     * If any provider throws, the exception leaves get() before the module is called, because Java
     * evaluates every argument before the call.
     */
    @Override
    public DvirFormSyncAdapter get() {
        // All six dependencies are resolved on each call, and the factory keeps no built instance
        // between calls.
        return provideRepository(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), dvirFormSyncProvider.get(), nonTemplateDvirFormProvider.get(), requestMetricProvider.get());
    }

    /**
     * Takes the same parameter order as the constructor. All six parameter types differ, so
     * swapping two arguments fails to compile.
     */
    public static DvirFormSyncAdapterFactory create(Provider<Context> contextProvider,
                                            Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
                                            Provider<DvirFormSync> dvirFormSyncProvider,
                                            Provider<NonTemplateDvirFormProvider> nonTemplateDvirFormProvider,
                                            Provider<RequestMetricProvider> requestMetricProvider) {
        return new DvirFormSyncAdapterFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, dvirFormSyncProvider, nonTemplateDvirFormProvider, requestMetricProvider);
    }

    /**
     * Can be called directly with resolved values. As the message passed with it states, the
     * module result must not be null.
     */
    public static DvirFormSyncAdapter provideRepository(Context context, AccountStore authenticator, HosAccountProperties util, DvirFormSync configProvider, NonTemplateDvirFormProvider dbHelper, RequestMetricProvider dao) {
        // The module call runs first. checkNotNull then returns that same reference when it is not
        // null, so the caller receives exactly the module's instance.
        return Preconditions.checkNotNull(ContentProviderModule.provideDvirFormSyncAdapter(context, authenticator, util, configProvider, dbHelper, dao),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
