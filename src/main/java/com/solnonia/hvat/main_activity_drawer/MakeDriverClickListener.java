/*
 * Click handler that asks for confirmation before making a driver. It shows a ConfirmationDialog
 * titled with make_driver, and the message names the user looked up from the last sync id.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.view.View;

import app.StringRes;
import app.dialogs.ConfirmationDialog;

import java.util.Arrays;

final class MakeDriverClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        long driverId = this.drawer.getUserSession().getUserPreferenceUtil().getLastSyncId();
        String format = this.drawer.getString(StringRes.make_driver_confirm_message);

        Object[] args = new Object[]{MainActivityDrawer.getAccountHelper(this.drawer).getUserDisplayName(driverId)};
        // The display name fills the format's placeholder. Arrays.copyOf only passes a copy of the
        // one-element argument array as the varargs.
        String message = String.format(format, Arrays.copyOf(args, args.length));
        ConfirmationDialog.Factory factory = ConfirmationDialog.Companion;
        String title = this.drawer.getString(StringRes.make_driver);
        ConfirmationDialog dialog = factory.newInstance(title, message, null);
        dialog.show(this.drawer.getSupportFragmentManager(), null);
    }

    MakeDriverClickListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    final MainActivityDrawer drawer;
}
