/*
 * Receives the outcome of the note reason dialog and stores it as the fragment's edit reason.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.drivertraq.dialogs.NoteReasonDialog;

public final class EditReasonCallback implements NoteReasonDialog.NoteReasonListener {
    final ViewLogFragment fragment;

    EditReasonCallback(ViewLogFragment viewLogFragment) {
        this.fragment = viewLogFragment;
    }

    @Override
    public void onReasonConfirmed(String reason) {
        ViewLogFragment.setEditReason(this.fragment, reason);
    }

    @Override
    public void onReasonCancelled() {
        // Cancelling stores an empty string rather than null, which clears any earlier reason.
        ViewLogFragment.setEditReason(this.fragment, "");
    }
}
