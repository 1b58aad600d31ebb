/*
 * Implements ActionInjector for AddOrEditEquipmentDialog. build checks that both the dialog and
 * the AppComponent were set, and then initialize wires the providers. The dialog itself serves as
 * the view, a provider reads EquipmentUtil from the component, and both feed one memoized
 * EquipmentPresenter. injectAction then sets the presenter, the device preferences and the
 * permission checker on the dialog, in that order.
 */
package app.di.component;

import app.equipment.AddOrEditEquipmentDialog;
import app.equipment.AddOrEditEquipmentView;
import app.equipment.EquipmentFragmentInjector;
import app.equipment.EquipmentPresenter;
import app.di.providers.EquipmentPresenterFactory;

import com.solnonia.vtlib.util.EquipmentUtil;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * ActionInjector that builds a presenter scoped to this injector from the dialog and EquipmentUtil.
 * Preferences and the permission checker are read from AppComponent on every injection.
 */
public final class DaggerActionInjector implements ActionInjector {

    /**
     * Kept for the preference and permission-checker lookups in injectActionMembers.
     */
    private final AppComponent component;

    private Provider<AddOrEditEquipmentDialog> addOrEditEquipmentDialogProvider;
    private Provider<AddOrEditEquipmentView> addOrEditEquipmentViewProvider;
    private Provider<EquipmentUtil> utilProvider;
    /**
     * Memoized, so every injectAction on this instance gets the same presenter, created on the
     * first call.
     */
    private Provider<EquipmentPresenter> equipmentPresenterProvider;

    public static ActionInjector.Builder builder() {
        return new Builder();
    }

    /**
     * The presenter get runs first, so its creation, including the EquipmentUtil lookup, happens
     * before the other two fields are set. A null from either component getter throws a
     * NullPointerException with the given message.
     */
    private AddOrEditEquipmentDialog injectActionMembers(AddOrEditEquipmentDialog instance) {
        EquipmentFragmentInjector.injectPresenter(instance, equipmentPresenterProvider.get());
        EquipmentFragmentInjector.injectPreferences(
                instance,
                Preconditions.checkNotNull(
                        component.getDevicePreferences(),
                        "Cannot return null from a non-@Nullable component method"));
        EquipmentFragmentInjector.injectHelper(
                instance,
                Preconditions.checkNotNull(
                        component.getUserPermissionChecker(),
                        "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private DaggerActionInjector(AppComponent componentParam, AddOrEditEquipmentDialog action) {
        this.component = componentParam;
        initialize(componentParam, action);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppComponent componentParam, final AddOrEditEquipmentDialog actionParam) {
        // Holds the builder's dialog; get returns that same object each time.
        this.addOrEditEquipmentDialogProvider = InstanceFactory.create(actionParam);
        // The raw cast lets the dialog serve as the AddOrEditEquipmentView the presenter factory
        // needs, and DoubleCheck caches the first get.
        this.addOrEditEquipmentViewProvider = DoubleCheck.provider((Provider) addOrEditEquipmentDialogProvider);
        // Not memoized, so EquipmentUtil is read from the component on each get.
        this.utilProvider = new UtilProvider(componentParam);
        // The factory receives providers, not values, so nothing is built until the first get.
        this.equipmentPresenterProvider =
                DoubleCheck.provider(EquipmentPresenterFactory.create(addOrEditEquipmentViewProvider, utilProvider));
    }

    @Override
    public void injectAction(AddOrEditEquipmentDialog addOrEditEquipmentDialog) {
        injectActionMembers(addOrEditEquipmentDialog);
    }

    private static final class Builder implements ActionInjector.Builder {

        private AppComponent component;

        private AddOrEditEquipmentDialog action;

        @Override
        public Builder setComponent(AppComponent component) {
            this.component = Preconditions.checkNotNull(component);
            return this;
        }

        @Override
        public ActionInjector build() {
            // checkBuilderRequirement throws IllegalStateException naming the class if setAction
            // or setComponent was never called; the setters already reject null.
            Preconditions.checkBuilderRequirement(action, AddOrEditEquipmentDialog.class);
            Preconditions.checkBuilderRequirement(component, AppComponent.class);
            return new DaggerActionInjector(component, action);
        }

        @Override
        public Builder setAction(AddOrEditEquipmentDialog action) {
            this.action = Preconditions.checkNotNull(action);
            return this;
        }
    }

    private static class UtilProvider implements Provider<EquipmentUtil> {
        private final AppComponent component;

        UtilProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public EquipmentUtil get() {
            // A null from getAssetUtil throws a NullPointerException here, during presenter
            // creation.
            return Preconditions.checkNotNull(
                    component.getAssetUtil(),
                    "Cannot return null from a non-@Nullable component method");
        }
    }
}
