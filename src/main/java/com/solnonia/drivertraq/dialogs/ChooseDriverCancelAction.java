/*
 * A two-argument function object that closes the driver chooser when its negative button is
 * pressed. invoke unboxes the button index, passes it on and returns Unit; any other index is
 * ignored.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ChooseDriverCancelAction extends Lambda implements Function2 {

    ChooseDriverCancelAction(ChooseDriverDialog chooseDialog) {
        super(2);
        this.chooseDialog = chooseDialog;
    }

    @Override
    public Object invoke(Object dialogInterface, Object which) {
        onCancelClicked((DialogInterface) dialogInterface, ((Number) which).intValue());
        return Unit.INSTANCE;
    }

    public final void onCancelClicked(DialogInterface dialogInterface, int which) {
        // -2 is DialogInterface.BUTTON_NEGATIVE, the button that ChooseDriverDialog binds this
        // action to.
        if (which == -2) {
            this.chooseDialog.dismiss();
        }

    }


    final ChooseDriverDialog chooseDialog;
}
