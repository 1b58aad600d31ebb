package com.solnonia.drivertraq.equipment.manage;

import dagger.MembersInjector;

public final class EquipmentPresenterInjector implements MembersInjector<EquipmentFragment> {
  public static void injectPresenter(EquipmentFragment fragment, EquipmentManageView prsntr) {
    fragment.equipmentPresenter = prsntr;
  }

  /**
   * Does nothing; the presenter is set only through injectPresenter.
   */
  @Override
  public void injectMembers(EquipmentFragment fragment) {
  }
}
