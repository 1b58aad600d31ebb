/*
 * Singleton predicate over driver dailies. It returns true when DriverDailyUtil reports that the
 * daily has no unidentified diagnostic events.
 */
package app.hos.refresh;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.util.DriverDailyUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UnsyncedDailyFilter 
        extends Lambda
        implements Function1 {

    public static final UnsyncedDailyFilter INSTANCE;

    @Override
    public Object invoke(Object daily) {
        // The untyped invoke casts its argument, so a non-IDriverDaily throws ClassCastException,
        // and the boolean result comes back boxed.
        return isUnsynced((IDriverDaily) daily);
    }

    public final boolean isUnsynced(IDriverDaily daily){
        // Negated, so a daily that has unidentified diagnostic events is rejected.
        return !DriverDailyUtil.Companion.hasUnidentifiedDiagEvents(daily);
    }

    UnsyncedDailyFilter() {
        super(1);
    }

    static {
        UnsyncedDailyFilter localRefreshTimerReceiver = new UnsyncedDailyFilter();
        INSTANCE = localRefreshTimerReceiver;
    }
}
