/*
 * Closes the given VbusServiceDebugActivity by calling finish on it each time the view this
 * listener is attached to is clicked.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.view.View;

final class DebugCloseClickListener implements View.OnClickListener {
    final VbusServiceDebugActivity activity;

    DebugCloseClickListener(VbusServiceDebugActivity vbusServiceDebugActivity) {
        this.activity = vbusServiceDebugActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
