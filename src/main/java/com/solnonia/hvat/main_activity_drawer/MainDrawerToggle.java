/*
 * Limits BaseDrawerToggle callbacks to the view that MainActivityDrawer reports as its drawer.
 * While that drawer slides, it also pushes the current session into the account selector.
 * onDrawerOpened is inherited, so the indicator goes to fully open once the end drawer reports
 * open.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public final class MainDrawerToggle extends BaseDrawerToggle {
    final MainActivityDrawer drawer;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (drawerView == MainActivityDrawer.getDrawerView(this.drawer)) {
            super.onDrawerSlide(drawerView, slideOffset);
            MainActivityDrawer.getAccountSelectListener(this.drawer).setSelectedSession(MainActivityDrawer.getCurrentSession(this.drawer));
        }

    }

    @Override
    public void onDrawerClosed(View view) {
        // closeDrawer is called only when MainActivityDrawer still reports the drawer open after
        // this view has closed.
        if (view == MainActivityDrawer.getDrawerView(this.drawer) && MainActivityDrawer.isDrawerOpen(this.drawer)) {
            MainActivityDrawer.closeDrawer(this.drawer);
        }

    }

    MainDrawerToggle(MainActivityDrawer drawer, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawer = drawer;
    }
}
