package com.solnonia.drivertraq.dialogs;

import android.view.View;

final class SwitchDriverTapListener implements View.OnClickListener {
    final TimeRemainingClocksDialog dialog;

    @Override
    public final void onClick(View view) {
        // Shown under the tag "SwitchDriver".
        ChooseDriverDialog chooseDriverDialog = ChooseDriverDialog.Companion.newInstance(true);
        chooseDriverDialog.show(dialog.requireFragmentManager(), "SwitchDriver");
    }

    SwitchDriverTapListener(TimeRemainingClocksDialog dialog) {
        this.dialog = dialog;
    }
}
