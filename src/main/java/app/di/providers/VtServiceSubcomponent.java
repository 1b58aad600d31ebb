/*
 * Declares an AndroidInjector for VtService and a Builder serving as its AndroidInjector.Factory.
 */
package app.di.providers;

import com.solnonia.vtlib.services.VtService;

import dagger.android.AndroidInjector;

public interface VtServiceSubcomponent extends AndroidInjector<VtService> {
  interface Builder extends AndroidInjector.Factory<VtService> {
  }
}
