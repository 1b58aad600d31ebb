/*
 * Turns a button click into a call to BaseDialogActivity.onDialogButtonClick, choosing the
 * DialogButton by comparing the clicked view's id with the dialog's buttons. The negative id is
 * checked first, then the neutral id, and anything else counts as POSITIVE. The buttons therefore
 * need distinct ids.
 */
package com.solnonia.vtlib.util;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

final class DialogClickListener implements View.OnClickListener {
    final BaseDialogActivity dialog;

    @Override
    public final void onClick(View view) {
        BaseDialogActivity.DialogButton dialogButton = BaseDialogActivity.DialogButton.POSITIVE;
        Intrinsics.checkExpressionValueIsNotNull(view, "v");
        if (view.getId() == BaseDialogActivity.getNegativeButton(this.dialog).getId()) {
            dialogButton = BaseDialogActivity.DialogButton.NEGATIVE;
        } else if (view.getId() == BaseDialogActivity.getNeutralButton(this.dialog).getId()) {
            dialogButton = BaseDialogActivity.DialogButton.NEUTRAL;
        }
        this.dialog.onDialogButtonClick(view, dialogButton);
    }

    DialogClickListener(BaseDialogActivity baseDialogActivity) {
        this.dialog = baseDialogActivity;
    }
}
