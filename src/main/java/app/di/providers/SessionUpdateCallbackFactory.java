package app.di.providers;

import android.content.Context;

import app.api.DvirFormHistorySync;
import app.rx.SchedulerProvider;
import com.solnonia.drivertraq.dvir.DvirView;
import com.solnonia.drivertraq.dvir.SessionUpdateCallback;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.NetworkUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for SessionUpdateCallback, built by DvirModule.provideDvirHelper. The field names
 * do not match the types they hold, so go by the types when wiring.
 */
public final class SessionUpdateCallbackFactory implements Factory<SessionUpdateCallback> {
  private final Provider<Context> context;

  private final Provider<DvirView> dvirStore;

  private final Provider<DvirFormHistorySync> settings;

  private final Provider<EquipmentUtil> timeUtil;

  private final Provider<NetworkUtil> clock;

  private final Provider<SchedulerProvider> logger;

  private final Provider<UserPermissionChecker> formatter;

  public SessionUpdateCallbackFactory(Provider<Context> context, Provider<DvirView> dvirStore,
      Provider<DvirFormHistorySync> settings, Provider<EquipmentUtil> timeUtil,
      Provider<NetworkUtil> clock, Provider<SchedulerProvider> logger,
      Provider<UserPermissionChecker> formatter) {
    this.context = context;
    this.dvirStore = dvirStore;
    this.settings = settings;
    this.timeUtil = timeUtil;
    this.clock = clock;
    this.logger = logger;
    this.formatter = formatter;
  }

  public static SessionUpdateCallbackFactory create(Provider<Context> context,
      Provider<DvirView> dvirStore, Provider<DvirFormHistorySync> settings,
      Provider<EquipmentUtil> timeUtil, Provider<NetworkUtil> clock,
      Provider<SchedulerProvider> logger, Provider<UserPermissionChecker> formatter) {
    return new SessionUpdateCallbackFactory(context, dvirStore, settings, timeUtil, clock, logger, formatter);
  }

  /**
   * Callers that already hold the seven dependencies can use this directly. It throws
   * NullPointerException rather than return null if the module gives null.
   */
  public static SessionUpdateCallback provideDvirManager(Context context, DvirView dvirStore,
      DvirFormHistorySync settings, EquipmentUtil timeUtil, NetworkUtil clock,
      SchedulerProvider logger, UserPermissionChecker formatter) {
    SessionUpdateCallback provideDvirManager = DvirModule.provideDvirHelper(context, dvirStore, settings, timeUtil, clock, logger, formatter);
    Preconditions.checkNotNull(provideDvirManager, "Cannot return null from a non-@Nullable @Provides method");
    return provideDvirManager;
  }

  @Override
  public SessionUpdateCallback get() {
    // Nothing is cached here. Every get() resolves all seven providers in argument order and calls
    // the module again.
    return provideDvirManager(context.get(), dvirStore.get(), settings.get(), timeUtil.get(), clock.get(), logger.get(), formatter.get());
  }
}
