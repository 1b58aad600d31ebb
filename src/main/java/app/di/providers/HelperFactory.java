package app.di.providers;

import android.content.Context;

import app.driverhistory.EventFactory;
import com.solnonia.hvat.workorder.WorkOrderTimeTracker;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.VehicleBusHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import org.greenrobot.eventbus.EventBus;

/**
 * @see AppModule#provideEventHelper
 */
public final class HelperFactory implements Factory<VehicleBusHelper> {
  /**
   * Providers are held unresolved. clockProvider supplies an EquipmentUtil and settingsProvider an
   * EventFactory, so match by type and position, not by name.
   */
  private final Provider<Context> contextProvider;

  private final Provider<WorkOrderTimeTracker> workOrderProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<EquipmentUtil> clockProvider;

  private final Provider<EventBus> busProvider;

  private final Provider<EventFactory> settingsProvider;

  public HelperFactory(
      Provider<Context> contextProvider,
      Provider<WorkOrderTimeTracker> workOrderProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<EquipmentUtil> clockProvider,
      Provider<EventBus> busProvider,
      Provider<EventFactory> settingsProvider) {
    this.contextProvider = contextProvider;
    this.workOrderProvider = workOrderProvider;
    this.preferencesProvider = preferencesProvider;
    this.clockProvider = clockProvider;
    this.busProvider = busProvider;
    this.settingsProvider = settingsProvider;
  }

  public static HelperFactory create(
      Provider<Context> contextProvider,
      Provider<WorkOrderTimeTracker> workOrderProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<EquipmentUtil> clockProvider,
      Provider<EventBus> busProvider,
      Provider<EventFactory> settingsProvider) {
    return new HelperFactory(contextProvider, workOrderProvider, preferencesProvider, clockProvider, busProvider, settingsProvider);
  }

  /**
   * Passes all six arguments, in this order, to AppModule.provideEventHelper to build a
   * VehicleBusHelper.
   */
  public static VehicleBusHelper provideHelper(
      Context context,
      WorkOrderTimeTracker workOrder,
      VtDevicePreferences preferences,
      EquipmentUtil clock,
      EventBus bus,
      EventFactory settings) {
    // A null result throws NullPointerException with this message instead of reaching an injection
    // site.
    return Preconditions.checkNotNull(AppModule.provideEventHelper(context, workOrder, preferences, clock, bus, settings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VehicleBusHelper get() {
    // Every call resolves all six providers left to right and runs the module method again. No
    // instance is kept here.
    return provideHelper(contextProvider.get(), workOrderProvider.get(), preferencesProvider.get(), clockProvider.get(), busProvider.get(), settingsProvider.get());
  }
}
