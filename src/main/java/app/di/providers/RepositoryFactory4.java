package app.di.providers;

import android.content.Context;
import app.api.DvirFormSync;
import app.sync.DvirFormSyncAdapter;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dvir.NonTemplateDvirFormProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies DvirFormSyncAdapter through ContentProviderModule.provideDvirFormSyncAdapter. Fields
 * are matched to parameters by position and type. Names such as configProvider (a DvirFormSync)
 * and dbHelper (a NonTemplateDvirFormProvider) say nothing about role.
 */
public final class RepositoryFactory4 implements e_2<DvirFormSyncAdapter> {
    private final a_2<Context> context;

    private final a_2<AccountStore> authenticator;

    private final a_2<HosAccountProperties> util;

    private final a_2<DvirFormSync> configProvider;

    private final a_2<NonTemplateDvirFormProvider> dbHelper;

    private final a_2<RequestMetricProvider> dao;

    public RepositoryFactory4(a_2<Context> context,
                              a_2<AccountStore> authenticator, a_2<HosAccountProperties> util,
                              a_2<DvirFormSync> configProvider,
                              a_2<NonTemplateDvirFormProvider> dbHelper,
                              a_2<RequestMetricProvider> dao) {
        this.context = context;
        this.authenticator = authenticator;
        this.util = util;
        this.configProvider = configProvider;
        this.dbHelper = dbHelper;
        this.dao = dao;
    }

    @Override
    public DvirFormSyncAdapter get() {
        // All six dependencies are resolved on each call, and the factory keeps no built instance
        // between calls.
        return provideRepository(context.get(), authenticator.get(), util.get(), configProvider.get(), dbHelper.get(), dao.get());
    }

    public static RepositoryFactory4 create(a_2<Context> context,
                                            a_2<AccountStore> authenticator, a_2<HosAccountProperties> util,
                                            a_2<DvirFormSync> configProvider,
                                            a_2<NonTemplateDvirFormProvider> dbHelper,
                                            a_2<RequestMetricProvider> dao) {
        return new RepositoryFactory4(context, authenticator, util, configProvider, dbHelper, dao);
    }

    /**
     * Can be called directly with resolved values. As the message passed with it states, the
     * module result must not be null.
     */
    public static DvirFormSyncAdapter provideRepository(Context context, AccountStore authenticator, HosAccountProperties util, DvirFormSync configProvider, NonTemplateDvirFormProvider dbHelper, RequestMetricProvider dao) {
        return k.a(ContentProviderModule.provideDvirFormSyncAdapter(context, authenticator, util, configProvider, dbHelper, dao),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
