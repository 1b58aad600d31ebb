/*
 * Handles a vbus connection timeout. Whatever the throwable, it reports the localized timeout
 * message through VbusService.Companion.reportError. It passes the showErrorDialog flag given at
 * construction, and true as the last argument.
 */
package com.solnonia.vtlib.services.service_vbus;

import app.common.core.R;

import kotlin.jvm.internal.Intrinsics;

final class TimeoutErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    final boolean showErrorDialog;
    final VbusService service;

    @Override
    public final void accept(Throwable th) {
        VbusService.Companion companion = VbusService.Companion;
        VbusService vbusService = this.service;
        // The message comes from the service's own resources, so it follows the device locale.
        String string = vbusService.getString(R.string.error_vbus_connection_failed_due_timeout);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.error…ction_failed_due_timeout)");
        companion.reportError(vbusService, string, this.showErrorDialog, true);
    }

    TimeoutErrorConsumer(VbusService vbusService, boolean showErrorDialog) {
        this.service = vbusService;
        this.showErrorDialog = showErrorDialog;
    }
}
