package com.solnonia.vtlib.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionMenu;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hides or shows the menu button depending on the nested scroll direction.
 */
public final class FloatingActionMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu child, View directTargetChild, View target, int axes, int type) {
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(child, "child");
        Intrinsics.checkParameterIsNotNull(directTargetChild, "directTargetChild");
        Intrinsics.checkParameterIsNotNull(target, "target");
        // Vertical scrolling alone is always accepted. Any other value, including combined axes,
        // falls back to the base behaviour.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL ? true : super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionMenu menu, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        Intrinsics.checkParameterIsNotNull(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(target, "target");
        super.onNestedScroll(coordinatorLayout, menu, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Only touch scrolls react. A positive dyConsumed hides the menu button, but only while the
        // menu is VISIBLE; a negative one shows it; zero changes nothing.
        if (type == ViewCompat.TYPE_TOUCH) {
            if (dyConsumed > 0 && menu.getVisibility() == View.VISIBLE) {
                menu.hideMenuButton(true);
            } else if (dyConsumed < 0) {
                menu.showMenuButton(true);
            }
        }

    }

    public FloatingActionMenuBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
