/*
 * A click listener with one INSTANCE that dismisses the dialog it came from, whichever button was
 * pressed.
 */
package com.solnonia.hvat.workorder;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

    }
}
