/*
 * Implements ActivityInjector for a VbusConnectDialog by passing the component's userUtils() to
 * VbusConnectionDialogChainInjector.injectChain. Callers use builder(), call setComponent and
 * setActivity, then build().
 */
package app.di.component;

import app.vbus.dialog.VbusConnectDialog;
import app.vbus.dialog.VbusConnectionDialogChainInjector;

import dagger.internal.Preconditions;

public final class UserUtilsInjectorImpl implements ActivityInjector {
  private final AppComponent appComponent;

  private UserUtilsInjectorImpl(AppComponent appComponent,
      VbusConnectDialog activity) {
    this.appComponent = appComponent;

  }

  public static ActivityInjector.Builder builder() {
    return new Builder();
  }

  @Override
  public void injectActivity(VbusConnectDialog activity) {
    injectUserUtils(activity);
  }

  /**
   * Only one dependency is written. If userUtils() returns null, NullPointerException is thrown
   * with the message and the dialog gets nothing.
   */
  private VbusConnectDialog injectUserUtils(VbusConnectDialog instance) {
    VbusConnectionDialogChainInjector.injectChain(instance, Preconditions.checkNotNull(appComponent.userUtils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private static final class Builder implements ActivityInjector.Builder {
    private AppComponent component;

    private VbusConnectDialog target;

    @Override
    public Builder setComponent(AppComponent component) {
      this.component = Preconditions.checkNotNull(component);
      return this;
    }

    @Override
    public Builder setActivity(VbusConnectDialog activity) {
      this.target = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ActivityInjector build() {
      // The target is checked before the component, so when neither is set the
      // IllegalStateException names VbusConnectDialog.
      Preconditions.checkBuilderRequirement(target, VbusConnectDialog.class);
      Preconditions.checkBuilderRequirement(component, AppComponent.class);
      return new UserUtilsInjectorImpl(component, target);
    }
  }
}
