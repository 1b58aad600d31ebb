/*
 * Builds app.sync.DvirFormTemplateSync for dependency injection. Six providers are stored on
 * construction or through create(). Each get() resolves them in field order and passes the values
 * to the static provideJobRepository, which calls
 * ContentProviderModule.provideDvirFormTemplateSync and rejects a null result with
 * NullPointerException. No built instance is cached here, so every get() yields whatever the
 * module returns on that call.
 */
package app.di.providers;

import android.content.Context;
import app.api.DvirFormSync;
import app.sync.DvirFormTemplateSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dvir.TemplateDvirFormProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies DvirFormTemplateSync through ContentProviderModule.provideDvirFormTemplateSync. It uses
 * the same dependency set as DvirFormSyncAdapterFactory, except it takes a TemplateDvirFormProvider where
 * that one takes a NonTemplateDvirFormProvider.
 */
public final class DvirFormTemplateSyncFactory implements Factory<DvirFormTemplateSync> {
    /**
     * Held as providers so that resolution waits until get(). Constructing this factory resolves
     * none of them.
     */
    private final Provider<Context> contextProvider;

    private final Provider<AccountStore> accountStoreProvider;

    private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

    /**
     * The app.api.DvirFormSync client, the same type DvirFormSyncFactory produces.
     */
    private final Provider<DvirFormSync> dvirFormSyncProvider;

    private final Provider<TemplateDvirFormProvider> templateDvirFormProvider;

    private final Provider<RequestMetricProvider> requestMetricProvider;

    /**
     * Only stores the references and does no null checks, so a null provider fails with
     * NullPointerException at the first get().
     */
    public DvirFormTemplateSyncFactory(Provider<Context> contextProvider,
                                Provider<AccountStore> accountStoreProvider,
                                Provider<HosAccountProperties> hosAccountPropertiesProvider,
                                Provider<DvirFormSync> dvirFormSyncProvider,
                                Provider<TemplateDvirFormProvider> templateDvirFormProvider,
                                Provider<RequestMetricProvider> requestMetricProvider) {
        this.contextProvider = contextProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
        this.dvirFormSyncProvider = dvirFormSyncProvider;
        this.templateDvirFormProvider = templateDvirFormProvider;
        this.requestMetricProvider = requestMetricProvider;
    }

    /**
     * If any provider throws, the exception propagates from get() and the module is never reached,
     * since Java evaluates all arguments before making the call.
     */
    @Override
    public DvirFormTemplateSync get() {
        // Resolves all six dependencies per call.
        return provideJobRepository(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), dvirFormSyncProvider.get(), templateDvirFormProvider.get(), requestMetricProvider.get());
    }

    /**
     * Uses the same parameter order as the constructor. Because all six types differ, swapping two
     * arguments does not compile.
     */
    public static DvirFormTemplateSyncFactory create(Provider<Context> contextProvider,
                                              Provider<AccountStore> accountStoreProvider,
                                              Provider<HosAccountProperties> hosAccountPropertiesProvider,
                                              Provider<DvirFormSync> dvirFormSyncProvider,
                                              Provider<TemplateDvirFormProvider> templateDvirFormProvider,
                                              Provider<RequestMetricProvider> requestMetricProvider) {
        return new DvirFormTemplateSyncFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, dvirFormSyncProvider, templateDvirFormProvider, requestMetricProvider);
    }

    /**
     * Usable without providers when a caller already holds all six instances. The result is the
     * module's own reference, returned unchanged once checkNotNull passes.
     */
    public static DvirFormTemplateSync provideJobRepository(
            Context context,
            AccountStore authenticator,
            HosAccountProperties logger,
            DvirFormSync configProvider,
            TemplateDvirFormProvider cache,
            RequestMetricProvider dao) {
        // As the message passed with it states, the module result must not be null.
        return Preconditions.checkNotNull(ContentProviderModule.provideDvirFormTemplateSync(context, authenticator,
                                                          logger, configProvider, cache, dao)
        , "Cannot return null from a non-@Nullable @Provides method");
    }
}
