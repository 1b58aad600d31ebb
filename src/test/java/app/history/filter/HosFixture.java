package app.history.filter;

import app.hos.calc.HosAlgorithmFactory;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.model.IDriverDailyCache;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.model.impl.DriverHistory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * A driver's history as the HOS factory hands it to a calculator: an off-duty record at the epoch first, then the
 * records in time order, annotated by HosAlgorithmFactory; one daily log per date with the chosen cycle, cargo and
 * exceptions (HosExceptionChecks reads the account properties of the running app, so tests run in Robolectric). Days are days of March 2020 (UTC, log days from midnight).
 */
public final class HosFixture {
    final List<IDriverHistory> history = new ArrayList<>();
    private final Map<LocalDate, IDriverDaily> dailies = new HashMap<>();
    private final Cycle cycle;
    private final Cargo cargo;
    private final EnumSet<HosException> exceptions;
    /** The user's "use cycle reset" (34/36/72-hour restart) preference. */
    public boolean cycleResetEnabled;

    public HosFixture(Cycle cycle, HosException... exceptions) {
        this(cycle, Cargo.PROPERTY, exceptions);
    }

    public HosFixture(Cycle cycle, Cargo cargo, HosException... exceptions) {
        this.cycle = cycle;
        this.cargo = cargo;
        this.exceptions = EnumSet.noneOf(HosException.class);
        for (HosException e : exceptions) {
            this.exceptions.add(e);
        }
        DriverHistory first = new DriverHistory();
        first.setEventType(EventType.OffDuty);
        first.setEventTime(new DateTime(0L));
        history.add(first);
    }

    public static DateTime at(int day, int hour, int minute) {
        return new DateTime(2020, 3, day, hour, minute, DateTimeZone.UTC);
    }

    public static Duration hm(int hours, int minutes) {
        return Duration.standardHours(hours).plus(Duration.standardMinutes(minutes));
    }

    public HosFixture add(EventType type, int day, int hour, int minute) {
        DriverHistory h = new DriverHistory();
        h.setEventType(type);
        h.setEventTime(at(day, hour, minute));
        history.add(h);
        return this;
    }

    /** Works a day: on duty, then driving, then off duty, at the given hours of that day. */
    public HosFixture shift(int day, int onDutyHour, int drivingHour, int offDutyHour) {
        return add(EventType.OnDuty, day, onDutyHour, 0).add(EventType.Driving, day, drivingHour, 0)
                .add(EventType.OffDuty, day, offDutyHour, 0);
    }

    public IDriverHistory last() {
        return history.get(history.size() - 1);
    }

    public IDriverDaily daily(int day) {
        return cache().getByDate(new LocalDate(2020, 3, day));
    }

    public UsaHosCalculator usa() {
        HosAlgorithmFactory.Companion.annotateHistory(history);
        UsaHosCalculator calc = new UsaHosCalculator(prefs(), cache(), history);
        calc.recalculateFrom(new DateTime(0L));
        return calc;
    }

    public CanadaHosCalculator canada() {
        HosAlgorithmFactory.Companion.annotateHistory(history);
        CanadaHosCalculator calc = new CanadaHosCalculator(prefs(), cache(), history);
        calc.recalculateFrom(new DateTime(0L));
        return calc;
    }

    private IUserPreferenceUtil prefs() {
        return (IUserPreferenceUtil) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IUserPreferenceUtil.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getBreakDuration":
                            return Duration.standardMinutes(30);
                        case "isTerminalEnabled":
                            return cycleResetEnabled;
                        default:
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    private IDriverDailyCache cache() {
        return new IDriverDailyCache() {
            @Override
            public IDriverDaily getByDate(LocalDate date) {
                return dailies.computeIfAbsent(date, d -> {
                    DriverDaily daily = new DriverDaily();
                    daily.setLogDate(d);
                    daily.setOriginCycle(cycle);
                    daily.setCargo(cargo);
                    daily.setExceptions(EnumSet.copyOf(exceptions));
                    return daily;
                });
            }

            @Override
            public Collection<IDriverDaily> values() {
                return dailies.values();
            }

            @Override
            public Collection<IDriverDaily> getAll() {
                return dailies.values();
            }

            @Override
            public void removeAll(List<? extends IDriverDaily> list) {
            }

            @Override
            public void saveAll(List<? extends IDriverDaily> list) {
            }
        };
    }

    /**
     * Each Robolectric test starts the app anew in this JVM, where Android would start a new process: the app
     * installs LeakCanary and initialises WorkManager once per process, so their process-wide state goes with it.
     */
    public static void endProcess() {
        com.squareup.leakcanary.internal.LeakCanaryInternals.installedRefWatcher = null;
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
    }
}
