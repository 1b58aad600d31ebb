/*
 * Predicate with the same test as ActiveNonExemptFilter: it is true for a duty status history
 * entry that is neither exempt nor excluded, and invoke wraps isActiveNonExempt as a Boolean.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ActiveNonExemptFilter2 extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
    public static final ActiveNonExemptFilter2 INSTANCE = new ActiveNonExemptFilter2();

    @Override
    public Boolean invoke(IDriverHistory iDriverHistory) {
        return isActiveNonExempt(iDriverHistory);
    }

    public final boolean isActiveNonExempt(IDriverHistory iDriverHistory) {
        // For a duty status entry that is flagged exempt, the chain stops before isExcluded is
        // called.
        return iDriverHistory.isDutyStatus() &&
                !iDriverHistory.isExempt() && !iDriverHistory.isExcluded();
    }

    ActiveNonExemptFilter2() {
        super(1);
    }
}
