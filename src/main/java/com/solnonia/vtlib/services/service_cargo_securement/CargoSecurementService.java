/*
 * Watches a driver's log for cargo securement. A periodic checker asks it to compare driving time
 * since the last cargo-inspected remark against three hours, and distance from a reference point
 * against 240 km. Crossing either limit opens a warning dialog and records when it was shown. The
 * reference point comes from the last cargo-inspected remark at start and from each cargo
 * securement event on the event bus. onStart registers the observer, the checker and the bus
 * subscription, and onStop removes all three.
 */
package com.solnonia.vtlib.services.service_cargo_securement;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import app.geo.GeoLookup;
import app.event.CargoSecurementEventAdded;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.services.PreferenceWatcher;
import com.solnonia.vtlib.services.gps.ReverseGeocoder;
import com.solnonia.vtlib.util.HistoryUtils;
import com.solnonia.vtlib.util.HosAccountProperties;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class CargoSecurementService extends PreferenceWatcher {
    /**
     * Delay before the first checker run and between later runs.
     */
    private final Duration checkFrequency;
    /**
     * Minimum gap between warnings, and the checker skips both checks inside it.
     */
    private final Duration displayInterval;
    private Duration drivingLimit;
    /**
     * Distance in the units returned by distanceKm, at or beyond which a warning is shown.
     */
    private double distanceThreshold;
    /**
     * Reference point for the distance check. It stays null until seeded, so the first distance
     * check only stores a point.
     */
    private Coordinate lastLocation;
    /**
     * Gate the checker tests first. It is set here and later overwritten by the observer.
     */
    private boolean isCanada;
    private final HosAccountProperties accountPropertyUtil;
    private final ContentResolver contentResolver;
    private final CargoSecurementObserver observer;
    private final CargoSecurementChecker checkTask;

    public CargoSecurementService(
            Context context,
            HosAccountProperties accountPropertyUtil,
            VtDevicePreferences devicePrefs,
            SharedPreferences sharedPrefs,
            IUserSession userSession,
            Handler workerHandler
    ) {
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
        this.accountPropertyUtil = accountPropertyUtil;
        this.checkFrequency = Duration.standardMinutes(1);
        this.displayInterval = Duration.standardMinutes(30);
        this.drivingLimit = Duration.standardHours(3);
        this.distanceThreshold = 240.0;
        this.contentResolver = context.getContentResolver();
        // Here both the account setting and Canada as the country are required, while the observer
        // later sets the flag from the account setting alone.
        this.isCanada = this.accountPropertyUtil.isCargoSecurementWarningEnabled() && this.getPreferenceUtil().getCountry() == Country.Canada;
        // A no-argument Handler binds to the constructing thread's looper, so observer callbacks
        // run there rather than on the worker handler.
        this.observer = new CargoSecurementObserver(this, new Handler());
        this.checkTask = new CargoSecurementChecker(this, workerHandler, devicePrefs);
    }

    /**
     * These static accessors let the checker and observer in this package reach private state and
     * behaviour.
     */
    public static final void runLocationCheck(CargoSecurementService service) {
        service.checkDistanceTravelled();
    }

    public static final HosAccountProperties getAccountPropertyUtil(CargoSecurementService service) {
        return service.accountPropertyUtil;
    }

    public static final Duration getDisplayInterval(CargoSecurementService service) {
        return service.displayInterval;
    }

    public static final Duration getCheckFrequency(CargoSecurementService service) {
        return service.checkFrequency;
    }

    public static final boolean isCanada(CargoSecurementService service) {
        return service.isCanada;
    }

    private final void checkDistanceTravelled() {
        ReverseGeocoder geocoder = VtApplication.Companion.from(this.getContext()).getReverseGeocoder();
        double latitude = geocoder.getLatitude();
        double longitude = geocoder.getLongitude();
        // Values beyond 180 in either direction are not valid coordinates
        if (!(Math.abs(latitude) > (double) 180) && !(Math.abs(longitude) > (double) 180)) {
            Coordinate previous = this.lastLocation;
            // Coordinate holds latitude as x and longitude as y, which is the order passed to
            // distanceKm.
            Coordinate current = new Coordinate(latitude, longitude);
            if (previous == null) {
                // The first valid fix becomes the reference point, and no distance is measured on
                // this run.
                this.lastLocation = current;
            } else {
                double distance = GeoLookup.INSTANCE.distanceKm(previous.x, previous.y, current.x, current.y);
                // Example: a fix 250 away is at or above 240, so a warning shows. The reference
                // point is not moved here.
                if (distance >= this.distanceThreshold) {
                    this.showWarning();
                }
            }
        }
    }

    private final void checkDrivingLimit(DateTime instant) {
        // Driving time is counted from the last "Cargo Inspected" remark. The HOS period start is
        // used only when there is no such remark or it has no time.
        List<IDriverHistory> history = this.getUserSession().getHosAlgorithm().getHistory();
        IDriverHistory currentEvent = HistoryUtils.Companion.findLastCargoInspected(history);
        DateTime periodStart;
        if (currentEvent == null || (periodStart = currentEvent.getEventTime()) == null) {
            // Start of the driver's 24-hour log period that holds instant.
            IHosAlgorithm hosAlg = this.getUserSession().getHosAlgorithm();
            periodStart = hosAlg.getLocalDate(instant).toDateTime(hosAlg.getUserPreferenceUtil().getDayStartTime());
        }

        List<IDriverHistory> drivingEvents = new ArrayList<>();
        for (IDriverHistory drivingEvent : history) {
            // A driving event that began before periodStart is left out entirely, even if it runs
            // past it. Inactive or excluded events are also dropped.
            if ((drivingEvent.getEventTime().compareTo(periodStart) >= 0) &&
                    (drivingEvent.isActive()) &&
                    (drivingEvent.getEventType() == EventType.Driving) &&
                    (!(drivingEvent.isExcluded()))) {
                drivingEvents.add(drivingEvent);
            }
        }

        Duration sum = Duration.ZERO;
        for (IDriverHistory drivingEvent : drivingEvents) {
            // Each duration is asked for relative to instant, the time the checker read.
            sum = sum.plus(drivingEvent.getDuration(instant));
        }

        // Example: 2 h 10 m plus 50 m sums to exactly 3 h, which meets the limit and warns.
        if (sum.compareTo(this.drivingLimit) >= 0) {
            this.showWarning();
        }
    }

    /**
     * Seeds the reference point from the last "Cargo Inspected" remark, so the first check after start can already
     * measure distance.
     */
    private final void loadLastLocation() {
        List<IDriverHistory> history = this.getUserSession().getHosAlgorithm().getHistory();
        IDriverHistory currentEvent = HistoryUtils.Companion.findLastCargoInspected(history);
        // A remark whose coordinates exceed 180 in magnitude leaves the reference point unchanged.
        if (currentEvent != null && Math.abs(currentEvent.getLatitude()) <= (double) 180 && Math.abs(currentEvent.getLongitude()) <= (double) 180) {
            this.lastLocation = new Coordinate(currentEvent.getLatitude(), currentEvent.getLongitude());
        }
    }

    private final void showWarning() {
        Intent warningIntent = new Intent(this.getContext(), CargoSecurementWarningActivityDialog.class);
        // Starting an activity from a context that need not be an activity requires the new-task
        // flag.
        warningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getContext().startActivity(warningIntent);
        VtDevicePreferences preferences = this.getDevicePrefs();
        DateTime now = DateTime.now();
        // The checker reads this timestamp to hold off both checks for the display interval.
        preferences.setLastCargoSecurementDisplayedTimestamp(now);
    }

    @Override
    protected void onStart() {
        // Seeding before the first checker run lets the first distance check measure rather than
        // only store a point.
        this.loadLastLocation();
        this.contentResolver.registerContentObserver(VtContract.AccountPropertyTable.accessor.getUri(), false, this.observer);
        // The first check runs one check frequency after start, and the checker then reschedules
        // itself.
        this.getWorkerHandler().postDelayed(this.checkTask, this.checkFrequency.getMillis());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        this.contentResolver.unregisterContentObserver(this.observer);
        // Removing the callbacks ends the checker's self-rescheduling loop.
        this.getWorkerHandler().removeCallbacks(this.checkTask);
    }

    @Subscribe
    public final void onEvent(CargoSecurementEventAdded event) {
        IDriverHistory driverHistory = event.getDriverHistory();
        if (driverHistory != null && Math.abs(driverHistory.getLatitude()) <= (double) 180
                && Math.abs(driverHistory.getLongitude()) <= (double) 180) {
            this.lastLocation = new Coordinate(driverHistory.getLatitude(), driverHistory.getLongitude());
        }
    }

    public static final void checkDrivingLimitFor(CargoSecurementService service, DateTime instant) {
        service.checkDrivingLimit(instant);
    }

    public static final void setCanada(CargoSecurementService service, boolean isCanada) {
        service.isCanada = isCanada;
    }
}
