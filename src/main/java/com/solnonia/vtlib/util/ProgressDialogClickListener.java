/*
 * Click listener that opens VbusProgressDialogActivity from the owning activity. CLEAR_TOP closes
 * any activities above an existing instance of it instead of stacking a new one on top.
 */
package com.solnonia.vtlib.util;

import android.content.Intent;
import android.view.View;

final class ProgressDialogClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, VbusProgressDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
    }

    ProgressDialogClickListener(VtActivity activity) {
        this.activity = activity;
    }

    final VtActivity activity;
}
