/*
 * Implements Dagger's Factory for DutyStatusChangeModel with no inputs. get() forwards to
 * DialogsModule.provideDialogHelper, which builds a new model per call.
 */
package app.di.providers;

import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DutyStatusChangeModelFactory implements Factory<DutyStatusChangeModel> {
  /**
   * The factory has no fields or inputs, so one shared instance serves every create() call.
   */
  private static final DutyStatusChangeModelFactory INSTANCE = new DutyStatusChangeModelFactory();

  public DutyStatusChangeModelFactory() {
  }

  public static DutyStatusChangeModelFactory create() {
    return INSTANCE;
  }

  public static DutyStatusChangeModel provideDialogHelperInstance() {
    return Preconditions.checkNotNull(DialogsModule.provideDialogHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DutyStatusChangeModel get() {
    return provideDialogHelperInstance();
  }
}
