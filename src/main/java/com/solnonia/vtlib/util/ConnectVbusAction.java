/*
 * Wraps the host activity's connectToVbusDevice call as a no-argument Kotlin function, so it can
 * be passed wherever a Function0 is expected; invoking it returns Unit.
 */
package com.solnonia.vtlib.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ConnectVbusAction extends Lambda implements Function0 {
    public final void connectVbus() {
        host.connectToVbusDevice();
    }

    @Override
    public Object invoke() {
        this.connectVbus();
        return Unit.INSTANCE;
    }

    ConnectVbusAction(VtActivity host) {
        super(0);
        this.host = host;
    }

    final VtActivity host;
}
