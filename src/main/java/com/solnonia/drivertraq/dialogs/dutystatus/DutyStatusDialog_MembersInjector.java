package com.solnonia.drivertraq.dialogs.dutystatus;

public final class DutyStatusDialog_MembersInjector implements dagger.MembersInjector<DutyStatusChangeDialog> {
  public static void injectModel(DutyStatusChangeDialog instance, DutyStatusChangeModel model) {
    instance.model = model;
  }

  /**
   * The callback is stored as the dialog's duty status change presenter, which both confirm paths
   * call.
   */
  public static void injectCallback(DutyStatusChangeDialog instance, ActionCallback callback) {
    instance.dutyStatusChangePresenter = callback;
  }

  /**
   * Does nothing; the fields are set only through the static inject methods.
   */
  @Override
  public void injectMembers(DutyStatusChangeDialog instance) {
  }
}
