/*
 * Members injector that fills the dialog's public presenter field; injectMembers pulls a presenter
 * from the provider on each call, while injectPresenter assigns a given instance directly.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import javax.inject.Provider;

public final class DutyStatusChangeDialog_MembersInjector implements dagger.MembersInjector<DutyStatusChangeDialog> {
  private final Provider<StartBreakPresenter> presenterProvider;

  public DutyStatusChangeDialog_MembersInjector(Provider<StartBreakPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static void injectPresenter(DutyStatusChangeDialog instance, StartBreakPresenter presenter) {
    instance.presenter = presenter;
  }

  @Override
  public void injectMembers(DutyStatusChangeDialog instance) {
    injectPresenter(instance, presenterProvider.get());
  }
}
