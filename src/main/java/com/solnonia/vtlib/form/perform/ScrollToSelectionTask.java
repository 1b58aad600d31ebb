/*
 * Runnable that scrolls the fragment's expandable list to selectedPosition, reading it when it
 * runs rather than when it is posted.
 */
package com.solnonia.vtlib.form.perform;

final class ScrollToSelectionTask implements java.lang.Runnable {
    final DvirAreaFragment fragment;

    ScrollToSelectionTask(DvirAreaFragment dvirAreaFragment) {
        super();
        fragment = dvirAreaFragment;
    }

    @Override
    public final void run() {
        DvirAreaFragment.getExpandableAreaListView(fragment).setSelection(DvirAreaFragment.getSelectedPosition(fragment));
    }
}
