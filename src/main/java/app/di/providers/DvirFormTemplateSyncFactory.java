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
    private final Provider<Context> context;

    private final Provider<AccountStore> authenticator;

    private final Provider<HosAccountProperties> logger;

    private final Provider<DvirFormSync> configProvider;

    private final Provider<TemplateDvirFormProvider> cache;

    private final Provider<RequestMetricProvider> dao;

    public DvirFormTemplateSyncFactory(Provider<Context> context,
                                Provider<AccountStore> authenticator,
                                Provider<HosAccountProperties> logger,
                                Provider<DvirFormSync> configProvider,
                                Provider<TemplateDvirFormProvider> cache,
                                Provider<RequestMetricProvider> dao) {
        this.context = context;
        this.authenticator = authenticator;
        this.logger = logger;
        this.configProvider = configProvider;
        this.cache = cache;
        this.dao = dao;
    }

    @Override
    public DvirFormTemplateSync get() {
        // Resolves all six dependencies per call. logger holds a HosAccountProperties and cache
        // holds a TemplateDvirFormProvider.
        return provideJobRepository(context.get(), authenticator.get(), logger.get(), configProvider.get(), cache.get(), dao.get());
    }

    public static DvirFormTemplateSyncFactory create(Provider<Context> context,
                                              Provider<AccountStore> authenticator,
                                              Provider<HosAccountProperties> logger,
                                              Provider<DvirFormSync> configProvider,
                                              Provider<TemplateDvirFormProvider> cache,
                                              Provider<RequestMetricProvider> dao) {
        return new DvirFormTemplateSyncFactory(context, authenticator, logger, configProvider, cache, dao);
    }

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
