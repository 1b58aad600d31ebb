/*
 * Replaces the contents of a wrapper LinearLayout with a grid of violation circles. showViolations
 * takes the wrapper's context and hands off to addViolationGrid. That method collects each
 * violation's icon label and tooltip text into lists in the same order as the violations and gives
 * them to ViolationCircleAdapter. The adapter builds one circle per position, chooses a background
 * by rule type and attaches a tooltip through the single TooltipHelper this instance owns.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.DimenRes;
import app.DrawableRes;
import app.StyleRes;

import com.solnonia.hos.model.IDriverViolation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Shows violations as a grid of circles. Each circle is a TextView; its tooltip shows the circle's content description.
public final class ViolationCircleGrid {
    /**
     * One helper serves every circle this grid creates.
     */
    private final TooltipHelper tooltips = new TooltipHelper();

    public ViolationCircleGrid() {
    }

    public final void showViolations(List<? extends IDriverViolation> violations, LinearLayout llViolationsWrapper) {
        Context context = llViolationsWrapper.getContext();
        this.addViolationGrid(context, violations, llViolationsWrapper);
    }

    private final void addViolationGrid(final Context context, final List<? extends IDriverViolation> violations, LinearLayout llViolationsWrapper) {
        // Both lists are built in the violations' own order, so index i in each matches violation
        // i in the adapter.
        List<String> violationCircleLabels = new ArrayList<>(violations.size());
        Iterator<? extends IDriverViolation> labelIterator = violations.iterator();

        while (labelIterator.hasNext()) {
            violationCircleLabels.add(labelIterator.next().getIconLabel());
        }

        List<String> violationToolTipTexts = new ArrayList<>(violations.size());
        Iterator<? extends IDriverViolation> toolTipIterator = violations.iterator();

        while (toolTipIterator.hasNext()) {
            violationToolTipTexts.add(toolTipIterator.next().getToolTipText());
        }
        // Clearing first means each call replaces the previous grid instead of adding a second
        // one.
        llViolationsWrapper.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViolationCircleAdapter violationCircleAdapter = new ViolationCircleAdapter(context, violations, violationCircleLabels, violationToolTipTexts);
        GridView gridView = new FullHeightGridView(context);
        gridView.setLayoutParams(layoutParams);
        gridView.setAdapter(violationCircleAdapter);
        // -1 is GridView.AUTO_FIT and 0 is NO_STRETCH: the grid fits as many fixed-width columns
        // as the row allows, each one circle wide, without widening them to fill leftover space.
        gridView.setNumColumns(-1);
        gridView.setStretchMode(0);
        gridView.setColumnWidth(context.getResources().getDimensionPixelSize(DimenRes.ViolationsCircleSize));
        // The grid takes no clicks or focus of its own.
        gridView.setClickable(false);
        gridView.setFocusable(false);
        gridView.setEnabled(false);

        llViolationsWrapper.addView(gridView);
    }

    private final class ViolationCircleAdapter extends BaseAdapter {
        private final Context context;
        private final List<IDriverViolation> violations;
        private final List<String> violationCircleLabels;
        private final List<String> violationToolTipTexts;

        public ViolationCircleAdapter(Context context, List<? extends IDriverViolation> violations, List<String> violationCircleLabel, List<String> violationToolTipTexts) {
            super();
            this.context = context;
            this.violations = (List<IDriverViolation>) violations;
            this.violationCircleLabels = violationCircleLabel;
            this.violationToolTipTexts = violationToolTipTexts;
        }

        @Override
        public int getCount() {
            // The count comes from the violations list; the two text lists were built from it and
            // so have the same length.
            return this.violations.size();
        }

        @Override
        public Object getItem(int position) {
            return this.violations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh circle and wrapper are built on every call; the recycled view passed in is
            // not reused.
            TextView violationCircle = new TextView(this.context);
            LinearLayout wrapper = new LinearLayout(this.context);
            IDriverViolation violation = this.violations.get(position);

            // This is the same pixel size as the grid's column width, so each circle fills exactly
            // one column.
            int violationCircleSizePixels = this.context.getResources().getDimensionPixelSize(DimenRes.ViolationsCircleSize);

            violationCircle.setText(this.violationCircleLabels.get(position));


            // The tooltip text goes into the content description, which is later read back as the
            // tooltip's text.
            violationCircle.setContentDescription(this.violationToolTipTexts.get(position));

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // CENTER centres the label in the circle. The margins are raw pixels.
            violationCircle.setGravity(Gravity.CENTER);
            layoutParams.setMargins(5, 0, 0, 5);
            violationCircle.setLayoutParams(layoutParams);
            // setTextAppearance(int) needs API 23
            if (Build.VERSION.SDK_INT > 22) {
                violationCircle.setTextAppearance(StyleRes.ViolationCircle);
            } else {
                violationCircle.setTextAppearance(this.context, StyleRes.ViolationCircle);
            }
            String ruleType;
            ruleType = violation.getDrivingRuleType().name();
            // Canadian rule types get their own circle background
            boolean isCa;
            // Case-sensitive prefix test on the enum name: names starting with "CA" or "ALBERTA"
            // get the CA background, and anything else, such as BREAK_DRIVE_HOURS, gets the USA
            // one.
            isCa = kotlin.text.StringsKt.startsWith(ruleType, "CA", false) || kotlin.text.StringsKt.startsWith(ruleType, "ALBERTA", false);

            if(isCa) {
                violationCircle.setBackgroundResource(DrawableRes.violation_circle_ca);
            } else {
                violationCircle.setBackgroundResource(DrawableRes.violation_circle_usa);
            }

            violationCircle.setWidth(violationCircleSizePixels);
            violationCircle.setHeight(violationCircleSizePixels);
            // The wrapper is the GridView's direct child, so it needs AbsListView layout params,
            // sized to one circle.
            wrapper.setLayoutParams(new AbsListView.LayoutParams(violationCircleSizePixels, violationCircleSizePixels));
            tooltips.attachTooltip(violationCircle, violationCircle.getContentDescription());

            wrapper.setLayoutParams(new AbsListView.LayoutParams(violationCircleSizePixels, violationCircleSizePixels));
            wrapper.addView(violationCircle);

            return wrapper;
        }
    }
}
