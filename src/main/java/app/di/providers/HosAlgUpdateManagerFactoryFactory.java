/*
 * Produces the HosAlgUpdateManagerFactory by gathering a Context plus sync, account-property,
 * vehicle-bus, preference, driver daily, history and calc, status-sender, event and publisher
 * objects, then handing them to AppModule.provideSyncManager. Construction only stores providers.
 * The instance get() reads them all in declaration order and passes them to the static
 * provideHosAlgFactory, which forwards them by position and refuses a null result.
 * HosAccountPropertiesFactory builds HosAccountProperties from a Context, an AccountPropertyDao
 * and a Gson, and GsonFactory needs seventeen further objects for that Gson. So if those factories
 * back these providers, one get() here can reach far across the graph.
 */
package app.di.providers;

import android.content.Context;

import app.hos.receivers.HosAlgUpdateManagerFactory;
import app.driverhistory.EventFactory;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverCalcDbHelper;
import com.solnonia.vtlib.provider.dao.DriverDailyProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.VehicleBusHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Each get() resolves all twelve providers and asks AppModule.provideSyncManager for a
 * HosAlgUpdateManagerFactory. Nothing is cached in this class, so any single-instance rule must
 * come from the component that uses it.
 */
public final class HosAlgUpdateManagerFactoryFactory implements Factory<HosAlgUpdateManagerFactory> {

    /**
     * First argument of provideHosAlgFactory; the field order here is the order in which get()
     * asks the providers.
     */
    private final Provider<Context> contextProvider;
    /**
     * Reaches provideHosAlgFactory under the name syncHelper.
     */
    private final Provider<SyncRequestManager> syncRequestManagerProvider;
    /**
     * Reaches provideHosAlgFactory as acctPropUtil; HosAccountPropertiesFactory can build this
     * type.
     */
    private final Provider<HosAccountProperties> hosAccountPropertiesProvider;
    /**
     * Passed on as the parameter named appUtils.
     */
    private final Provider<VehicleBusHelper> vehicleBusHelperProvider;
    private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;
    /**
     * DriverDailyUtil and DriverDailyProvider are separate types; the second one reaches
     * provideHosAlgFactory as driverDailyDbHelper.
     */
    private final Provider<DriverDailyUtil> driverDailyUtilProvider;
    private final Provider<DriverDailyProvider> driverDailyProvider;
    /**
     * Reaches provideHosAlgFactory as driverHistoryDbHelper.
     */
    private final Provider<DriverHistoryDao> driverHistoryDaoProvider;
    private final Provider<DriverCalcDbHelper> driverCalcDbHelperProvider;
    /**
     * DriverStatusSender and the event factory fill slots ten and eleven.
     */
    private final Provider<DriverStatusSender> driverStatusSenderProvider;
    private final Provider<EventFactory> eventFactoryProvider;
    /**
     * Twelfth and last argument, passed on as publisher.
     */
    private final Provider<IntegrationPointsPublisher> publisherProvider;

    /**
     * Parameter order here, in create and in get() must stay aligned. All twelve types differ, so
     * a swapped pair fails to compile instead of wiring the wrong object.
     */
    public HosAlgUpdateManagerFactoryFactory(Provider<Context> contextProvider, Provider<SyncRequestManager> syncRequestManagerProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
                                    Provider<VehicleBusHelper> vehicleBusHelperProvider, Provider<VtDevicePreferences> vtDevicePreferencesProvider,
                                    Provider<DriverDailyUtil> driverDailyUtilProvider, Provider<DriverDailyProvider> driverDailyProvider,
                                    Provider<DriverHistoryDao> driverHistoryDaoProvider, Provider<DriverCalcDbHelper> driverCalcDbHelperProvider,
                                    Provider<DriverStatusSender> driverStatusSenderProvider, Provider<EventFactory> eventFactoryProvider,
                                    Provider<IntegrationPointsPublisher> publisherProvider) {
        // Stores each provider without calling it, so building this factory triggers no other
        // factory's get().
        this.contextProvider = contextProvider;
        this.syncRequestManagerProvider = syncRequestManagerProvider;
        this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
        this.vehicleBusHelperProvider = vehicleBusHelperProvider;
        this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
        this.driverDailyUtilProvider = driverDailyUtilProvider;
        this.driverDailyProvider = driverDailyProvider;
        this.driverHistoryDaoProvider = driverHistoryDaoProvider;
        this.driverCalcDbHelperProvider = driverCalcDbHelperProvider;
        this.driverStatusSenderProvider = driverStatusSenderProvider;
        this.eventFactoryProvider = eventFactoryProvider;
        this.publisherProvider = publisherProvider;
    }

