/*
 * Dagger members injector that fills EquipmentFragment's equipmentPresenter field with an
 * EquipmentManageView.
 */
package com.solnonia.drivertraq.equipment.manage;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EquipmentPresenterInjector implements MembersInjector<EquipmentFragment> {
  private final Provider<EquipmentManageView> prsntrProvider;

  public EquipmentPresenterInjector(Provider<EquipmentManageView> prsntrProvider) {
    this.prsntrProvider = prsntrProvider;
  }

  public static void injectPresenter(EquipmentFragment fragment, EquipmentManageView prsntr) {
    fragment.equipmentPresenter = prsntr;
  }

  @Override
  public void injectMembers(EquipmentFragment fragment) {
    // A value is taken from the provider on each call, so each injected fragment gets whatever the
    // provider's scope yields.
    injectPresenter(fragment, prsntrProvider.get());
  }
}
