/*
 * Opens on-board help: on click it resolves the on-board URL from string resources and passes it,
 * with the fragment, to the fragment's static openUserHelp helper.
 */
package com.solnonia.drivertraq.logreview;

import android.view.View;

import app.StringRes;

final class OnBoardUrlClickListener implements View.OnClickListener {
    final RoadsideInspectionStartFragment fragment;

    OnBoardUrlClickListener(RoadsideInspectionStartFragment roadsideInspectionStartFragment) {
        this.fragment = roadsideInspectionStartFragment;
    }

    @Override
    public final void onClick(View view) {
        RoadsideInspectionStartFragment roadsideInspectionStartFragment = this.fragment;
        // Resolved at click time, so the string comes from the resources of the current
        // configuration.
        String string = roadsideInspectionStartFragment.getString(StringRes.aobrd_on_board_url);
        RoadsideInspectionStartFragment.openUserHelp(roadsideInspectionStartFragment, string);
    }
}
