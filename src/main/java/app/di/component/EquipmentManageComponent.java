/*
 * Declares a component that injects an EquipmentFragment, created through a Builder that receives
 * that fragment.
 */
package app.di.component;

import com.solnonia.drivertraq.equipment.manage.EquipmentFragment;

public interface EquipmentManageComponent {
  void inject(EquipmentFragment fragment);

  interface Builder {
    Builder setFragment(EquipmentFragment fragment);

    EquipmentManageComponent build();
  }
}
