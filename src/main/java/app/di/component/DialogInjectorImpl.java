/*
 * Injects a SwitchEquipmentDialog's members from an AppComponent. A caller gets a Builder from
 * builder(), sets both the component and the dialog, then calls build(), which fails if either was
 * never set. inject() then reads each dependency from the component and writes it into the given
 * dialog through SwitchEquipmentDialogMembersInjector. The component is the only state the
 * injector keeps between calls.
 */
package app.di.component;

import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog;
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialogMembersInjector;

import dagger.internal.Preconditions;

public final class DialogInjectorImpl implements SwitchEquipmentDialogInjector {
  private final AppComponent appComponent;

  private DialogInjectorImpl(AppComponent appComponent,
      SwitchEquipmentDialog dialog) {
    this.appComponent = appComponent;

  }

  public static SwitchEquipmentDialogInjector.Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(SwitchEquipmentDialog dialog) {
    injectDialog(dialog);
  }

  /**
   * Each dependency is read from the component at call time and null-checked in the order shown. A
   * null from any component method throws NullPointerException with the given message, and the
   * setters after it do not run, so the dialog is left partly injected. Setter names and component
   * method names do not match (injectGeneralUtil receives assetStatusRepository(),
   * injectUserSession receives userUtils()), so go by the argument type when changing a line.
   */
  private SwitchEquipmentDialog injectDialog(SwitchEquipmentDialog instance) {
    SwitchEquipmentDialogMembersInjector.injectGeneralUtil(instance, Preconditions.checkNotNull(appComponent.assetStatusRepository(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogMembersInjector.injectDateUtil(instance, Preconditions.checkNotNull(appComponent.vehicleBusHelper(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogMembersInjector.injectContentResolver(instance, Preconditions.checkNotNull(appComponent.contentResolver(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogMembersInjector.injectDevicePreferences(instance, Preconditions.checkNotNull(appComponent.devicePreferences(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogMembersInjector.injectDriverDailyUtil(instance, Preconditions.checkNotNull(appComponent.driverDailyUtil(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogMembersInjector.injectAssetUtil(instance, Preconditions.checkNotNull(appComponent.assetUtil(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogMembersInjector.injectSyncHelper(instance, Preconditions.checkNotNull(appComponent.syncRequestManager(), "Cannot return null from a non-@Nullable component method"));
    SwitchEquipmentDialogMembersInjector.injectUserSession(instance, Preconditions.checkNotNull(appComponent.userUtils(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Collects the two required inputs. Each setter rejects null at once and returns this so calls
   * can be chained.
   */
  private static final class Builder implements SwitchEquipmentDialogInjector.Builder {
    private AppComponent component;

    private SwitchEquipmentDialog dialog;

    @Override
    public Builder setComponent(AppComponent component) {
      this.component = Preconditions.checkNotNull(component);
      return this;
    }

    @Override
    public Builder setDialog(SwitchEquipmentDialog dialog) {
      this.dialog = Preconditions.checkNotNull(dialog);
      return this;
    }

    @Override
    public SwitchEquipmentDialogInjector build() {
      // checkBuilderRequirement throws IllegalStateException naming the class when a value was
      // never set. Because the dialog is checked first, a builder with neither value set reports
      // SwitchEquipmentDialog.
      Preconditions.checkBuilderRequirement(dialog, SwitchEquipmentDialog.class);
      Preconditions.checkBuilderRequirement(component, AppComponent.class);
      return new DialogInjectorImpl(component, dialog);
    }
  }
}