    /**
     * Adds no checks of its own. A null provider is stored as is and only throws
     * NullPointerException on the first get().
     */
    public static HosAlgUpdateManagerFactoryFactory create(Provider<Context> contextProvider, Provider<SyncRequestManager> syncRequestManagerProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
                                    Provider<VehicleBusHelper> vehicleBusHelperProvider, Provider<VtDevicePreferences> vtDevicePreferencesProvider,
                                    Provider<DriverDailyUtil> driverDailyUtilProvider, Provider<DriverDailyProvider> driverDailyProvider,
                                    Provider<DriverHistoryDao> driverHistoryDaoProvider, Provider<DriverCalcDbHelper> driverCalcDbHelperProvider,
                                    Provider<DriverStatusSender> driverStatusSenderProvider, Provider<EventFactory> eventFactoryProvider,
                                    Provider<IntegrationPointsPublisher> publisherProvider) {
        // Returns a new factory on each call; two factories made from the same providers share
        // nothing but those providers.
        return new HosAlgUpdateManagerFactoryFactory(contextProvider, syncRequestManagerProvider, hosAccountPropertiesProvider, vehicleBusHelperProvider, vtDevicePreferencesProvider,
                driverDailyUtilProvider, driverDailyProvider, driverHistoryDaoProvider, driverCalcDbHelperProvider,
                driverStatusSenderProvider, eventFactoryProvider, publisherProvider);
    }

    /**
     * Usable without a factory instance when a caller already has all twelve values. A null from
     * AppModule.provideSyncManager throws NullPointerException with the message below, so callers
     * never receive a null factory.
     */
    public static HosAlgUpdateManagerFactory provideHosAlgFactory(Context context, SyncRequestManager syncHelper, HosAccountProperties acctPropUtil,
                                                                    VehicleBusHelper appUtils, VtDevicePreferences preferences,
                                                                    DriverDailyUtil driverDailyUtil, DriverDailyProvider driverDailyDbHelper,
                                                                    DriverHistoryDao driverHistoryDbHelper, DriverCalcDbHelper driverCalcDbHelper,
                                                                    DriverStatusSender driverStatusSender, EventFactory eventFactory,
                                                                    IntegrationPointsPublisher publisher) {
        // All twelve values pass through unchanged and by position. The parameter names here
        // (syncHelper, acctPropUtil, appUtils and so on) differ from the field names, so match
        // them by type when editing.
        return Preconditions.checkNotNull(
                AppModule.provideSyncManager(context, syncHelper, acctPropUtil, appUtils, preferences, driverDailyUtil, driverDailyDbHelper,
                        driverHistoryDbHelper, driverCalcDbHelper, driverStatusSender, eventFactory, publisher),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Every provider is read before the module is called, so an exception from any one of them
     * aborts the call before provideSyncManager runs.
     */
    @Override
    public HosAlgUpdateManagerFactory get() {
        // Providers are asked in field order, Context first and the integration publisher last,
        // and each one is asked once per call.
        return provideHosAlgFactory(contextProvider.get(), syncRequestManagerProvider.get(), hosAccountPropertiesProvider.get(),
                vehicleBusHelperProvider.get(), vtDevicePreferencesProvider.get(), driverDailyUtilProvider.get(), driverDailyProvider.get(),
                driverHistoryDaoProvider.get(), driverCalcDbHelperProvider.get(), driverStatusSenderProvider.get(),
                eventFactoryProvider.get(), publisherProvider.get());
    }
}
