/*
 * Declares an AndroidInjector for VbusService, with a Builder that acts as its
 * AndroidInjector.Factory.
 */
package app.di.providers;

import com.solnonia.vtlib.services.service_vbus.VbusService;

import dagger.android.AndroidInjector;

public interface VbusServiceSubcomponent extends AndroidInjector<VbusService> {
  interface Builder extends AndroidInjector.Factory<VbusService> {
  }
}
