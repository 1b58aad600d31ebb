/*
 * Debounced click handler for the day arrows on the malfunction review screen. The left arrow
 * moves the fragment's edit date back one day. The right arrow moves it forward but clamps at
 * today. Every click then refreshes the fragment.
 */
package com.solnonia.vtlib.services.service_malfunction;

import android.view.View;

import app.shared.main.R;
import app.meltaza.DebouncedClickListener;

import org.joda.time.LocalDate;

public final class DateArrowClickListener extends DebouncedClickListener {

    final MalfunctionReviewFragment fragment;

    DateArrowClickListener(MalfunctionReviewFragment fragment) {
        super(0L, 1, null);
        this.fragment = fragment;
    }

    @Override
    protected void onSingleClick(View v) {
        if (v.getId() == R.id.viewLogLeftArrowIB) {
            MalfunctionReviewFragment.setEditDate(this.fragment, MalfunctionReviewFragment.getEditDate(this.fragment).minusDays(1));
        } else if (v.getId() == R.id.viewLogRightArrowIB) {
            MalfunctionReviewFragment.setEditDate(this.fragment, MalfunctionReviewFragment.getEditDate(this.fragment).plusDays(1));

            // Never move past today
            if (MalfunctionReviewFragment.getEditDate(this.fragment).compareTo(LocalDate.now()) > 0) {
                MalfunctionReviewFragment.setEditDate(this.fragment, LocalDate.now());
            }
        }

        // The refresh runs for any clicked view, including ids other than the two arrows.
        MalfunctionReviewFragment.refreshUI(this.fragment);
    }

}
