/*
 * Dagger factory that assembles a DvirManager from twelve injected dependencies. It stores one
 * Provider per dependency. get() resolves ten of them and forwards the other two, logger and app,
 * still wrapped, to provideTaskRunner. provideTaskRunner calls AppModule.provideDvirStore and
 * turns a null result into an exception. create passes its arguments through unchanged, so one
 * twelve-argument order runs from create through the constructor, get() and provideTaskRunner into
 * the module method.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import com.solnonia.vtlib.provider.dvir.DvirProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DvirManager;
import com.solnonia.vtlib.util.EmailUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DvirManagerFactory implements Factory<DvirManager> {
    /**
     * Match each field to its module argument by its Provider type rather than its name: clock
     * holds UserPermissionChecker, logger holds HosAccountProperties, and networkUtil holds
     * VehicleBusHelper.
     */
    private final Provider<Context> context;

    private final Provider<EmailUtil> appState;

    private final Provider<UserPermissionChecker> clock;

    private final Provider<SyncRequestManager> syncClient;

    /**
     * cacheA to cacheD hold DvirAreaProvider, DvirProvider, DvirFormProvider and
     * DvirPointProvider, in that order. They must reach provideDvirStore in the same A-to-D order
     * because its parameters are positional.
     */
    private final Provider<DvirAreaProvider> cacheA;

    private final Provider<DvirProvider> cacheB;

    private final Provider<DvirFormProvider> cacheC;

    private final Provider<DvirPointProvider> cacheD;

    private final Provider<VtDevicePreferences> preferences;

    private final Provider<HosAccountProperties> logger;

    private final Provider<UserSessionManager> app;

    private final Provider<VehicleBusHelper> networkUtil;

    /**
     * Stores the Providers without calling get(), so creating the factory builds no dependency.
     * Each one is first resolved when get() runs.
     */
    public DvirManagerFactory(Provider<Context> context, Provider<EmailUtil> appState,
                             Provider<UserPermissionChecker> clock,
                             Provider<SyncRequestManager> syncClient,
                             Provider<DvirAreaProvider> cacheA, Provider<DvirProvider> cacheB,
                             Provider<DvirFormProvider> cacheC,
                             Provider<DvirPointProvider> cacheD,
                             Provider<VtDevicePreferences> preferences,
                             Provider<HosAccountProperties> logger,
                             Provider<UserSessionManager> app,
                             Provider<VehicleBusHelper> networkUtil) {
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
        // logger and app are passed as the Provider values themselves, without get(), because
        // provideTaskRunner declares those two parameters as Provider. Resolving them here would mean
        // changing that signature and the module call it feeds. The other ten are resolved on
        // every call.
        return provideTaskRunner(context.get(), appState.get(), clock.get(), syncClient.get(), cacheA.get(), cacheB.get(), cacheC.get(), cacheD.get(), preferences.get(), logger, app, networkUtil.get());
    }

    /**
     * Same argument order as the constructor and provideTaskRunner. Every one of the twelve
     * Provider types is distinct, so passing two arguments in swapped positions fails to compile
     * rather than silently wiring the wrong dependency.
     */
    public static DvirManagerFactory create(Provider<Context> context,
                                           Provider<EmailUtil> appState,
                                           Provider<UserPermissionChecker> clock,
                                           Provider<SyncRequestManager> syncClient,
                                           Provider<DvirAreaProvider> cacheA,
                                           Provider<DvirProvider> cacheB,
                                           Provider<DvirFormProvider> cacheC,
                                           Provider<DvirPointProvider> cacheD,
                                           Provider<VtDevicePreferences> preferences,
                                           Provider<HosAccountProperties> logger,
                                           Provider<UserSessionManager> app,
                                           Provider<VehicleBusHelper> networkUtil) {
        return new DvirManagerFactory(context, appState, clock, syncClient, cacheA, cacheB, cacheC
                , cacheD, preferences, logger, app, networkUtil);
    }

    /**
     * Static entry point for callers with resolved values. The exceptions are logger and app,
     * which must still be given as Provider values.
     */
    public static DvirManager provideTaskRunner(Context context, EmailUtil appState,
                                                UserPermissionChecker clock,
                                                SyncRequestManager syncClient, DvirAreaProvider cacheA,
                                                DvirProvider cacheB, DvirFormProvider cacheC,
                                                DvirPointProvider cacheD,
                                                VtDevicePreferences preferences,
                                                Provider<HosAccountProperties> logger,
                                                Provider<UserSessionManager> app,
                                                VehicleBusHelper networkUtil) {
        // logger and app reach provideDvirStore as Provider values, so the module side decides
        // when, and how many times, HosAccountProperties and UserSessionManager are obtained. If
        // the module returns null, checkNotNull throws a NullPointerException with the message
        // below.
        return Preconditions.checkNotNull(AppModule.provideDvirStore(context, appState, clock, syncClient, cacheA, cacheB, cacheC, cacheD, preferences, logger, app, networkUtil),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
