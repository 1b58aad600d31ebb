/*
 * Click handler for the toolbar button that BaseDrawerToggle creates; each click opens or closes
 * the end drawer through toggleDrawer.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.view.View;

final class NavButtonClickListener implements View.OnClickListener {
    final BaseDrawerToggle drawerToggle;

    @Override
    public final void onClick(View it) {
        this.drawerToggle.toggleDrawer();
    }

    NavButtonClickListener(BaseDrawerToggle drawerToggle) {
        this.drawerToggle = drawerToggle;
    }
}
