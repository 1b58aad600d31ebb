package com.solnonia.hvat.main_activity_drawer;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.Attr;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * Drawer listener that adds its own indicator button at the end of the toolbar
 * and keeps it in step with the end drawer.
 */
public class BaseDrawerToggle implements DrawerLayout.DrawerListener {

    private final AppCompatImageButton navButton;

    private final DrawerArrowDrawable arrowDrawable;

    private final String openDescription;

    private final String closeDescription;

    private final DrawerLayout drawerLayout;

    /**
     * Sets exactly 1 or 0, because only those two values also update the content description.
     */
    public final void syncIndicatorState() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.setIndicatorProgress(1.0F);
        } else {
            this.setIndicatorProgress(0.0F);
        }

    }

    public final void toggleDrawer() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            this.drawerLayout.openDrawer(GravityCompat.END);
        }

    }

    /**
     * Only the exact values 0 and 1 call setVerticalMirror(boolean) and set the content description. Values in
     * between only reach c, so the description stays as the last end value set it.
     */
    public final void setIndicatorProgress(float progress) {
        if (progress == 1.0F) {
            this.arrowDrawable.setVerticalMirror(true);
            AppCompatImageButton button = this.navButton;
            button.setContentDescription(this.closeDescription);
        } else if (progress == 0.0F) {
            this.arrowDrawable.setVerticalMirror(false);
            AppCompatImageButton button = this.navButton;
            button.setContentDescription(this.openDescription);
        }

        this.arrowDrawable.setProgress(progress);
    }

    // Slide offset is clamped to the range [0, 1].
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Clamping makes offsets beyond either bound land on the exact 0 or 1 that
        // setIndicatorProgress checks for.
        this.setIndicatorProgress(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Acts only when isDrawerOpen(END) is true; otherwise the indicator stays where the slide callbacks
        // left it.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.setIndicatorProgress(1.0F);
        }

    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    public BaseDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super();

        this.drawerLayout = drawerLayout;
        this.arrowDrawable = new DrawerArrowDrawable(toolbar.getContext());
        this.openDescription = activity.getString(openDrawerContentDescRes);
        this.closeDescription = activity.getString(closeDrawerContentDescRes);
        this.arrowDrawable.setDirection(3);
        this.navButton = new AppCompatImageButton(toolbar.getContext(), null, Attr.toolbarNavigationButtonStyle);
        toolbar.addView(this.navButton, new Toolbar.LayoutParams(GravityCompat.END));
        this.navButton.setImageDrawable(this.arrowDrawable);
        // The button and toggleDrawer both work on the END edge, the same edge the indicator is
        // synced from.
        this.navButton.setOnClickListener(new NavButtonClickListener(this));
    }
}
