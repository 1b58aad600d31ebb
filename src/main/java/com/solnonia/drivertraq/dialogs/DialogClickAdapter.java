/*
 * Adapts a two-argument Kotlin function into an Android dialog click listener, boxing the button
 * or item index as an Integer before invoking it.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

final class DialogClickAdapter implements DialogInterface.OnClickListener {

    DialogClickAdapter(Function2 action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.action.invoke(dialog, Integer.valueOf(which));
    }


    private final Function2 action;
}
