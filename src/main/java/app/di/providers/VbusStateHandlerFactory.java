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
 * type as one of its inputs. Field names such as clock, hosService and timeSource do not describe
 * what they hold; the types do.
 */
public final class VbusStateHandlerFactory implements Factory<VbusStateHandler> {
  private final Provider<Context> context;

  private final Provider<UserSessionManager> appComponent;

  private final Provider<HosAccountProperties> clock;

  private final Provider<DriverDailyUtil> settings;

  private final Provider<DriverStatusSender> hosService;

  private final Provider<EventFactory> locationService;

  private final Provider<StateLocator> timeSource;

  private final Provider<SyncRequestManager> syncAdapter;

  public VbusStateHandlerFactory(Provider<Context> context,
      Provider<UserSessionManager> appComponent, Provider<HosAccountProperties> clock,
      Provider<DriverDailyUtil> settings, Provider<DriverStatusSender> hosService,
      Provider<EventFactory> locationService, Provider<StateLocator> timeSource,
      Provider<SyncRequestManager> syncAdapter) {
    this.context = context;
    this.appComponent = appComponent;
    this.clock = clock;
    this.settings = settings;
    this.hosService = hosService;
    this.locationService = locationService;
    this.timeSource = timeSource;
    this.syncAdapter = syncAdapter;
  }

  public static VbusStateHandlerFactory create(Provider<Context> context,
      Provider<UserSessionManager> appComponent, Provider<HosAccountProperties> clock,
      Provider<DriverDailyUtil> settings, Provider<DriverStatusSender> hosService,
      Provider<EventFactory> locationService, Provider<StateLocator> timeSource,
      Provider<SyncRequestManager> syncAdapter) {
    return new VbusStateHandlerFactory(context, appComponent, clock, settings, hosService, locationService, timeSource, syncAdapter);
  }

  /**
   * The eight dependencies are passed to AppModule in this same order. This throws
   * NullPointerException rather than return null.
   */
  public static VbusStateHandler provideViolationManager(Context context,
      UserSessionManager appComponent, HosAccountProperties clock, DriverDailyUtil settings,
      DriverStatusSender hosService, EventFactory locationService, StateLocator timeSource,
      SyncRequestManager syncAdapter) {
    VbusStateHandler provideViolationManager = AppModule.provideDispatcher(context, appComponent, clock, settings, hosService, locationService, timeSource, syncAdapter);
    Preconditions.checkNotNull(provideViolationManager, "Cannot return null from a non-@Nullable @Provides method");
    return provideViolationManager;
  }

  @Override
  public VbusStateHandler get() {
    // All eight providers are resolved on each call, left to right. An exception from one stops
    // the rest, and nothing is cached here.
    return provideViolationManager(context.get(), appComponent.get(), clock.get(), settings.get(), hosService.get(), locationService.get(), timeSource.get(), syncAdapter.get());
  }
}
