/*
 * Builds the WorkOrderTimeTracker from a WorkOrderProvider and a WorkOrderCheckInOutProvider.
 * get() resolves both, then the static method passes them to AppModule.provideWorkOrderRepo and
 * throws NullPointerException if that returns null.
 */
package app.di.providers;

import com.solnonia.hvat.workorder.WorkOrderTimeTracker;
import com.solnonia.vtlib.provider.dao.WorkOrderCheckInOutProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class WorkOrderFactory implements Factory<WorkOrderTimeTracker> {
  private final Provider<WorkOrderProvider> workOrderProvider;

  private final Provider<WorkOrderCheckInOutProvider> workOrderCheckInOutProvider;

  public WorkOrderFactory(Provider<WorkOrderProvider> workOrderProvider,
      Provider<WorkOrderCheckInOutProvider> workOrderCheckInOutProvider) {
    this.workOrderProvider = workOrderProvider;
    this.workOrderCheckInOutProvider = workOrderCheckInOutProvider;
  }

  @Override
  public WorkOrderTimeTracker get() {
    // The WorkOrderProvider is resolved before the check-in/out provider. If the first throws, the
    // second is never asked.
    return provideWorkOrder(workOrderProvider.get(), workOrderCheckInOutProvider.get());
  }

  public static WorkOrderFactory create(Provider<WorkOrderProvider> workOrderProvider,
      Provider<WorkOrderCheckInOutProvider> workOrderCheckInOutProvider) {
    return new WorkOrderFactory(workOrderProvider, workOrderCheckInOutProvider);
  }

  /**
   * The parameters db and cursor are the two providers, forwarded unchanged. This method adds only
   * the non-null check.
   */
  public static WorkOrderTimeTracker provideWorkOrder(WorkOrderProvider db,
      WorkOrderCheckInOutProvider cursor) {
    return Preconditions.checkNotNull(AppModule.provideWorkOrderRepo(db, cursor), "Cannot return null from a non-@Nullable @Provides method");
  }
}
