/*
 * Contract for the hours-of-service engine over one driver's records. It gives the history records
 * (first, last, by id, by UUID, all) and the daily records by instant or by local date. It also
 * gives TriSpan lookups for the current, next and previous span and for each duty status around an
 * instant. recalculateFrom takes the instant from which to recompute, and the rest report current
 * time, country, violation state, day index and the preference util.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.vtlib.model.impl.TriSpan;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public interface IHosAlgorithm {

    boolean isInViolation();

    DateTime getCurrentTime();

    Country getCountry();

    IDriverHistory getFirstHistory();

    IDriverHistory getLastHistory();

    IDriverHistory getHistoryById(long id);

    List<IDriverHistory> getHistoryByUuid(UUID uuid);

    List<IDriverHistory> getHistory();

    default List<IDriverHistory> getDriverHistories() { return getHistory(); }

    IDriverDaily getDailyAt(DateTime date);

    IDriverDaily getDaily(LocalDate localDate);

    LocalDate getLocalDate(DateTime date);

    void recalculateFrom(DateTime date);

    IUserPreferenceUtil getUserPreferenceUtil();

    DateTime getNextChangeTime(DateTime date);

    int getMinutesAt(DateTime date);

    TriSpan getCurrentSpan(DateTime date);

    TriSpan getNextSpan(DateTime date);

    TriSpan getPreviousSpan(DateTime date);

    TriSpan getOnDutySpan(DateTime date, IDriverDaily driverDaily);

    TriSpan getDrivingSpan(DateTime date, IDriverDaily driverDaily);

    TriSpan getPersonalUseSpan(DateTime date, IDriverDaily driverDaily);

    TriSpan getOffDutySpan(DateTime date, IDriverDaily driverDaily);

    TriSpan getSleeperSpan(DateTime date, IDriverDaily driverDaily);

    int getDayIndex(DateTime date);
}
