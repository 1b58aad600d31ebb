/*
 * Declares a component that injects a DvirHistoryFragment, created through a Builder that receives
 * that fragment.
 */
package app.di.component;

import com.solnonia.drivertraq.dvir.DvirHistoryFragment;

public interface DvirItemComponent {
  void inject(DvirHistoryFragment fragment);

  interface Builder {
    Builder setFragment(DvirHistoryFragment fragment);

    DvirItemComponent build();
  }
}
