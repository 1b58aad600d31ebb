/*
 * Dialog button handler for an AppVersionTooOldDialog that reports a click to that dialog's
 * listener through onExit, whichever button was pressed; without a listener nothing happens.
 */
package app.dialogs;

import android.content.DialogInterface;

final class ProceedClickListener implements DialogInterface.OnClickListener {

    final AppVersionTooOldDialog fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppVersionTooOldDialog.AppVersionTooOldDialogListener listener = AppVersionTooOldDialog.getListener(fragment);
        if (listener != null) {
            listener.onExit(fragment);
        }
    }

    ProceedClickListener(AppVersionTooOldDialog fragment) {
        this.fragment = fragment;
    }
}
