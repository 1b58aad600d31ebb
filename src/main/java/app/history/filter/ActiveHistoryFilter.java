/*
 * Kotlin-style one-argument predicate that keeps a driver history entry when isDutyStatus returns
 * true; invoke boxes the result of isActive.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ActiveHistoryFilter extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
    public static final ActiveHistoryFilter INSTANCE = new ActiveHistoryFilter();

    @Override
    public Boolean invoke(IDriverHistory iDriverHistory) {
        return isActive(iDriverHistory);
    }

    public final boolean isActive(IDriverHistory iDriverHistory) {
        return iDriverHistory.isDutyStatus();
    }

    ActiveHistoryFilter() {
        // Arity 1 tells the Kotlin Lambda base how many arguments invoke takes.
        super(1);
    }
}
