/*
 * Injects a SelectDvirFormFragment's members from an AppComponent through DvirFieldInjector.
 * Callers use builder(), call setComponent and setDvir, then build(). injectDvir copies four
 * component-provided dependencies into the fragment.
 */
package app.di.component;

import com.solnonia.drivertraq.dvir.DvirFieldInjector;
import com.solnonia.drivertraq.dvir.SelectDvirFormFragment;

import dagger.internal.Preconditions;

public final class DvirInjectorImpl implements DvirInjector {
  private final AppComponent appComponent;

  private DvirInjectorImpl(AppComponent appComponent,
      SelectDvirFormFragment dvir) {
    this.appComponent = appComponent;

  }

  public static DvirInjector.Builder builder() {
    return new Builder();
  }

  @Override
  public void injectDvir(SelectDvirFormFragment dvir) {
    injectDvir2(dvir);
  }

  /**
   * Reads the content resolver, dvirManager, assetUtil and syncRequestManager from the component
   * in that order and null-checks each. A null throws NullPointerException and stops the remaining
   * setters.
   */
  private SelectDvirFormFragment injectDvir2(SelectDvirFormFragment instance) {
    DvirFieldInjector.injectContentResolver(instance, Preconditions.checkNotNull(appComponent.contentResolver(), "Cannot return null from a non-@Nullable component method"));
    DvirFieldInjector.injectUtils(instance, Preconditions.checkNotNull(appComponent.dvirManager(), "Cannot return null from a non-@Nullable component method"));
    DvirFieldInjector.injectPrefs(instance, Preconditions.checkNotNull(appComponent.assetUtil(), "Cannot return null from a non-@Nullable component method"));
    DvirFieldInjector.injectSyncAdapter(instance, Preconditions.checkNotNull(appComponent.syncRequestManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Setters reject null immediately and return this for chaining.
   */
  private static final class Builder implements DvirInjector.Builder {
    private AppComponent component;

    private SelectDvirFormFragment dvir;

    @Override
    public Builder setComponent(AppComponent component) {
      this.component = Preconditions.checkNotNull(component);
      return this;
    }

    @Override
    public Builder setDvir(SelectDvirFormFragment dvir) {
      this.dvir = Preconditions.checkNotNull(dvir);
      return this;
    }

    @Override
    public DvirInjector build() {
      // The fragment is checked before the component, so when neither is set the
      // IllegalStateException names SelectDvirFormFragment.
      Preconditions.checkBuilderRequirement(dvir, SelectDvirFormFragment.class);
      Preconditions.checkBuilderRequirement(component, AppComponent.class);
      return new DvirInjectorImpl(component, dvir);
    }
  }
}
