/*
 * Keeps the work order list in step with two user preferences: showing closed orders and showing
 * all users' orders. A change to either key restarts loader 1 so the list query is rebuilt. It
 * then sets the matching checkable menu item to the stored value, if the options menu exists.
 * Other keys are ignored.
 */
package com.solnonia.hvat.workorder;

import android.view.MenuItem;

import app.IdRes;
import app.StringRes;

import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

import kotlin.jvm.internal.Intrinsics;

public final class WorkOrderPreferenceListener implements OnUserPreferenceChangeListener {
    
    final WorkOrderListFragment fragment;
    
    @Override
    public void onUserPreferenceChanged(String preferenceKey) {
        Intrinsics.checkParameterIsNotNull(preferenceKey, "key");
        // Skipped while the fragment is not attached, since getString and the loader manager need
        // a host.
        if (this.fragment.isAdded()) {
            MenuItem item;
            if (Intrinsics.areEqual(preferenceKey, this.fragment.getString(StringRes.preference_workorder_display_closed_key))) {
                this.fragment.getLoaderManager().restartLoader(1, null, this.fragment);
                // The options menu may not be created yet, so the null-returning getter is checked
                // before the getter that assumes it exists.
                if (WorkOrderListFragment.getOptionsMenuOrNull(this.fragment) != null) {
                    item = WorkOrderListFragment.getOptionsMenu(this.fragment).findItem(IdRes.menu_workorders_display_closed);
                    Intrinsics.checkExpressionValueIsNotNull(item, "optionsMenu.findItem(R.i\u2026orkorders_display_closed)");
                    item.setChecked(this.fragment.getUserPrefs().getWorkOrderDisplayClosed());
                }
            } else if (Intrinsics.areEqual(preferenceKey, this.fragment.getString(StringRes.preference_workorder_display_all_users_key))) {
                this.fragment.getLoaderManager().restartLoader(1, null, this.fragment);
                if (WorkOrderListFragment.getOptionsMenuOrNull(this.fragment) != null) {
                    item = WorkOrderListFragment.getOptionsMenu(this.fragment).findItem(IdRes.menu_workorders_display_all);
                    Intrinsics.checkExpressionValueIsNotNull(item, "optionsMenu.findItem(R.i\u2026u_workorders_display_all)");
                    item.setChecked(this.fragment.getUserPrefs().getWorkOrderDisplayAllUsers());
                }
            }
        }
    }
    
    @Override
    public void onUserPreferenceReinitialized() {
        // Delegates to the interface's default implementation, so reinitialization adds no
        // behaviour here.
        OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
    }

    WorkOrderPreferenceListener(WorkOrderListFragment fragment) {
        this.fragment = fragment;
    }
}
