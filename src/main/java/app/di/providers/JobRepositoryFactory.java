package app.di.providers;

import android.content.Context;
import app.api.DvirFormSync;
import app.sync.DvirFormTemplateSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dvir.TemplateDvirFormProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies DvirFormTemplateSync through ContentProviderModule.provideDvirFormTemplateSync. It uses
 * the same dependency set as RepositoryFactory4, except it takes a TemplateDvirFormProvider where
 * that one takes a NonTemplateDvirFormProvider.
 */
public final class JobRepositoryFactory implements e_2<DvirFormTemplateSync> {
    private final a_2<Context> context;

    private final a_2<AccountStore> authenticator;

    private final a_2<HosAccountProperties> logger;

    private final a_2<DvirFormSync> configProvider;

    private final a_2<TemplateDvirFormProvider> cache;

    private final a_2<RequestMetricProvider> dao;

    public JobRepositoryFactory(a_2<Context> context,
                                a_2<AccountStore> authenticator,
                                a_2<HosAccountProperties> logger,
                                a_2<DvirFormSync> configProvider,
                                a_2<TemplateDvirFormProvider> cache,
                                a_2<RequestMetricProvider> dao) {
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

    public static JobRepositoryFactory create(a_2<Context> context,
                                              a_2<AccountStore> authenticator,
                                              a_2<HosAccountProperties> logger,
                                              a_2<DvirFormSync> configProvider,
                                              a_2<TemplateDvirFormProvider> cache,
                                              a_2<RequestMetricProvider> dao) {
        return new JobRepositoryFactory(context, authenticator, logger, configProvider, cache, dao);
    }

    public static DvirFormTemplateSync provideJobRepository(
            Context context,
            AccountStore authenticator,
            HosAccountProperties logger,
            DvirFormSync configProvider,
            TemplateDvirFormProvider cache,
            RequestMetricProvider dao) {
        // As the message passed with it states, the module result must not be null.
        return k.a(ContentProviderModule.provideDvirFormTemplateSync(context, authenticator,
                                                          logger, configProvider, cache, dao)
        , "Cannot return null from a non-@Nullable @Provides method");
    }
}
