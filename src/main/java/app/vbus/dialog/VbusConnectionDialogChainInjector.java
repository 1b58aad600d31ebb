package app.vbus.dialog;

import com.solnonia.vtlib.util.UserUtils;

public final class VbusConnectionDialogChainInjector implements d.b_2<VbusConnectDialog> {
    public static void injectChain(VbusConnectDialog instance, UserUtils userUtils) {
        instance.userUtils = userUtils;
    }
}
