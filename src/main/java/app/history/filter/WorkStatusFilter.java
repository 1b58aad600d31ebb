/*
 * Predicate, shared through INSTANCE, that keeps a history entry when isDutyStatus is true; its
 * test is the same as ActiveHistoryFilter's.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class WorkStatusFilter extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
    public static final WorkStatusFilter INSTANCE = new WorkStatusFilter();

    @Override
    public Boolean invoke(IDriverHistory iDriverHistory) {
        return isActive(iDriverHistory);
    }

    public final boolean isActive(IDriverHistory iDriverHistory) {
        return iDriverHistory.isDutyStatus();
    }

    WorkStatusFilter() {
        // Arity 1 for the Kotlin Lambda base.
        super(1);
    }
}
