/*
 * Click listener for a platform dialog that dismisses the owning SyncDialog with the value 1,
 * whichever button was pressed.
 */
package app.sync;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    final SyncDialog owner;

    DialogClickListener(SyncDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SyncDialog.dismissWithResult(owner, 1);
    }
}
