/*
 * Predicate, shared through INSTANCE, that keeps a history entry whose event type is a generic
 * off-duty type or that is flagged exempt or excluded.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NonDrivingFilter extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
    public static final NonDrivingFilter INSTANCE = new NonDrivingFilter();

    @Override
    public Boolean invoke(IDriverHistory iDriverHistory) {
        return isNonDriving(iDriverHistory);
    }

    public final boolean isNonDriving(IDriverHistory iDriverHistory) {
        // Any one of the three checks is enough. The || chain stops at the first true check, so
        // the flags of a generic off-duty entry are never read.
        return iDriverHistory.getEventType().isGenericOffDutyType()
                || iDriverHistory.isExempt()
                || iDriverHistory.isExcluded();
    }

    NonDrivingFilter() {
        super(1);
    }
}
