/*
 * Dialog button handler for an AppVersionTooOldDialog that reports any click to that dialog's
 * listener through onExit; with no listener set, the click does nothing.
 */
package app.dialogs;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final AppVersionTooOldDialog fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppVersionTooOldDialog.AppVersionTooOldDialogListener listener = AppVersionTooOldDialog.getListener(fragment);
        if (listener != null) {
            listener.onExit(fragment);
        }
    }

    CancelClickListener(AppVersionTooOldDialog fragment) {
        this.fragment = fragment;
    }
}
