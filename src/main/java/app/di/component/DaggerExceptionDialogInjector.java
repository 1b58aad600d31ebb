/*
 * Implements ExceptionDialogInjector by setting five dependencies on an ExceptionDialog through
 * ExceptDialogMembersInjector: device preferences, the driver-daily provider and util, the event
 * factory and the sync request manager. Each value is fetched from AppComponent at injection time
 * and no providers are kept, so each injection gets whatever the component returns at that moment.
 * The builder needs both the dialog and the component before build.
 */
package app.di.component;

import com.solnonia.drivertraq.dialogs.ExceptDialogMembersInjector;
import com.solnonia.drivertraq.dialogs.ExceptionDialog;

import dagger.internal.Preconditions;

public final class DaggerExceptionDialogInjector implements ExceptionDialogInjector {

    /**
     * The only state kept; injectDialogMembers reads all five dependencies from it.
     */
    private final AppComponent component;

    public static ExceptionDialogInjector.Builder builder() {
        return new Builder();
    }

    /**
     * Each getter is wrapped in checkNotNull, so a null from any of them throws a
     * NullPointerException, and the fields already set before it stay set.
     */
    private ExceptionDialog injectDialogMembers(ExceptionDialog instance) {
        ExceptDialogMembersInjector
                .injectDevicePrefs(
                        instance,
                        Preconditions.checkNotNull(
                                component.getDevicePreferences(),
                                "Cannot return null from a non-@Nullable component method"));
        ExceptDialogMembersInjector
                .injectDriverDailyDbHelper(
                        instance,
                        Preconditions.checkNotNull(
                                component.getDriverDailyProvider(),
                                "Cannot return null from a non-@Nullable component method"));
        ExceptDialogMembersInjector
                .injectDriverDailyUtil(
                        instance,
                        Preconditions.checkNotNull(
                                component.getDriverDailyUtil(),
                                "Cannot return null from a non-@Nullable component method"));
        ExceptDialogMembersInjector
                .injectEventFactory(
                        instance,
                        Preconditions.checkNotNull(
                                component.getEventFactory(),
                                "Cannot return null from a non-@Nullable component method"));
        ExceptDialogMembersInjector
                .injectSyncHelper(
                        instance,
                        Preconditions.checkNotNull(
                                component.getSyncRequestManager(),
                                "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private DaggerExceptionDialogInjector(AppComponent componentParam, ExceptionDialog dialog) {
        this.component = componentParam;
    }

    @Override
    public void injectExceptionDialog(ExceptionDialog exceptionDialog) {
        injectDialogMembers(exceptionDialog);
    }

    private static final class Builder implements ExceptionDialogInjector.Builder {

        private AppComponent component;

        private ExceptionDialog dialog;

        @Override
        public Builder setComponent(AppComponent component) {
            this.component = Preconditions.checkNotNull(component);
            return this;
        }

        @Override
        public ExceptionDialogInjector build() {
            // Throws IllegalStateException if setExceptionDialog or setComponent was skipped; the
            // setters already reject null.
            Preconditions.checkBuilderRequirement(dialog, ExceptionDialog.class);
            Preconditions.checkBuilderRequirement(component, AppComponent.class);
            return new DaggerExceptionDialogInjector(component, dialog);
        }

        @Override
        public Builder setExceptionDialog(ExceptionDialog dialog) {
            this.dialog = Preconditions.checkNotNull(dialog);
            return this;
        }
    }
}
