/*
 * Creates the VehicleBusHelper for injection from six inputs: a Context, a WorkOrderTimeTracker,
 * device preferences, an EquipmentUtil, an EventBus and an EventFactory. The constructor only
 * stores the providers. get() pulls a value from each, in the order listed, and passes them to the
 * static provideHelper, which forwards them to AppModule.provideEventHelper. A null return from
 * the module method becomes a NullPointerException, so get() never yields null.
 */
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
   * Providers are held unresolved.
   */
  private final Provider<Context> contextProvider;

  private final Provider<WorkOrderTimeTracker> workOrderTimeTrackerProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<EquipmentUtil> equipmentUtilProvider;

  private final Provider<EventBus> busProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  public HelperFactory(
      Provider<Context> contextProvider,
      Provider<WorkOrderTimeTracker> workOrderTimeTrackerProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<EquipmentUtil> equipmentUtilProvider,
      Provider<EventBus> busProvider,
      Provider<EventFactory> eventFactoryProvider) {
    this.contextProvider = contextProvider;
    this.workOrderTimeTrackerProvider = workOrderTimeTrackerProvider;
    this.preferencesProvider = preferencesProvider;
    this.equipmentUtilProvider = equipmentUtilProvider;
    this.busProvider = busProvider;
    this.eventFactoryProvider = eventFactoryProvider;
  }

  public static HelperFactory create(
      Provider<Context> contextProvider,
      Provider<WorkOrderTimeTracker> workOrderTimeTrackerProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<EquipmentUtil> equipmentUtilProvider,
      Provider<EventBus> busProvider,
      Provider<EventFactory> eventFactoryProvider) {
    return new HelperFactory(contextProvider, workOrderTimeTrackerProvider, preferencesProvider, equipmentUtilProvider, busProvider, eventFactoryProvider);
  }

  /**
   * The parameter names clock and settings hold the EquipmentUtil and EventFactory values.
   * Position, not name, decides which module parameter each one fills. All six types differ, so a
   * reordered call would fail to compile rather than mix up the values.
   */
  public static VehicleBusHelper provideHelper(
      Context context,
      WorkOrderTimeTracker workOrder,
      VtDevicePreferences preferences,
      EquipmentUtil clock,
      EventBus bus,
      EventFactory settings) {
    return Preconditions.checkNotNull(AppModule.provideEventHelper(context, workOrder, preferences, clock, bus, settings), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VehicleBusHelper get() {
    // Each call resolves all six providers again, and this class keeps no cached helper between
    // calls.
    return provideHelper(contextProvider.get(), workOrderTimeTrackerProvider.get(), preferencesProvider.get(), equipmentUtilProvider.get(), busProvider.get(), eventFactoryProvider.get());
  }
}
