/*
 * Stateless button handler that cancels whichever dialog was clicked, so one shared instance
 * serves every dialog that uses it.
 */
package app.dialogs;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {

    public static final DialogCancelClickListener INSTANCE = new DialogCancelClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private DialogCancelClickListener() {
    }

}
