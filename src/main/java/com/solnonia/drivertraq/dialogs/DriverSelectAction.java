/*
 * Handles a row tap in ChooseDriverDialog. Tapping the already active session does nothing.
 * Tapping another session keeps the old row checked and opens a DriverAuthenticationDialog for the
 * tapped username, with the chooser as both its listener and its target fragment. The switch
 * therefore happens only once authentication calls back into ChooseDriverDialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DriverSelectAction extends Lambda implements Function2 {

    DriverSelectAction(ChooseDriverDialog chooseDialog) {
        super(2);
        this.chooseDialog = chooseDialog;
    }

    @Override
    public Object invoke(Object dialogInterface, Object which) {
        onDriverSelected((DialogInterface) dialogInterface, ((Number) which).intValue());
        return Unit.INSTANCE;
    }

    public final void onDriverSelected(DialogInterface dialog, int which) {
        // Position and index compare directly because the adapter rows follow the sorted session
        // list. For example, with the active session at 1, tapping row 1 changes nothing.
        if (which != ChooseDriverDialog.getSelectedSessionIndex(this.chooseDialog)) {
            boolean hideMakeDriver = false;
            Bundle arguments = this.chooseDialog.getArguments();
            if (arguments != null) {
                // Missing arguments or a missing key default to showing the make-driver option.
                hideMakeDriver = arguments.getBoolean("HIDE_MAKE_DRIVER", false);
            }

            // Keep the current session checked until the new driver is authenticated
            ((AlertDialog) dialog).getListView().setItemChecked(ChooseDriverDialog.getSelectedSessionIndex(this.chooseDialog), true);
            DriverAuthenticationDialog.Companion authFactory = DriverAuthenticationDialog.Companion;
            // The adapter item at the tapped position is that session's username.
            Object item = ChooseDriverDialog.getArrayAdapter(this.chooseDialog).getItem(which);

            DriverAuthenticationDialog authDialog = authFactory.newInstance((String) item, hideMakeDriver);
            authDialog.setListener(this.chooseDialog);
            authDialog.setTargetFragment(this.chooseDialog, 0);
            authDialog.show(this.chooseDialog.requireFragmentManager(), "SwitchDriverAuthenticationDialog");
        }

    }


    final ChooseDriverDialog chooseDialog;
}
