package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider2;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies DvirManager through AppModule.provideDvirStore from twelve dependencies. Ten reach the
 * module as resolved values, while logger and app reach it still wrapped.
 */
public final class TaskRunnerFactory implements e_2<DvirManager> {
    private final a_2<Context> context;

    private final a_2<EmailUtil> appState;

    private final a_2<UserPermissionChecker> clock;

    private final a_2<SyncRequestManager> syncClient;

    private final a_2<DvirAreaProvider> cacheA;

    private final a_2<DvirProvider> cacheB;

    private final a_2<DvirFormProvider> cacheC;

    private final a_2<DvirPointProvider2> cacheD;

    private final a_2<VtDevicePreferences> preferences;

    private final a_2<HosAccountProperties> logger;

    private final a_2<UserSessionManager> app;

    private final a_2<VehicleBusHelper> networkUtil;

    /**
     * All twelve parameters keep one fixed order, shared by the constructor, create() and get().
     * The four DVIR providers cacheA to cacheD differ in type, so a reordering among them fails to
     * compile.
     */
    public TaskRunnerFactory(a_2<Context> context, a_2<EmailUtil> appState,
                             a_2<UserPermissionChecker> clock,
                             a_2<SyncRequestManager> syncClient,
                             a_2<DvirAreaProvider> cacheA, a_2<DvirProvider> cacheB,
                             a_2<DvirFormProvider> cacheC,
                             a_2<DvirPointProvider2> cacheD,
                             a_2<VtDevicePreferences> preferences,
                             a_2<HosAccountProperties> logger,
                             a_2<UserSessionManager> app,
                             a_2<VehicleBusHelper> networkUtil) {
        this.context = context;
        this.appState = appState;
        this.clock = clock;
        this.syncClient = syncClient;
        this.cacheA = cacheA;
        this.cacheB = cacheB;
        this.cacheC = cacheC;
        this.cacheD = cacheD;
        this.preferences = preferences;
        this.logger = logger;
        this.app = app;
        this.networkUtil = networkUtil;
    }

    @Override
    public DvirManager get() {
        // logger and app are passed as the a_2 values themselves, without get(), because
        // provideTaskRunner declares those two parameters as a_2. Resolving them here would mean
        // changing that signature and the module call it feeds. The other ten are resolved on
        // every call.
        return provideTaskRunner(context.get(), appState.get(), clock.get(), syncClient.get(), cacheA.get(), cacheB.get(), cacheC.get(), cacheD.get(), preferences.get(), logger, app, networkUtil.get());
    }

    public static TaskRunnerFactory create(a_2<Context> context,
                                           a_2<EmailUtil> appState,
                                           a_2<UserPermissionChecker> clock,
                                           a_2<SyncRequestManager> syncClient,
                                           a_2<DvirAreaProvider> cacheA,
                                           a_2<DvirProvider> cacheB,
                                           a_2<DvirFormProvider> cacheC,
                                           a_2<DvirPointProvider2> cacheD,
                                           a_2<VtDevicePreferences> preferences,
                                           a_2<HosAccountProperties> logger,
                                           a_2<UserSessionManager> app,
                                           a_2<VehicleBusHelper> networkUtil) {
        return new TaskRunnerFactory(context, appState, clock, syncClient, cacheA, cacheB, cacheC
                , cacheD, preferences, logger, app, networkUtil);
    }

    /**
     * Static entry point for callers with resolved values. The exceptions are logger and app,
     * which must still be given as a_2 values.
     */
    public static DvirManager provideTaskRunner(Context context, EmailUtil appState,
                                                UserPermissionChecker clock,
                                                SyncRequestManager syncClient, DvirAreaProvider cacheA,
                                                DvirProvider cacheB, DvirFormProvider cacheC,
                                                DvirPointProvider2 cacheD,
                                                VtDevicePreferences preferences,
                                                a_2<HosAccountProperties> logger,
                                                a_2<UserSessionManager> app,
                                                VehicleBusHelper networkUtil) {
        // As the message passed with it states, the module result must not be null.
        return k.a(AppModule.provideDvirStore(context, appState, clock, syncClient, cacheA, cacheB, cacheC, cacheD, preferences, logger, app, networkUtil),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
