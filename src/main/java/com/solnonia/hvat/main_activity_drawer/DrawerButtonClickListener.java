/*
 * Click handler that flips the drawer through MainActivityDrawer: it closes the drawer when
 * isDrawerOpen reports true and opens it otherwise.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.view.View;

final class DrawerButtonClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View it) {
        if (MainActivityDrawer.isDrawerOpen(this.drawer)) {
            MainActivityDrawer.closeDrawer(this.drawer);
        } else {
            MainActivityDrawer.openDrawer(this.drawer);
        }
    }

    final MainActivityDrawer drawer;

    DrawerButtonClickListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }
}
