/*
 * Moves the log view one day back or forward when the date arrows are clicked. Both directions
 * change the fragment's edit date. A completed move also drops any record being edited or deleted
 * and leaves edit mode. Every click ends by locking the record grid, scrolling to the top and
 * triggering a UI update.
 */
package com.solnonia.drivertraq.viewlog;

import android.view.View;

import app.meltaza.DebouncedClickListener;
import app.IdRes;

import com.solnonia.hos.model.IDriverHistory;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class DateArrowClickListener extends DebouncedClickListener {
    final ViewLogFragment fragment;

    DateArrowClickListener(ViewLogFragment viewLogFragment) {
        // default-argument constructor: the click interval keeps its default
        super(0L, 1, null);
        this.fragment = viewLogFragment;
    }

    @Override
    protected void onSingleClick(View view) {
        if (view.getId() == IdRes.viewLogLeftArrowIB) {
            ViewLogFragment viewLogFragment = this.fragment;
            // There is no lower bound here; each click moves one day earlier.
            LocalDate minusDays = ViewLogFragment.getEditDate(viewLogFragment).minusDays(1);
            ViewLogFragment.setEditDate(viewLogFragment, minusDays);
            ViewLogFragment.setEditHistory(this.fragment, (IDriverHistory) null);
            ViewLogFragment.setHistoryToDelete(this.fragment, (IDriverHistory) null);
            ViewLogFragment.setEditMode(this.fragment, false, ViewLogFragment.getBeginTime(this.fragment), ViewLogFragment.getRightHandleTime(this.fragment));
        } else if (view.getId() == IdRes.viewLogRightArrowIB) {
            ViewLogFragment viewLogFragment2 = this.fragment;
            LocalDate plusDays = ViewLogFragment.getEditDate(viewLogFragment2).plusDays(1);
            ViewLogFragment.setEditDate(viewLogFragment2, plusDays);
            // A forward step past today's date, as the HOS algorithm computes it, is set back to
            // today; in that case the edit state and handles are left as they were.
            if (ViewLogFragment.getEditDate(this.fragment).compareTo(this.fragment.getHosAlg().getLocalDate(DateTime.now())) > 0) {
                ViewLogFragment viewLogFragment3 = this.fragment;
                ViewLogFragment.setEditDate(viewLogFragment3, viewLogFragment3.getHosAlg().getLocalDate(DateTime.now()));
            } else {
                ViewLogFragment.setEditHistory(this.fragment, (IDriverHistory) null);
                ViewLogFragment.setHistoryToDelete(this.fragment, (IDriverHistory) null);
                ViewLogFragment.setEditMode(this.fragment, false, ViewLogFragment.getBeginTime(this.fragment), ViewLogFragment.getRightHandleTime(this.fragment));
                // Handles are hidden only on a forward move; the back branch leaves them as they
                // are.
                ViewLogFragment.getGridView(this.fragment).setShowHandles(false);
            }
        }
        // Runs for every click, including a view id that matches neither arrow.
        ViewLogFragment.getRecordGrid(this.fragment).setLocked(true);
        ViewLogFragment.getWrapperScroll(this.fragment).scrollTo(0, 0);
        ViewLogFragment.triggerUpdateUI(this.fragment);
    }
}
