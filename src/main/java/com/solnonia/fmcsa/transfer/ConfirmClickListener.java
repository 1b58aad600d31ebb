/*
 * Passes a click on its view to the comment dialog's confirm step and sends no other data.
 */
package com.solnonia.fmcsa.transfer;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    final CommentOutputFileDialog fragment;

    ConfirmClickListener(CommentOutputFileDialog commentOutputFileDialog) {
        this.fragment = commentOutputFileDialog;
    }

    @Override
    public final void onClick(View v) {
        CommentOutputFileDialog.confirm(this.fragment);
    }
}
