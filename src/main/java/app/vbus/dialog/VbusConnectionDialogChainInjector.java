package app.vbus.dialog;

import com.solnonia.vtlib.util.UserPermissionChecker;

import javax.inject.Provider;

/**
 * Member injector for VbusConnectDialog: each injectMembers call fetches a UserPermissionChecker
 * from the provider and writes it into the dialog's userUtils field.
 */
public final class VbusConnectionDialogChainInjector implements dagger.MembersInjector<VbusConnectDialog> {
    private final Provider<UserPermissionChecker> userUtilsProvider;

    public VbusConnectionDialogChainInjector(Provider<UserPermissionChecker> userUtilsProvider) {
        this.userUtilsProvider = userUtilsProvider;
    }

    /**
     * Writes the field directly, so injectMembers and any direct caller get the same assignment.
     */
    public static void injectChain(VbusConnectDialog instance, UserPermissionChecker userUtils) {
        instance.userUtils = userUtils;
    }

    @Override
    public void injectMembers(VbusConnectDialog instance) {
        // Calls the provider on each injection; whether the checker is shared depends on the
        // provider's scope.
        injectChain(instance, userUtilsProvider.get());
    }
}
