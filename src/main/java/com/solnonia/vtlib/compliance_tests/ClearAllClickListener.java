/*
 * Handles a click on the clear-all control by opening a confirmation dialog. The dialog is
 * targeted back at the list fragment with its clear-all request code, so the user's answer is
 * delivered to that fragment.
 */
package com.solnonia.vtlib.compliance_tests;

import android.view.View;

import app.StringRes;
import app.dialogs.ConfirmationDialog;

final class ClearAllClickListener implements View.OnClickListener {
    final MalfunctionListDialog fragment;

    ClearAllClickListener(MalfunctionListDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ConfirmationDialog.Factory factory = ConfirmationDialog.Factory;
        String title = this.fragment.getString(StringRes.clear_all);
        ConfirmationDialog dialog = factory.newInstance(title, this.fragment.getString(StringRes.clear_all_confirmation_message), null);
        dialog.setTargetFragment(this.fragment, MalfunctionListDialog.getRequestClearAll(this.fragment));
        dialog.show(this.fragment.requireFragmentManager(), null);
    }
}
