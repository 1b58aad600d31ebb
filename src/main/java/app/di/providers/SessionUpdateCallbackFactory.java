/*
 * Supplies SessionUpdateCallback from seven dependencies: a Context, a DvirView, a
 * DvirFormHistorySync, EquipmentUtil, NetworkUtil, a SchedulerProvider and UserPermissionChecker.
 * provideDvirManager passes them to DvirModule.provideDvirHelper. The constructor and create()
 * only store the providers. get() resolves them in argument order, and provideDvirManager checks
 * the module's result for null before returning it. Each get() calls the module again, so any
 * reuse of one callback must come from the providers or from whatever wraps this factory.
 */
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
 * Dagger factory for SessionUpdateCallback, built by DvirModule.provideDvirHelper.
 */
public final class SessionUpdateCallbackFactory implements Factory<SessionUpdateCallback> {
  private final Provider<Context> contextProvider;

  private final Provider<DvirView> dvirViewProvider;

  private final Provider<DvirFormHistorySync> dvirFormHistorySyncProvider;

  private final Provider<EquipmentUtil> equipmentUtilProvider;

  private final Provider<NetworkUtil> networkUtilProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<UserPermissionChecker> userPermissionCheckerProvider;

  /**
   * Parameter order is positional and shared with create() and get(). The seven types all differ,
   * so swapping two arguments fails to compile rather than miswiring. No provider is checked for
   * null here.
   */
  public SessionUpdateCallbackFactory(Provider<Context> contextProvider, Provider<DvirView> dvirViewProvider,
      Provider<DvirFormHistorySync> dvirFormHistorySyncProvider, Provider<EquipmentUtil> equipmentUtilProvider,
      Provider<NetworkUtil> networkUtilProvider, Provider<SchedulerProvider> schedulerProvider,
      Provider<UserPermissionChecker> userPermissionCheckerProvider) {
    this.contextProvider = contextProvider;
    this.dvirViewProvider = dvirViewProvider;
    this.dvirFormHistorySyncProvider = dvirFormHistorySyncProvider;
    this.equipmentUtilProvider = equipmentUtilProvider;
    this.networkUtilProvider = networkUtilProvider;
    this.schedulerProvider = schedulerProvider;
    this.userPermissionCheckerProvider = userPermissionCheckerProvider;
  }

  public static SessionUpdateCallbackFactory create(Provider<Context> contextProvider,
      Provider<DvirView> dvirViewProvider, Provider<DvirFormHistorySync> dvirFormHistorySyncProvider,
      Provider<EquipmentUtil> equipmentUtilProvider, Provider<NetworkUtil> networkUtilProvider,
      Provider<SchedulerProvider> schedulerProvider, Provider<UserPermissionChecker> userPermissionCheckerProvider) {
    return new SessionUpdateCallbackFactory(contextProvider, dvirViewProvider, dvirFormHistorySyncProvider, equipmentUtilProvider, networkUtilProvider, schedulerProvider, userPermissionCheckerProvider);
  }

  /**
   * Callers that already hold the seven dependencies can use this directly. It throws
   * NullPointerException rather than return null if the module gives null.
   */
  public static SessionUpdateCallback provideDvirManager(Context context, DvirView dvirStore,
      DvirFormHistorySync settings, EquipmentUtil timeUtil, NetworkUtil clock,
      SchedulerProvider logger, UserPermissionChecker formatter) {
    // Arguments go to the module in the order they are received, so each value fills the module
    // slot of its position, whatever its parameter name here.
    SessionUpdateCallback provideDvirManager = DvirModule.provideDvirHelper(context, dvirStore, settings, timeUtil, clock, logger, formatter);
    // The check's return value is not used; the local is returned only after the check passes, so
    // a null never leaves this method.
    Preconditions.checkNotNull(provideDvirManager, "Cannot return null from a non-@Nullable @Provides method");
    return provideDvirManager;
  }

  @Override
  public SessionUpdateCallback get() {
    // Nothing is cached here. Every get() resolves all seven providers in argument order and calls
    // the module again.
    return provideDvirManager(contextProvider.get(), dvirViewProvider.get(), dvirFormHistorySyncProvider.get(), equipmentUtilProvider.get(), networkUtilProvider.get(), schedulerProvider.get(), userPermissionCheckerProvider.get());
  }
}
