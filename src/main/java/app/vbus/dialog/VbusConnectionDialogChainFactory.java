package app.vbus.dialog;

final class VbusConnectionDialogChainFactory extends kotlin.f.b.l<VbusConnectionDialog>
        implements kotlin.f.a.a_2<VbusConnectionDialog> {
    public static final VbusConnectionDialogChainFactory INSTANCE = new VbusConnectionDialogChainFactory();

    VbusConnectionDialogChainFactory() {
        super(0);
    }

    @Override
    public final VbusConnectionDialog b() {
        return new VbusConnectionDialog(null);
    }
}
