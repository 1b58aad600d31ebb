/*
 * Supplies VbusStateHandler objects to a Dagger graph. Eight providers are kept in final fields,
 * and get() resolves them and passes the values to the static provideViolationManager. That method
 * calls AppModule.provideDispatcher and turns a null result into a NullPointerException. Callers
 * that already hold the eight dependencies can use the static method directly. The parameter names
 * in provideViolationManager, such as clock or timeSource, do not describe their types. The
 * declared types decide what goes into each slot.
 */
package app.di.providers;

import android.content.Context;

import app.driverhistory.EventFactory;
import app.geo.StateLocator;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.services.driverstatus.DriverStatusSender;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.VbusStateHandler;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for VbusStateHandler, built by AppModule.provideDispatcher. GpsService takes this
 * type as one of its inputs.
 */
public final class VbusStateHandlerFactory implements Factory<VbusStateHandler> {
  /**
   * Each provider field is assigned once in the constructor and read only in get().
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<DriverDailyUtil> driverDailyUtilProvider;

  private final Provider<DriverStatusSender> driverStatusSenderProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  private final Provider<StateLocator> stateLocatorProvider;

  private final Provider<SyncRequestManager> syncRequestManagerProvider;

  /**
   * Keeps the eight providers unresolved, so creating the factory triggers no dependency. The
   * parameter order is the same as in create() and provideViolationManager.
   */
  public VbusStateHandlerFactory(Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider, Provider<DriverStatusSender> driverStatusSenderProvider,
      Provider<EventFactory> eventFactoryProvider, Provider<StateLocator> stateLocatorProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    this.contextProvider = contextProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.driverDailyUtilProvider = driverDailyUtilProvider;
    this.driverStatusSenderProvider = driverStatusSenderProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.stateLocatorProvider = stateLocatorProvider;
    this.syncRequestManagerProvider = syncRequestManagerProvider;
  }

  /**
   * Static counterpart of the constructor. It takes the same eight providers in the same order and
   * adds no behaviour.
   */
  public static VbusStateHandlerFactory create(Provider<Context> contextProvider,
      Provider<UserSessionManager> userSessionManagerProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<DriverDailyUtil> driverDailyUtilProvider, Provider<DriverStatusSender> driverStatusSenderProvider,
      Provider<EventFactory> eventFactoryProvider, Provider<StateLocator> stateLocatorProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    return new VbusStateHandlerFactory(contextProvider, userSessionManagerProvider, hosAccountPropertiesProvider, driverDailyUtilProvider, driverStatusSenderProvider, eventFactoryProvider, stateLocatorProvider, syncRequestManagerProvider);
  }

  /**
   * The eight dependencies are passed to AppModule in this same order. This throws
   * NullPointerException rather than return null.
   */
  public static VbusStateHandler provideViolationManager(Context context,
      UserSessionManager appComponent, HosAccountProperties clock, DriverDailyUtil settings,
      DriverStatusSender hosService, EventFactory locationService, StateLocator timeSource,
      SyncRequestManager syncAdapter) {
    // The eight parameter types all differ. If two arguments are swapped here or in get(),
    // compilation fails instead of silently passing the wrong dependency.
    VbusStateHandler provideViolationManager = AppModule.provideDispatcher(context, appComponent, clock, settings, hosService, locationService, timeSource, syncAdapter);
    Preconditions.checkNotNull(provideViolationManager, "Cannot return null from a non-@Nullable @Provides method");
    // The factory keeps nothing, so a second call asks AppModule again. Whether the same handler
    // comes back depends on AppModule or on a scope around this factory.
    return provideViolationManager;
  }

  @Override
  public VbusStateHandler get() {
    // All eight providers are resolved on each call, left to right. An exception from one stops
    // the rest, and nothing is cached here.
    return provideViolationManager(contextProvider.get(), userSessionManagerProvider.get(), hosAccountPropertiesProvider.get(), driverDailyUtilProvider.get(), driverStatusSenderProvider.get(), eventFactoryProvider.get(), stateLocatorProvider.get(), syncRequestManagerProvider.get());
  }
}
