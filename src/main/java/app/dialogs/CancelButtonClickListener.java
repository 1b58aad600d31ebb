/*
 * Handles the negative button of a ProgressDialogFragment: it dismisses the dialog, then passes
 * the click and button id to that fragment's listener.
 */
package app.dialogs;

import android.content.DialogInterface;

final class CancelButtonClickListener implements DialogInterface.OnClickListener {

    final ProgressDialogFragment fragment;

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
        // The listener is read at click time, so it can be null and is then skipped.
        ProgressDialogFragment.Listener listener = ProgressDialogFragment.getListener(this.fragment);
        if (listener != null) {
            listener.onButtonClick(this.fragment, which);
        }
    }

    CancelButtonClickListener(ProgressDialogFragment fragment) {
        this.fragment = fragment;
    }
}
