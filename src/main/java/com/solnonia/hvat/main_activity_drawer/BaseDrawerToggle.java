package com.solnonia.hvat.main_activity_drawer;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.r;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.Attr;

import b.a.b.a.f_2;

/**
 * Drawer listener that adds its own indicator button at the end of the toolbar
 * and keeps it in step with the end drawer.
 */
public class BaseDrawerToggle implements DrawerLayout.c_2 {

    private final r navButton;

    private final f_2 arrowDrawable;

    private final String openDescription;

    private final String closeDescription;

    private final DrawerLayout drawerLayout;

    /**
     * Sets exactly 1 or 0, because only those two values also update the content description.
     */
    public final void syncIndicatorState() {
        if (this.drawerLayout.f(GravityCompat.END)) {
            this.setIndicatorProgress(1.0F);
        } else {
            this.setIndicatorProgress(0.0F);
        }

    }

    public final void toggleDrawer() {
        if (this.drawerLayout.f(GravityCompat.END)) {
            this.drawerLayout.a(GravityCompat.END);
        } else {
            this.drawerLayout.h(GravityCompat.END);
        }

    }

    /**
     * Only the exact values 0 and 1 call b(boolean) and set the content description. Values in
     * between only reach c, so the description stays as the last end value set it.
     */
    public final void setIndicatorProgress(float progress) {
        if (progress == 1.0F) {
            this.arrowDrawable.b(true);
            r button = this.navButton;
            button.setContentDescription(this.closeDescription);
        } else if (progress == 0.0F) {
            this.arrowDrawable.b(false);
            r button = this.navButton;
            button.setContentDescription(this.openDescription);
        }

        this.arrowDrawable.c(progress);
    }

    // Slide offset is clamped to the range [0, 1].
    @Override
    public void a(View drawerView, float slideOffset) {
        // Clamping makes offsets beyond either bound land on the exact 0 or 1 that
        // setIndicatorProgress checks for.
        this.setIndicatorProgress(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public void a(View drawerView) {
        // Acts only when f(END) is true; otherwise the indicator stays where the slide callbacks
        // left it.
        if (this.drawerLayout.f(GravityCompat.END)) {
            this.setIndicatorProgress(1.0F);
        }

    }

    @Override
    public void b(View view) {
    }

    @Override
    public void a(int newState) {
    }

    public BaseDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super();

        this.drawerLayout = drawerLayout;
        this.arrowDrawable = new f_2(toolbar.getContext());
        this.openDescription = activity.getString(openDrawerContentDescRes);
        this.closeDescription = activity.getString(closeDrawerContentDescRes);
        this.arrowDrawable.b(3);
        this.navButton = new r(toolbar.getContext(), null, Attr.toolbarNavigationButtonStyle);
        toolbar.addView(this.navButton, new Toolbar.LayoutParams(GravityCompat.END));
        this.navButton.setImageDrawable(this.arrowDrawable);
        // The button and toggleDrawer both work on the END edge, the same edge the indicator is
        // synced from.
        this.navButton.setOnClickListener(new NavButtonClickListener(this));
    }
}
