/*
 * Records a DiagMissing diagnostic when a driver history record lacks required fields. The
 * constructor builds a list of field checks for one record: date-time and user name always,
 * location only when at least a minute has passed since the last data recording diagnostic, and
 * engine hours, odometer and VIN only when the device preferences list them as required vehicle
 * bus fields. checkCondition runs every check and collects the names of the failing ones. The base
 * class's checkAndRecord then uses getDetail to join those names into the event detail.
 */
package com.solnonia.vtlib.compliance_tests;

import android.text.TextUtils;

import app.bluetooth.VehicleDataField;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public final class MissingDataCheck extends ComplianceTest {

    private final ArrayList<MissingFieldCheck> checks;
    private final ArrayList<String> missingFields;

    public MissingDataCheck(IDriverHistory history, IUserSession userSession, EldMalfunctionDao eldMalfunctionDbHelper, VtDevicePreferences devicePrefs) {
            super(userSession, EventType.DiagMissing, eldMalfunctionDbHelper, devicePrefs);
            this.checks = new ArrayList<>();
            this.missingFields = new ArrayList<>();
            this.checks.add(new MissingDateTimeCheck(history));
            this.checks.add(new MissingUserNameCheck(history));
            // Throttles the location check: with the last diagnostic at 10:00:00, a check built at
            // 10:00:40 skips location and one built at 10:01:05 includes it. MissingLocationCheck
            // moves that timestamp forward when it finds a missing location.
            DateTime nextLocationCheckTime = userSession.getLastDataRecordingDiagnostic().plusMinutes(1);
            if (nextLocationCheckTime.isBeforeNow()) {
                // The value of getLastSyncTime is fixed here as the key the location check later
                // uses for its positioning-malfunction lookup.
                this.checks.add(new MissingLocationCheck(history, this.getLastSyncTime(), eldMalfunctionDbHelper, userSession));
            }

            // Only fields listed as required vehicle bus vars get a check, so a device that does
            // not list the VIN never has a missing VIN flagged.
            Set<VehicleDataField> requiredVars = devicePrefs.getVbusRequiredVars();
            if (VehicleDataField.Companion.hasEngineHours(requiredVars)) {
                this.checks.add(new MissingEngineHoursCheck(history));
            }

            if (VehicleDataField.Companion.hasOdometer(requiredVars)) {
                this.checks.add(new MissingOdometerCheck(history));
            }

            if (VehicleDataField.Companion.hasVin(requiredVars)) {
                this.checks.add(new MissingVinCheck(history));
            }
        }

    @Override
    protected boolean checkCondition(VbusData vbusData) {
        boolean anyMissing = false;
        // The loop does not stop at the first failure, so every missing field is named in the
        // detail and the location check still runs after an earlier failure.
        Iterator<MissingFieldCheck> iterator = this.checks.iterator();

        while(iterator.hasNext()) {
            MissingFieldCheck check = iterator.next();
            if (check.isMissing()) {
                anyMissing = true;
                this.missingFields.add(check.getName());
            }
        }

        return anyMissing;
    }

    @Override
    protected String getDetail() {
        // Names appear in list order (DateTime, UserName, Location, EngineHours, Odometer, Vin); a
        // record with no user name and a zero odometer gives "Missing: UserName, Odometer".
        return "Missing: " + TextUtils.join(", ", this.missingFields);
    }

    @Override
    protected boolean isApplicable() {
        // Besides the base conditions, the check needs the ELD powered on, the lock screen hidden,
        // and no stored MalRecord malfunction for the current key. The database lookup comes last,
        // so it runs only when the cheaper conditions pass.
        return super.isApplicable() && this.isEldReady() && !this.getUserPreferenceUtil().isLockScreenVisible() && !this.getEldMalfunctionDbHelper().hasEventOfType(this.getLastSyncTime(), EventType.MalRecord);
    }

    /**
     * One field rule per instance: getName gives the label used in the detail, and isMissing
     * decides whether the field is absent on the record given at construction.
     */
    private abstract static class MissingFieldCheck {
        public MissingFieldCheck() {
        }

        public abstract String getName();

        public abstract boolean isMissing();
    }

    private static final class MissingUserNameCheck extends MissingFieldCheck {
        private final IDriverHistory history;

        public MissingUserNameCheck(IDriverHistory history) {
            super();
            this.history = history;
        }

        @Override
        public boolean isMissing() {
            // TextUtils.isEmpty is true for both null and an empty string.
            return TextUtils.isEmpty(this.history.getUsername());
        }

        @Override
        public String getName() {
            return "UserName";
        }
    }

    private static final class MissingDateTimeCheck extends MissingFieldCheck {
        private final IDriverHistory history;

        public MissingDateTimeCheck(IDriverHistory history) {
            super();
            this.history = history;
        }

        @Override
        public boolean isMissing() {
            // A time at the epoch, zero milliseconds, is treated the same as no time.
            return this.history.getEventTime() == null || this.history.getEventTime().getMillis() == 0L;
        }

        @Override
        public String getName() {
            return "DateTime";
        }
    }

    private static final class MissingVinCheck extends MissingFieldCheck {
        private final IDriverHistory history;

        public MissingVinCheck(IDriverHistory history) {
            super();
            this.history = history;
        }

        @Override
        public boolean isMissing() {
            return TextUtils.isEmpty(this.history.getVin());
        }

        @Override
        public String getName() {
            return "Vin";
        }
    }

    private static final class MissingOdometerCheck extends MissingFieldCheck {
        private final IDriverHistory history;

        public MissingOdometerCheck(IDriverHistory history) {
            super();
            this.history = history;
        }

        // Records entered or edited by the driver are not expected to carry an odometer value.
        @Override
        public boolean isMissing() {
            // Only an exact 0.0 km reading counts as missing; any non-zero value passes.
            return this.history.getRecordOrigin() != RecordOrigin.Driver
                    && this.history.getRecordOrigin() != RecordOrigin.EditRequest
                    && this.history.getOdometerKm() == 0.0D;
        }

        @Override
        public String getName() {
            return "Odometer";
        }
    }

    private static final class MissingEngineHoursCheck extends MissingFieldCheck {
        private final IDriverHistory history;

        public MissingEngineHoursCheck(IDriverHistory history) {
            super();
            this.history = history;
        }

        // Records entered or edited by the driver are not expected to carry engine hours.
        @Override
        public boolean isMissing() {
            // A null duration and a zero duration both count as missing.
            return this.history.getRecordOrigin() != RecordOrigin.Driver
                    && this.history.getRecordOrigin() != RecordOrigin.EditRequest
                    && (this.history.getEngineHours() == null
                    || this.history.getEngineHours().isEqual(Duration.ZERO));
        }

        @Override
        public String getName() {
            return "EngineHours";
        }
    }

    private static final class MissingLocationCheck extends MissingFieldCheck {
        private final IDriverHistory history;
        private final Long lastDataRecordTime;
        private final EldMalfunctionDao dbHelper;
        private final IUserSession userSession;

        public MissingLocationCheck(IDriverHistory history, Long lastDataRecordTime, EldMalfunctionDao eldMalfunctionDbHelper, IUserSession userSession) {
            super();
            this.history = history;
            this.lastDataRecordTime = lastDataRecordTime;
            this.dbHelper = eldMalfunctionDbHelper;
            this.userSession = userSession;
        }

        // A missing location only counts when there is no positioning malfunction already recorded.
        @Override
        public boolean isMissing() {
            boolean missing;
            // Both conditions must hold, so an empty location is ignored once a MalPos event is
            // stored for the same key.
            if (!this.dbHelper.hasEventOfType(this.lastDataRecordTime, EventType.MalPos) && TextUtils.isEmpty(this.history.getLocation())) {
                missing = true;
            } else {
                missing = false;
            }

            if (missing) {
                // Stamping the time here makes the constructor leave out the location check for
                // about the next minute.
                this.userSession.setLastDataRecordingDiagnostic(DateTime.now());
            }

            return missing;
        }

        @Override
        public String getName() {
            return "Location";
        }
    }
}
