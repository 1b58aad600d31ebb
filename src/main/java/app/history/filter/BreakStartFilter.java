package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Keeps the active records when HosAlgorithm walks back to the start of a break.
 */
final class BreakStartFilter extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
    public static final BreakStartFilter INSTANCE = new BreakStartFilter();

    @Override
    public Boolean invoke(IDriverHistory iDriverHistory) {
        return iDriverHistory.isActive();
    }

    BreakStartFilter() {
        super(1);
    }
}
