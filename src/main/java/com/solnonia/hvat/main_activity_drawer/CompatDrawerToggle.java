/*
 * Reacts only to callbacks for the view that MainActivityDrawer reports as its drawer, so other
 * drawers in the same layout leave the indicator and the account selection untouched.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Same drawer-view filtering as MainDrawerToggle, but built on ActionBarDrawerToggle instead of BaseDrawerToggle.
 */
public final class CompatDrawerToggle extends ActionBarDrawerToggle {
    final MainActivityDrawer drawer;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (drawerView == MainActivityDrawer.getDrawerView(this.drawer)) {
            super.onDrawerSlide(drawerView, slideOffset);
            // After the indicator moves, the account selector is set to the drawer's current
            // session, so the selection tracks that session whenever the drawer is dragged.
            MainActivityDrawer.getAccountSelectListener(this.drawer).setSelectedSession(MainActivityDrawer.getCurrentSession(this.drawer));
        }

    }

    // Overridden to skip the inherited handling.
    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View view) {
        // super.onDrawerClosed is not called, so the inherited closed handling is skipped.
        // closeDrawer runs only when MainActivityDrawer still reports the drawer open after the
        // layout has closed this view.
        if (view == MainActivityDrawer.getDrawerView(this.drawer) && MainActivityDrawer.isDrawerOpen(this.drawer)) {
            MainActivityDrawer.closeDrawer(this.drawer);
        }

    }

    CompatDrawerToggle(MainActivityDrawer drawer, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawer = drawer;
    }
}
