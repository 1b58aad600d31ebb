/*
 * Click handler that asks before deleting the owner dialog's events. It builds a warning whose
 * message names the owner's date as weekday, short month and day, then shows a ConfirmationDialog.
 * That dialog targets the owner fragment with request code 2, so the answer returns to the owner
 * rather than to this listener.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import app.StringRes;
import app.dialogs.ConfirmationDialog;

import java.util.Arrays;

final class DeleteEventsClickListener implements View.OnClickListener {

    final ExceptionDialog owner;

    @Override
    public final void onClick(View view) {
        ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
        String title = this.owner.getAppContext().getString(StringRes.warning);
        String format = this.owner.getAppContext().getString(StringRes.except_warning_message_delete_all_events);
        Object[] args = new Object[]{ExceptionDialog.getDate(this.owner).toString("EEEE MMM dd")};
        // The single argument fills the placeholder in the localized format, e.g. "Tuesday Mar 05"
        // for that date.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        ConfirmationDialog confirmationDialog =
                ConfirmationDialog.Factory.newInstance(title, message, (android.os.Bundle) null);
        confirmationDialog.setTargetFragment(this.owner, 2);
        confirmationDialog.show(this.owner.requireFragmentManager(), "DeleteEvents");
    }

    DeleteEventsClickListener(ExceptionDialog owner) {
        this.owner = owner;
    }

}
