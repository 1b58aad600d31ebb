/*
 * Singleton function that maps a driver daily to its LocalDate. It can be passed anywhere a
 * one-argument function from IDriverDaily to LocalDate is expected.
 */
package app.hos.refresh;

import com.solnonia.hos.model.IDriverDaily;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.LocalDate;

final class DailyDateMapper 
        extends Lambda<LocalDate>
        implements Function1<IDriverDaily, LocalDate> {
    public static final DailyDateMapper INSTANCE;

    @Override
    public final LocalDate invoke(IDriverDaily it){
        return it.getLocalDate();
    }

    DailyDateMapper() {
        // Arity 1 matches the single IDriverDaily argument that invoke takes.
        super(1);
    }

    static {
        DailyDateMapper localRefreshTimerReceiver = new DailyDateMapper();
        INSTANCE = localRefreshTimerReceiver;
    }
}
