/*
 * Routes a confirmation dialog's buttons to the SyncDialog that its SyncReceiver holds. Negative
 * dismisses it with the value 2, positive restarts the sync, and neutral falls back to the
 * listener interface's default implementation.
 */
package app.sync;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ConfirmationDialog.ConfirmationDialogListener;

import kotlin.jvm.internal.Intrinsics;

public final class DialogCallback implements ConfirmationDialogListener {

    /**
     * The receiver's syncDialog field is read at each click, so the callback acts on whichever
     * dialog the receiver holds at that moment.
     */
    final SyncReceiver owner;

    DialogCallback(SyncReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void onNegative(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        SyncDialog.dismissWithResult(owner.syncDialog, 2);
    }

    @Override
    public void onPositive(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        SyncDialog.restartSync(owner.syncDialog);
    }

    @Override
    public void onNeutral(DialogFragment dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        ConfirmationDialogListener.DefaultImpls.onNeutral(this, dialog);
    }
}
