package app.vbus.dialog;

import com.solnonia.vtlib.util.UserPermissionChecker;

public final class VbusConnectionDialogChainInjector implements dagger.MembersInjector<VbusConnectDialog> {
    public static void injectChain(VbusConnectDialog instance, UserPermissionChecker userUtils) {
        instance.userUtils = userUtils;
    }

    /**
     * Does nothing; the fields are set only through the static inject methods.
     */
    @Override
    public void injectMembers(VbusConnectDialog instance) {
    }
}
