/*
 * View click handler that only dismisses the LogoutDialogFragment it was built with; that fragment
 * uses it for the cancel button.
 */
package app.dialogs;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final LogoutDialogFragment fragment;

    @Override
    public final void onClick(View view) {
        fragment.dismiss();
    }

    DismissClickListener(LogoutDialogFragment fragment) {
        this.fragment = fragment;
    }
}
