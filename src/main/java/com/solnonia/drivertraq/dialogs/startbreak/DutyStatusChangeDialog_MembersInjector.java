package com.solnonia.drivertraq.dialogs.startbreak;

public final class DutyStatusChangeDialog_MembersInjector implements dagger.MembersInjector<DutyStatusChangeDialog> {
  /**
   * Sets the public field directly, so presenter cannot be made private.
   */
  public static void injectPresenter(DutyStatusChangeDialog instance, StartBreakPresenter presenter) {
    instance.presenter = presenter;
  }

  /**
   * Does nothing; the fields are set only through the static inject methods.
   */
  @Override
  public void injectMembers(DutyStatusChangeDialog instance) {
  }
}
