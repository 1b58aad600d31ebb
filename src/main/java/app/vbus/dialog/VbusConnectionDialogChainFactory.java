/*
 * Function0 that builds a new VbusConnectionDialog; its INSTANCE is what chainLazy wraps, so under
 * the default synchronized lazy invoke runs once.
 */
package app.vbus.dialog;

final class VbusConnectionDialogChainFactory extends kotlin.jvm.internal.Lambda<VbusConnectionDialog>
        implements kotlin.jvm.functions.Function0<VbusConnectionDialog> {
    public static final VbusConnectionDialogChainFactory INSTANCE = new VbusConnectionDialogChainFactory();

    VbusConnectionDialogChainFactory() {
        super(0);
    }

    @Override
    public final VbusConnectionDialog invoke() {
        return new VbusConnectionDialog(null);
    }
}
