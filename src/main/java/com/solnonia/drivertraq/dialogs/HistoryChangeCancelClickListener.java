/*
 * Shows a short user-canceled toast over the owning fragment's activity, then closes its dialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.Toast;

import app.StringRes;

final class HistoryChangeCancelClickListener implements View.OnClickListener {
    final HistoryChangeDialog owner;

    HistoryChangeCancelClickListener(HistoryChangeDialog dialogFragmentHelper) {
        this.owner = dialogFragmentHelper;
    }

    public final void onClick(View view) {
        // cancel() rather than dismiss() also fires the dialog's cancel listener.
        Toast.makeText(this.owner.getActivity(), this.owner.getString(StringRes.user_canceled), Toast.LENGTH_SHORT).show();
        // This relies on the fragment still holding its dialog when the click arrives.
        this.owner.getDialog().cancel();
    }
}
