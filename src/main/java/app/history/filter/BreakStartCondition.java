package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * True while the walk back is still inside the break: an off-duty, personal-use or yard-move
 * record whose note names a break, as the latest record is tested in getOffDutyBreakSpan.
 */
final class BreakStartCondition extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
    public static final BreakStartCondition INSTANCE = new BreakStartCondition();

    @Override
    public Boolean invoke(IDriverHistory h) {
        return (h.getEventType().isGenericOffDutyType() || h.isPersonalUse() || h.isYardMove())
                && h.getNote() != null && h.getNote().contains("Break");
    }

    BreakStartCondition() {
        super(1);
    }
}
