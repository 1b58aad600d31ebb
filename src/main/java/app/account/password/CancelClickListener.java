/*
 * Click handler for the dialog's negative button; it only dismisses the AlertDialog it was built
 * with.
 */
package app.account.password;

import android.app.AlertDialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    CancelClickListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }
}
