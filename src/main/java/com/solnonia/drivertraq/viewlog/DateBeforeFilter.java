/*
 * Predicate over history records that keeps only those starting at or before the fragment's right
 * handle time.
 */
package com.solnonia.drivertraq.viewlog;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DateBeforeFilter extends Lambda implements Function1 {
    final EditHistoryClickListener holder;

    DateBeforeFilter(EditHistoryClickListener editHistoryClickListener) {
        super(1);
        this.holder = editHistoryClickListener;
    }

    @Override
    public Object invoke(Object o) {
        return isOnOrBeforeDate((IDriverHistory) o);
    }

    public final boolean isOnOrBeforeDate(IDriverHistory iDriverHistory) {
        // The handle time is read on each call, so the filter follows the handle's current
        // position; a start equal to it passes, since compareTo gives 0.
        return iDriverHistory.getStartTime().compareTo(ViewLogFragment.getRightHandleTime(this.holder.fragment)) <= 0;
    }
}
