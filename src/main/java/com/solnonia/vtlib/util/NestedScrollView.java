/*
 * Scroll view whose scrolling can be switched off so that an enclosing scroller handles the
 * gestures. With the attribute constructor it scrolls on screens that are not large, and on large
 * screens in portrait when allowScrollOnLargePortrait is set. The one-argument constructor leaves
 * scrolling off. Until it first intercepts a touch, each measure pass scrolls it back to the top.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import core.app.lib.StyleableRes;

public class NestedScrollView extends ScrollView {
    /**
     * Becomes true on the first intercept call while scrollable and never resets. From then on
     * onMeasure stops forcing the view back to the top.
     */
    private boolean interceptedTouch = false;
    private boolean scrollable = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When not scrollable, touches are never intercepted, so child views and enclosing views
        // handle them.
        if (!this.scrollable) {
            return false;
        }
        this.interceptedTouch = true;
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // Stay at the top until the user has started scrolling
        if (!this.interceptedTouch) {
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only action 0 depends on scrollable; every other action goes to super, so a gesture this
        // view already owns still completes.
        if (motionEvent.getAction() != 0) {
            return super.onTouchEvent(motionEvent);
        }
        if (this.scrollable) {
            return super.onTouchEvent(motionEvent);
        }
        // Returning false for action 0 while not scrollable means this view does not claim the
        // gesture.
        return false;
    }

    public NestedScrollView(Context context) {
        super(context);
    }

    public NestedScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Set before readAttributes runs, which can enable scrolling on large screens in portrait.
        this.scrollable = !isLargeScreen();
        readAttributes(context, attributeSet);
    }

    private final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableRes.NestedScrollView, 0, 0);
        try {
            boolean allowScrollOnLargePortrait = obtainStyledAttributes.getBoolean(StyleableRes.NestedScrollView_allowScrollOnLargePortrait, false);
            if (getResources().getConfiguration().orientation == 1 && isLargeScreen()) {
                // Runs only on a large screen where orientation equals 1. scrollable was set false
                // just above, so it takes the value of allowScrollOnLargePortrait.
                this.scrollable = allowScrollOnLargePortrait || this.scrollable;
            }
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    private final boolean isLargeScreen() {
        int i = getResources().getConfiguration().screenLayout & 15;
        return i == 3 || i == 4;
    }
}
