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
 * are matched to parameters by position and type. Names such as configProvider (a DvirFormSync)
 * and dbHelper (a NonTemplateDvirFormProvider) say nothing about role.
 */
public final class DvirFormSyncAdapterFactory implements Factory<DvirFormSyncAdapter> {
    private final Provider<Context> context;

    private final Provider<AccountStore> authenticator;

    private final Provider<HosAccountProperties> util;

    private final Provider<DvirFormSync> configProvider;

    private final Provider<NonTemplateDvirFormProvider> dbHelper;

    private final Provider<RequestMetricProvider> dao;

    public DvirFormSyncAdapterFactory(Provider<Context> context,
                              Provider<AccountStore> authenticator, Provider<HosAccountProperties> util,
                              Provider<DvirFormSync> configProvider,
                              Provider<NonTemplateDvirFormProvider> dbHelper,
                              Provider<RequestMetricProvider> dao) {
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

    public static DvirFormSyncAdapterFactory create(Provider<Context> context,
                                            Provider<AccountStore> authenticator, Provider<HosAccountProperties> util,
                                            Provider<DvirFormSync> configProvider,
                                            Provider<NonTemplateDvirFormProvider> dbHelper,
                                            Provider<RequestMetricProvider> dao) {
        return new DvirFormSyncAdapterFactory(context, authenticator, util, configProvider, dbHelper, dao);
    }

    /**
     * Can be called directly with resolved values. As the message passed with it states, the
     * module result must not be null.
     */
    public static DvirFormSyncAdapter provideRepository(Context context, AccountStore authenticator, HosAccountProperties util, DvirFormSync configProvider, NonTemplateDvirFormProvider dbHelper, RequestMetricProvider dao) {
        return Preconditions.checkNotNull(ContentProviderModule.provideDvirFormSyncAdapter(context, authenticator, util, configProvider, dbHelper, dao),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
