/*
 * Describes one navigation drawer entry: its title, icon, numeric type and optional Fragment
 * class. isVisible uses the type, account properties, user preferences and login state to decide
 * whether the entry shows. createFragment builds the entry's screen by reflection.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.util.HosAccountProperties;

public final class NavDrawerItem {

    private final String title;

    private final int iconResId;

    /**
     * May be null; createFragment then returns null.
     */
    private final Class<? extends Fragment> fragmentClass;

    private final String logTag;

    private final HosAccountProperties acctPropUtils;

    /**
     * Compared against the DRAWER_ITEM_ constants on MainActivityDrawer.Companion to pick a
     * visibility rule.
     */
    private final int type;

    public final Fragment createFragment() {
        Fragment fragment = null;

        try {
            if (this.fragmentClass != null) {
                // Needs an accessible no-argument constructor. On InstantiationException or
                // IllegalAccessException the error is logged and null is returned; other
                // exceptions from the fragment's constructor pass to the caller.
                fragment = this.fragmentClass.newInstance();
            }
        } catch (InstantiationException e) {
            Log.e(this.logTag, "Error creating fragment for drawerItem.", e);
        } catch (IllegalAccessException e) {
            Log.e(this.logTag, "Error creating fragment for drawerItem.", e);
        }

        return fragment;
    }

    public final int getType() {
        return this.type;
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Rules by type: documents and DVIR need a login and their account property. Driver mode and
     * vibration follow the user preference alone, whatever the login state. Log review and switch
     * truck need a login only. Every other type is always visible.
     */
    public final boolean isVisible(IUserPreferenceUtil userPrefs, boolean isLoggedIn) {
        boolean visible;
        // The branches are tried in order, so if two constants share a value the earlier rule
        // wins. For DOCUMENTS, a logged-out user means the account property is never read.
        if (this.type == MainActivityDrawer.Companion.getDRAWER_ITEM_DOCUMENTS()) {
            visible = isLoggedIn && this.acctPropUtils.isShowDocuments();
        } else if (this.type == MainActivityDrawer.Companion.getDRAWER_ITEM_DVIR()) {
            visible = this.acctPropUtils.isDvirUiEnabled() && isLoggedIn;
        } else {
            int itemType = this.type;
            MainActivityDrawer.Companion companion = MainActivityDrawer.Companion;
            // JOBSITE maps to driver mode and WORKORDER to vibration. userPrefs is read only for
            // these two types. For example, type LOG_REVIEW_MODE with isLoggedIn false gives
            // false.
            if (itemType == companion.getDRAWER_ITEM_JOBSITE()) {
                visible = userPrefs.isDriverModeEnabled();
            } else {
                itemType = this.type;
                companion = MainActivityDrawer.Companion;
                if (itemType != companion.getDRAWER_ITEM_LOG_REVIEW_MODE() && this.type != companion.getDRAWER_ITEM_SWITCH_TRUCK()) {
                    itemType = this.type;
                    companion = MainActivityDrawer.Companion;
                    if (itemType == companion.getDRAWER_ITEM_WORKORDER()) {
                        visible = userPrefs.isVibrationEnabled();
                    } else {
                        visible = true;
                    }
                } else {
                    visible = isLoggedIn;
                }
            }
        }

        return visible;
    }

    public NavDrawerItem(HosAccountProperties acctPropUtils, int type, String title, int iconResId, Class<? extends Fragment> fragmentClass) {
        super();
        this.acctPropUtils = acctPropUtils;
        this.type = type;
        this.title = title;
        this.iconResId = iconResId;
        this.fragmentClass = fragmentClass;
        this.logTag = NavDrawerItem.class.getSimpleName();
    }
}
