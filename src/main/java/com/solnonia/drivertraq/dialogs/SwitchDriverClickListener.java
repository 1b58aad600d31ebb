/*
 * When clicked, opens a ChooseDriverDialog built with true, tagged "SwitchDriver", through the
 * held dialog's fragment manager.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class SwitchDriverClickListener implements View.OnClickListener {
    final TollRoadPrefsDialog dialog;

    @Override
    public final void onClick(View view) {
        ChooseDriverDialog chooseDriverDialog = ChooseDriverDialog.Companion.newInstance(true);
        // requireFragmentManager throws if the dialog has no fragment manager.
        chooseDriverDialog.show(dialog.requireFragmentManager(), "SwitchDriver");
    }

    SwitchDriverClickListener(TollRoadPrefsDialog dialog) {
        this.dialog = dialog;
    }
}
