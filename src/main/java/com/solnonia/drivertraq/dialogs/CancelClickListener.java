/*
 * On click, cancels the AcceptHistoryDialog's dialog, which also fires any registered cancel
 * listener before dismissing.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final AcceptHistoryDialog dialog;

    CancelClickListener(AcceptHistoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.getDialog().cancel();
    }
}
