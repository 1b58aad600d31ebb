/*
 * Predicate that keeps history entries whose getDuration, measured against the DateTime given at
 * construction, exceeds one minute.
 */
package app.history.filter;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;
import org.joda.time.Duration;

final class LongerThanMinuteFilter extends Lambda<Boolean> implements Function1<IDriverHistory, Boolean> {
    final DateTime time;

    @Override
    public Boolean invoke(IDriverHistory iDriverHistory) {
        return isLongerThanMinute(iDriverHistory);
    }

    public final boolean isLongerThanMinute(IDriverHistory iDriverHistory) {
        // The test is strictly greater, so a duration of exactly 60 seconds returns false.
        return iDriverHistory.getDuration(this.time).compareTo(Duration.standardMinutes(1)) > 0;
    }

    LongerThanMinuteFilter(DateTime dateTime) {
        super(1);
        this.time = dateTime;
    }
}
