/*
 * Focus listener that asks the given AlertDialog's window to always show the soft keyboard
 * whenever a watched view gains focus.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

final class SoftInputFocusListener implements View.OnFocusChangeListener {

    final AlertDialog dialog;

    SoftInputFocusListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus does nothing, so a mode set earlier stays in effect; getWindow must be
        // non-null here.
        if (hasFocus) {
            Dialog dialog = this.dialog;
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
