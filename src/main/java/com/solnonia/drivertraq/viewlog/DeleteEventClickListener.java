/*
 * Asks for confirmation before deleting a history row. The click builds a bundle that carries the
 * record's id under the fragment's history key. It then shows a delete confirmation dialog with
 * that bundle, targeted at the fragment with the fragment's delete request code.
 */
package com.solnonia.drivertraq.viewlog;

import android.os.Bundle;
import android.view.View;

import app.meltaza.ClickDebouncer;
import app.StringRes;
import app.dialogs.ConfirmationDialog;

import com.solnonia.hos.model.IDriverHistory;

final class DeleteEventClickListener implements View.OnClickListener {
    final ViewLogFragment.EditLogExpandableAdapter rowHolder;
    final IDriverHistory history;

    DeleteEventClickListener(ViewLogFragment.EditLogExpandableAdapter editLogExpandableAdapter, IDriverHistory iDriverHistory) {
        this.rowHolder = editLogExpandableAdapter;
        this.history = iDriverHistory;
    }

    @Override
    public final void onClick(View view) {
        if (!ClickDebouncer.INSTANCE.isRapidClick()) {
            ViewLogFragment fragment = this.rowHolder.fragment;
            Bundle bundle = new Bundle();
            // putSerializable stores the id as a Serializable value under the key the fragment
            // supplies.
            bundle.putSerializable(ViewLogFragment.getHistoryKey(fragment), this.history.getId());
            ConfirmationDialog.Factory companion = ConfirmationDialog.Companion;
            String string = fragment.getString(StringRes.delete_event);
            ConfirmationDialog newInstance = companion.newInstance(string, fragment.getString(StringRes.delete_event_message), bundle);
            // The target fragment and its delete request code send this dialog's result back to
            // the fragment.
            newInstance.setTargetFragment(fragment, ViewLogFragment.getDeleteRequestCode(fragment));
            newInstance.show(fragment.requireFragmentManager(), null);
        }
    }
}
