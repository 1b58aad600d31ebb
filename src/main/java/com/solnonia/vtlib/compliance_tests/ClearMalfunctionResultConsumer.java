/*
 * Runs when a clear operation reports back. It resets the list fragment's clearing flag and
 * dismisses its progress dialog if one exists, without inspecting the Boolean result.
 */
package com.solnonia.vtlib.compliance_tests;

import app.dialogs.ProgressDialogFragment;

import io.reactivex.functions.Consumer;

final class ClearMalfunctionResultConsumer implements Consumer<Boolean> {
    final MalfunctionListDialog fragment;

    ClearMalfunctionResultConsumer(MalfunctionListDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Boolean result) {
        MalfunctionListDialog.setClearing(this.fragment, false);
        ProgressDialogFragment dialog = MalfunctionListDialog.getProgressDialog(this.fragment);
        if(dialog != null) {
            dialog.dismissProgress();
        }

    }
}
