/*
 * Opens help for ELD data transfer: on click it resolves the transfer URL from string resources
 * and passes it, with the fragment, to the fragment's static openUserHelp helper.
 */
package com.solnonia.drivertraq.logreview;

import android.view.View;

import app.StringRes;

final class EldDataTransferClickListener implements View.OnClickListener {
    final RoadsideInspectionStartFragment fragment;

    EldDataTransferClickListener(RoadsideInspectionStartFragment roadsideInspectionStartFragment) {
        this.fragment = roadsideInspectionStartFragment;
    }

    @Override
    public final void onClick(View view) {
        RoadsideInspectionStartFragment roadsideInspectionStartFragment = this.fragment;
        // Resolved at click time, so the string comes from the resources of the current
        // configuration.
        String string = roadsideInspectionStartFragment.getString(StringRes.eld_data_transfer_url);
        RoadsideInspectionStartFragment.openUserHelp(roadsideInspectionStartFragment, string);
    }
}
