/*
 * Dagger members injector for the duty status dialog: injectMembers takes one instance from each
 * provider and assigns the model first, then the callback.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import javax.inject.Provider;

public final class DutyStatusDialog_MembersInjector implements dagger.MembersInjector<DutyStatusChangeDialog> {
  private final Provider<DutyStatusChangeModel> modelProvider;
  private final Provider<ActionCallback> callbackProvider;

  public DutyStatusDialog_MembersInjector(Provider<DutyStatusChangeModel> modelProvider,
      Provider<ActionCallback> callbackProvider) {
    this.modelProvider = modelProvider;
    this.callbackProvider = callbackProvider;
  }

  public static void injectModel(DutyStatusChangeDialog instance, DutyStatusChangeModel model) {
    instance.model = model;
  }

  public static void injectCallback(DutyStatusChangeDialog instance, ActionCallback callback) {
    // The callback lands in the dialog's dutyStatusChangePresenter field, on which the confirm
    // listeners call onComplete.
    instance.dutyStatusChangePresenter = callback;
  }

  @Override
  public void injectMembers(DutyStatusChangeDialog instance) {
    injectModel(instance, modelProvider.get());
    injectCallback(instance, callbackProvider.get());
  }
}
