/*
 * Derives odometer and engine-hour figures for one driver day from its history records.
 * buildVehicleRanges walks the records in order and splits them into per-vehicle start and end
 * odometer ranges, flagging slip seating when the previous record's vehicle was deactivated that
 * day. formatVehicleRanges and sumDistance then turn that list into text and a total.
 * calculateDistance instead sums calculateSegmentDistance over the day's driving records, and uses
 * findNextOdometer when a segment's own reading can't be used. Odometers stay in kilometres until
 * distances are produced, when each reading is converted and rounded, and 0 means no reading.
 */
package com.solnonia.vtlib.util;

import androidx.annotation.NonNull;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.OdometerUnits;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * Has no fields, so a single object, held in the static instance field, is shared.
 */
public final class OdometerCalculator {

    /**
     * Private, so the static instance is the only object.
     */
    private OdometerCalculator() {

    }

    //region Static Nested Classes

    /**
     * The odometer span of one vehicle within a day.
     *
     * @property vehicleAssetId    The asset id of the vehicle
     * @property startOdometerKm   The first odometer value in KM of this vehicle distance span
     * @property endOdometerKm     The last odometer value in KM of this vehicle distance span. In case of slip seating, this is up to the slip date/time
     * @property isSlipSeating     True when slip seating.
     * @property slipSeatingStartOdometerKm In slip seating this is the odometer value in KM where slip seating starts
     * @property slipSeatingEndOdometerKm In slip seating this is the last odometer value in KM
     */
    public static final class VehicleWithStartEndOdometer {

        /**
         * Zero doubles as the not-set marker: buildVehicleRanges opens a range at the first record
         * while startOdometerKm is 0.0, and drops a range that is still at 0.0 at the end.
         */
        private long vehicleAssetId = 0L;
        private double startOdometerKm = 0.0;
        private double endOdometerKm = 0.0;

        /**
         * When true, endOdometerKm stops moving and later readings go to slipSeatingEndOdometerKm;
         * sumDistance then adds both spans.
         */
        private boolean isSlipSeating = false;
        private double slipSeatingStartOdometerKm = 0.0;
        private double slipSeatingEndOdometerKm = 0.0;

        public VehicleWithStartEndOdometer(long vehicleAssetId, double startOdometerKm, double endOdometerKm, boolean isSlipSeating, double slipSeatingStartOdometerKm, double slipSeatingEndOdometerKm) {
            this.vehicleAssetId = vehicleAssetId;
            this.startOdometerKm = startOdometerKm;
            this.endOdometerKm = endOdometerKm;
            this.isSlipSeating = isSlipSeating;
            this.slipSeatingStartOdometerKm = slipSeatingStartOdometerKm;
            this.slipSeatingEndOdometerKm = slipSeatingEndOdometerKm;
        }

        public final long getVehicleAssetIdValue() {
            return vehicleAssetId;
        }

        public final double getStartOdometerKm() {
            return startOdometerKm;
        }

        public final double getEndOdometerKmValue() {
            return endOdometerKm;
        }

        public final boolean isSlipSeatingFlagValue() {
            return isSlipSeating;
        }

        public final boolean isSlipSeatingFlag() {
            return isSlipSeating;
        }

        // The range formatter's names: the vehicle's own range first, then the slip seating one.
        public final double getOfflineStartOdometer() {
            return startOdometerKm;
        }

        public final double getOfflineEndOdometer() {
            return endOdometerKm;
        }

        /**
         * Returns the slip seating flag, so true means the slip seating range from
         * getStartOdometer and getEndOdometer holds values.
         */
        public final boolean hasStartEndOdometer() {
            return isSlipSeating;
        }

        public final double getStartOdometer() {
            return slipSeatingStartOdometerKm;
        }

        public final double getEndOdometer() {
            return slipSeatingEndOdometerKm;
        }

        public final double getSlipSeatingStartOdometerKm() {
            return slipSeatingStartOdometerKm;
        }

        public final double getSlipSeatingEndOdometerKmValue() {
            return slipSeatingEndOdometerKm;
        }

        /**
         * Positional accessors for the third, fourth and sixth constructor parameters: end
         * odometer, slip flag and slip seating end odometer.
         */
        public final double component3() {
            return endOdometerKm;
        }

        public final boolean component4() {
            return isSlipSeating;
        }

        public final double component6() {
            return slipSeatingEndOdometerKm;
        }

        /**
         * The setters let buildVehicleRanges fill a range in place as records arrive. equals and
         * hashCode read the live fields, so a range changed while in a hashed collection can no
         * longer be found there.
         */
        public final void setVehicleAssetId(long vehicleAssetId) {
            this.vehicleAssetId = vehicleAssetId;
        }

        public final void setEndOdometerKm(double endOdometerKm) {
            this.endOdometerKm = endOdometerKm;
        }

        public final void setSlipSeatingEndOdometerKm(double slipSeatingEndOdometerKm) {
            this.slipSeatingEndOdometerKm = slipSeatingEndOdometerKm;
        }

        public final void setSlipSeatingStartOdometerKm(double slipSeatingStartOdometerKm) {
            this.slipSeatingStartOdometerKm = slipSeatingStartOdometerKm;
        }

        public final void setSlipSeating(boolean slipSeating) {
            isSlipSeating = slipSeating;
        }

        public final void setStartOdometerKm(double startOdometerKm) {
            this.startOdometerKm = startOdometerKm;
        }

        /**
         * All-zero range, the empty state that buildVehicleRanges starts from.
         */
        public VehicleWithStartEndOdometer() {
            this(0L, 0.0, 0.0, false, 0.0, 0.0);
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof VehicleWithStartEndOdometer)) {
                return false;
            }
            VehicleWithStartEndOdometer vehicle = (VehicleWithStartEndOdometer) other;
            // Double.compare treats NaN as equal to itself and treats 0.0 and -0.0 as different,
            // which matches the bit-based hashCode below.
            return vehicleAssetId == vehicle.vehicleAssetId
                    && Double.compare(startOdometerKm, vehicle.startOdometerKm) == 0
                    && Double.compare(endOdometerKm, vehicle.endOdometerKm) == 0
                    && isSlipSeating == vehicle.isSlipSeating
                    && Double.compare(slipSeatingStartOdometerKm, vehicle.slipSeatingStartOdometerKm) == 0
                    && Double.compare(slipSeatingEndOdometerKm, vehicle.slipSeatingEndOdometerKm) == 0;
        }

        @Override
        public int hashCode() {
            long startBits = Double.doubleToLongBits(startOdometerKm);
            long endBits = Double.doubleToLongBits(endOdometerKm);
            long slipStartBits = Double.doubleToLongBits(slipSeatingStartOdometerKm);
            long slipEndBits = Double.doubleToLongBits(slipSeatingEndOdometerKm);
            // Folds each 64-bit value to 32 bits by xoring its two halves, then combines the
            // fields with multiplier 31, so equal ranges hash alike.
            int result = (int) (vehicleAssetId ^ (vehicleAssetId >>> 32));
            result = result * 31 + (int) (startBits ^ (startBits >>> 32));
            result = result * 31 + (int) (endBits ^ (endBits >>> 32));
            result = result * 31 + (isSlipSeating ? 1 : 0);
            result = result * 31 + (int) (slipStartBits ^ (slipStartBits >>> 32));
            result = result * 31 + (int) (slipEndBits ^ (slipEndBits >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "VehicleWithStartEndOdometer(vehicleAssetId=" + vehicleAssetId + ", startOdometerKm=" + startOdometerKm
                    + ", endOdometerKm=" + endOdometerKm + ", isSlipSeating=" + isSlipSeating
                    + ", slipSeatingStartOdometerKm=" + slipSeatingStartOdometerKm
                    + ", slipSeatingEndOdometerKm=" + slipSeatingEndOdometerKm + ")";
        }
    }
    //endregion

    public final static OdometerCalculator instance = new OdometerCalculator();

    /**
     * Case-sensitive prefix match, applied only to the note of a Remark event.
     */
    private boolean isVehicleSwitchRemark(@NonNull IDriverHistory dh) {
        return dh.getEventType() == EventType.Remark &&
                StringsKt.startsWith(dh.getNote(), "Switched vehicle ", false);
    }

    /**
     * Arranges a list of vehicles with their odometer of the start & end of a trip.
     * @param daily The daily object that will be used to identify time ranges between start & end time.
     * @param historyList The details of events within the range of daily.
     * @param regulationMode Decides whether intermediate ELD records count as driving records.
     * @return The vehicles of the day with their start and end odometers.
     */
    public final List<VehicleWithStartEndOdometer> buildVehicleRanges(@NonNull IDriverDaily daily, @NonNull List<? extends IDriverHistory> historyList, @NonNull RegulationMode regulationMode) {
        // Filled in event order; the last open range is appended after the loop.
        ArrayList<VehicleWithStartEndOdometer> vehicleWithStartEndOdometer = new ArrayList<>();

        DateTime startTime = daily.getStartOfDay();
        DateTime endTime = daily.getEndOfDay();
        // Joda intervals include the start and exclude the end, so a record exactly at end of day
        // falls outside inTime.
        Interval inTime = new Interval(startTime, endTime);

        // The hour after the day, in which closing records may still set the final end odometer.
        Interval inTimeAndHour = new Interval(endTime, endTime.plusHours(1));
        // The last record that updated a range; vehicle switch remarks never become it.
        IDriverHistory prevDriverHistory = null;
        boolean isVehicleSwitched = false;
        // Set after a record whose vehicle was deactivated during the day, and consumed by the
        // next accepted record.
        boolean isPreviousHistoryVehicleIsInactive = false;

        VehicleWithStartEndOdometer vehicleRange = new VehicleWithStartEndOdometer();
        for (IDriverHistory driverHistory : historyList) {

            // Skip dead history records
            if (driverHistory.getRecordStatus() != RecordStatus.Active) {
                continue;
            }

            ////////////////////////////////////////////////////////////////////
            ///
            // Start of day odometer records and intermediate records close the day
            boolean isClosingOdometerRecord = isStartOfDayOdometer(driverHistory)
                    || (regulationMode == RegulationMode.ELD && driverHistory.getEventType() == EventType.Inter);

            // Stop at records after today, but allow overlaps with the next day up to an hour
            // for the records that close the day
            if (driverHistory.getEventTime().compareTo(inTimeAndHour.getEnd()) > 0
                    || (inTimeAndHour.contains(driverHistory.getEventTime()) && isClosingOdometerRecord)) {

                // Only closing records with a reading end the current range. This also runs for a
                // closing record past the extra hour, and the loop then stops whatever the
                // record's type. Example: with the day ending at midnight, an ELD intermediate at
                // 00:30 reading 512 km sets the end, or the slip end, to 512.
                if (driverHistory.getOdometerKm() != 0.0 && isClosingOdometerRecord) {
                    if (vehicleRange.isSlipSeatingFlagValue()) {
                        vehicleRange.setSlipSeatingEndOdometerKm(driverHistory.getOdometerKm());
                    } else {
                        vehicleRange.setEndOdometerKm(driverHistory.getOdometerKm());
                    }
                }

                // Out of time range, get out of here.
                break;
            }
            ////////////////////////////////////////////////////////////////////////////////
            ///
            if (!isDrivingRecord(driverHistory, regulationMode)) {
                // Drops inactive records, readings of 0 and unrelated event types; switch remarks
                // pass even without a reading.
                continue;
            }

            // Driving records before start of day, or in the extra hour without closing the day,
            // are ignored.
            if (!inTime.contains(driverHistory.getEventTime())) {
                continue;
            }

            ////////////////////////////////////////////////////////////////////
            ///
            ///     Processing Vehicle Switch events
            // A switch to the current vehicle is processed like any other record
            if (isVehicleSwitchRemark(driverHistory)
                    && (prevDriverHistory == null || prevDriverHistory.getVehicleAssetId() != driverHistory.getVehicleAssetId())) {
                // The record that follows the switch carries the next vehicle's id and odometer
                isVehicleSwitched = true;
                // The remark itself adds nothing to any range and does not become
                // prevDriverHistory.
                continue;
            }
            ///
            ///     END --- Processing Vehicle Switch events
            ///
            ///
            if (vehicleRange.getStartOdometerKm() == 0.0) {
                // The first accepted record opens the range, including when it follows a switch
                // remark as the very first record.
                vehicleRange.setVehicleAssetId(driverHistory.getVehicleAssetId());
                vehicleRange.setStartOdometerKm(driverHistory.getOdometerKm());
            }

            // Here we want to use the odometer value right after the Switched vehicle remark.
            if (isVehicleSwitched && prevDriverHistory != null) {
                // Closes the previous vehicle's range and opens a new one at the reading after the
                // remark. Example: vehicle 1 at 100 and 150 km, a switch remark, then vehicle 2 at
                // 500 and 530 km gives ranges 100–150 and 500–530.
                vehicleWithStartEndOdometer.add(vehicleRange);
                vehicleRange = new VehicleWithStartEndOdometer();
                vehicleRange.setVehicleAssetId(driverHistory.getVehicleAssetId());
                vehicleRange.setStartOdometerKm(driverHistory.getOdometerKm());
            }
            ///////////
            /// Slip seating check
            ///
            if (isPreviousHistoryVehicleIsInactive) {
                // The slip seating span starts at this record's reading; the normal end stays
                // where the last earlier record left it.
                vehicleRange.setSlipSeating(true);
                vehicleRange.setSlipSeatingStartOdometerKm(driverHistory.getOdometerKm());
                isPreviousHistoryVehicleIsInactive = false;
            }
            // Every accepted record moves the end forward, so each range ends at its last record's
            // reading.
            if (vehicleRange.isSlipSeatingFlagValue()) {
                vehicleRange.setSlipSeatingEndOdometerKm(driverHistory.getOdometerKm());
            } else {
                vehicleRange.setEndOdometerKm(driverHistory.getOdometerKm());
            }

            isVehicleSwitched = false;
            prevDriverHistory = driverHistory;

            // The next record starts slip seating
            IAsset vehicle = VtApplication.Companion.getInstance().getAppComponent().getAssetProvider().findById(driverHistory.getVehicleAssetId());
            // The asset is looked up for each accepted record through the application's asset
            // provider; a missing asset, or one deactivated outside the day, leaves the flag
            // unset.
            if (vehicle != null && vehicle.getDeactivatedAt() != null && inTime.contains(vehicle.getDeactivatedAt())) {
                isPreviousHistoryVehicleIsInactive = true;
            }
            ///
            /// END --- Slip seating check
            //////////
        }
        if (vehicleRange.getStartOdometerKm() != 0.0) { // Don't add empty vehicle range
            vehicleWithStartEndOdometer.add(vehicleRange);
        }
        // Empty when no accepted record fell inside the day.
        return vehicleWithStartEndOdometer;
    }

    /**
     * Sums the rounded distance of each driving segment of the day in odometerUnit; a segment
     * without a usable start or end adds 0.
     */
    public final long calculateDistance(
            @NonNull IDriverDaily daily,
            @NonNull List<? extends IDriverHistory> dailyHistoryList,
            @NonNull OdometerUnits odometerUnit
    ) {
        DateTime startOfDay = daily.getStartOfDay();
        DateTime endOfDay = daily.getEndOfDay();

        // Narrows dailyHistoryList to the records HistoryUtils places between start and end of
        // day. The full list is still passed to each segment, so readings after the day can be
        // found.
        Iterable<? extends IDriverHistory> drivingRecords = HistoryUtils.Companion.getHistoriesBetween$default(
                HistoryUtils.Companion,
                dailyHistoryList,
                startOfDay,
                endOfDay,
                false,
                false,
                24,
                null
        );

        List<IDriverHistory> dailyDrivingHistory = new ArrayList<>();
        for (IDriverHistory dh : drivingRecords) {
            // Driving events are kept whatever their record status; ELD intermediate events are
            // kept only when active.
            if (dh.getEventType() == EventType.Driving || (dh.getRegulationMode() == RegulationMode.ELD
                    && dh.getEventType() == EventType.Inter && dh.getRecordStatus() == RecordStatus.Active)) {
                dailyDrivingHistory.add(dh);
            }
        }

        long distance = 0L;

        for (IDriverHistory dh : dailyDrivingHistory) {
            // Each segment is rounded on its own, so the total can differ from rounding the summed
            // kilometres.
            distance += instance.calculateSegmentDistance(
                    dh,
                    daily,
                    dailyHistoryList,
                    odometerUnit
            );
        }
        return distance;
    }

    /**
     * Returns one segment's distance in odometerUnit, as the end reading minus the start reading,
     * each converted from kilometres and rounded.
     */
    public final long calculateSegmentDistance(
            @NonNull IDriverHistory dh,
            @NonNull IDriverDaily daily,
            @NonNull List<? extends IDriverHistory> dailyHistory,
            @NonNull OdometerUnits odometerUnit
    ) {
        int startSearch;
        long startOdometer;
        long endOdometer;

        DateTime startOfDay = daily.getStartOfDay();
        DateTime endOfDay = daily.getEndOfDay();

        if (dh.getEventTime().compareTo(startOfDay) < 0) {
            // A segment that started before the day takes its start from the first usable reading
            // after it in the list. indexOf finds the first equal element; a record not in the
            // list gives -1, so the search starts at index 0.
            startSearch = dailyHistory.indexOf(dh) + 1;
            startOdometer = findNextOdometer(startSearch, dailyHistory, odometerUnit);
        } else {
            startOdometer = MathKt.roundToLong(
                    VehicleBusHelper.Companion.convertOdometer(dh.getOdometerKm(), OdometerUnits.KILOMETERS, odometerUnit)
            );
        }

        // Intermediate records have no end of their own, and a segment reaching past end of day is
        // cut at the next usable reading. Example: an ELD intermediate at 100 km followed by a
        // driving record at 120 km yields 20.
        if (dh.getEventType() != EventType.Inter && dh.getEndTime().compareTo(endOfDay) < 0) {
            endOdometer = MathKt.roundToLong(
                    VehicleBusHelper.Companion.convertOdometer(
                            dh.getEndOdometerKm(),
                            OdometerUnits.KILOMETERS,
                            odometerUnit
                    )
            );
        } else {
            endOdometer = findNextOdometer(
                    dailyHistory.indexOf(dh) + 1,
                    dailyHistory,
                    odometerUnit
            );
        }

        long distance = 0L;
        // A missing reading on either side yields 0 rather than a partial distance. Example in
        // kilometres: start 100.4 and end 160.6 round to 100 and 161, giving 61.
        if (startOdometer != 0L && endOdometer != 0L) {
            distance = endOdometer - startOdometer;
        }

        return distance;
    }

    /**
     * Returns the first usable odometer from startIndex on in the given unit, or 0 when there is none.
     */
    private long findNextOdometer(
            int startIndex,
            List<? extends IDriverHistory> dailyHistory,
            OdometerUnits odometerUnit
    ) {
        int size = dailyHistory.size();
        int i = startIndex;
        long endOdometer = 0;
        // Returns 0 when startIndex is at or past the end of the list.
        while (i < size) {
            IDriverHistory dh = dailyHistory.get(i);

            boolean isIntermediatePosRecord = dh.getRegulationMode() == RegulationMode.ELD && dh.getEventType() == EventType.Inter && dh.getRecordStatus() == RecordStatus.Active;
            // An active ELD intermediate record is taken even when its reading is 0, which then
            // yields 0. Driving and start-of-day records need a non-zero reading.
            if ((dh.getOdometerKm() != 0.0 && (dh.isDriving() || isStartOfDayOdometer(dh))) || isIntermediatePosRecord) {
                endOdometer = MathKt.roundToLong(
                        VehicleBusHelper.Companion.convertOdometer(
                                dh.getOdometerKm(),
                                OdometerUnits.KILOMETERS,
                                odometerUnit
                        )
                );
                break;
            } else {
                i++;
            }
        }

        return endOdometer;
    }

    /**
     * Lists ranges newest first, joined by a newline and an asterisk, with no prefix, postfix or
     * item limit; OdometerRangeFormatter renders each range in odometerUnit. Example: a list [A,
     * B] gives B's text, the separator, then A's text.
     */
    public final String formatVehicleRanges(List<VehicleWithStartEndOdometer> vehicleListWithStartEndOdometer, OdometerUnits odometerUnit) {
        return kotlin.collections.CollectionsKt.joinToString(
                kotlin.collections.CollectionsKt.reversed(vehicleListWithStartEndOdometer),
                "\n*",
                "",
                "",
                -1,
                "...",
                new OdometerRangeFormatter(odometerUnit, "\n*")
        );
    }

    /**
     * Returns true if the driver history represents a segment of driving.  This will return true
     * for driving records, event type 3 records, intermediate ELD records, and also certain remarks,
     * such as Start of Day odometers and vehicle switch remarks.
     */
    private boolean isDrivingRecord(IDriverHistory dh, RegulationMode regulationMode) {
        if (dh.getRecordStatus() != RecordStatus.Active) {
            return false;
        }

        // A vehicle switch counts even without an odometer value, so it is checked before the next if.
        if (isVehicleSwitchRemark(dh)) {
            return true;
        }

        // Records without an odometer value are not driving segments
        if (dh.getOdometerKm() == 0.0) {
            return false;
        }

        // At this point, all mileage values are non-zero.
        if (dh.isDriving()
                || isStartOfDayOdometer(dh)
                || dh.getEventType().getType() == 3
                || (regulationMode == RegulationMode.ELD && dh.getEventType() == EventType.Inter)) {
            return true;
        }

        return false;
    }

    private boolean isStartOfDayOdometer(IDriverHistory historyRecord) {
        // Case-sensitive prefix match on a Remark's note. It is used both to accept a record and
        // to let it close the day.
        return (historyRecord.getEventType() == EventType.Remark &&
                StringsKt.startsWith(historyRecord.getNote(), "Start of day odometer:", false)
        );
    }

    /**
     * Returns one [first, last] engine hours pair for each run of consecutive same-vehicle driving
     * or intermediate records in the algorithm's history between the two indexes, inclusive. The
     * final pair is always appended, so with no matching record the result is a single [ZERO,
     * ZERO].
     */
    public final List<Duration[]> getEngineHours(IUserSession userSession, IDriverDaily daily) {
        ArrayList engineHours = new ArrayList();
        DateTime startOfDay = daily.getStartOfDay();
        DateTime endOfDay = daily.getEndOfDay();
        IHosAlgorithm algorithm = userSession.getHosAlgorithm();
        List<IDriverHistory> historyList = algorithm.getDriverHistories();
        long vehicleId;
        // Both indexes come from the HOS algorithm for the day's bounds; if start exceeds end, the
        // loop is skipped.
        int startIndex = algorithm.getMinutesAt(startOfDay);
        int endIndex = algorithm.getDayIndex(endOfDay);
        Duration endEngineHours = Duration.ZERO;

        Duration beginEngineHours = Duration.ZERO;
        if (startIndex <= endIndex) {
            vehicleId = -1;
            while (true) {
                IDriverHistory dh = historyList.get(startIndex);
                // Records before start of day are passed over even when they fall within the index
                // range.
                if ((dh.isDriving() || dh.getEventType() == EventType.Inter) && dh.getEventTime().compareTo(startOfDay) >= 0) {
                    if (vehicleId == -1) {
                        vehicleId = dh.getVehicleAssetId();
                    } else if (vehicleId != dh.getVehicleAssetId()) {
                        // If the switch is fired, then store the current values in a tuple to add
                        // to the engine hours list
                        Duration[] engineHourTuple = new Duration[]{beginEngineHours, endEngineHours};
                        // A vehicle change stores the finished pair; endEngineHours is then
                        // overwritten below by the new vehicle's first record. Example: vehicle 1
                        // at 10h and 12h, then vehicle 2 at 5h and 7h, gives [10h, 12h] and [5h,
                        // 7h].
                        engineHours.add(engineHourTuple);

                        vehicleId = dh.getVehicleAssetId();
                        beginEngineHours = Duration.ZERO;
                    }
                    // A ZERO reading leaves the begin value unset, so the next record's engine
                    // hours become the begin value.
                    if (Objects.equals(beginEngineHours, Duration.ZERO)) {
                        beginEngineHours = dh.getEngineHours();
                    }
                    endEngineHours = dh.getEngineHours();
                }

                // The break is checked before the increment, so endIndex itself is processed
                // exactly once.
                if (startIndex == endIndex) {
                    break;
                }
                startIndex += 1;
            }
        }
        Duration[] tuple = new Duration[]{beginEngineHours, endEngineHours};
        engineHours.add(tuple);
        return engineHours;
    }

    public final double adjustAssetOdometer(double editedOdometer, IAsset currentAsset) {
        // 0 means no odometer and is returned as is instead of being offset.
        if (editedOdometer == 0.0) {
            return 0.0;
        } else {
            // Example: an edited 1000 with an asset offset of 25 gives 1025; without an asset, no
            // offset is added.
            return editedOdometer + (currentAsset == null ? 0.0 : currentAsset.getOdometerOffset());
        }
    }

    /**
     * Removes the asset offset from a value given in currentOdometerUnit after converting it to
     * kilometres. Example in kilometres: 1025 with offset 25 gives 1000, and 0 stays 0.
     */
    public final double getOdometerDifference(double adjustedOdometer, OdometerUnits currentOdometerUnit, IAsset currentAsset) {
        double editedOdometer;
        double adjustedCurOdometer = VehicleBusHelper.Companion.toKilometers(adjustedOdometer, currentOdometerUnit);

        if (adjustedCurOdometer == 0.0) {
            editedOdometer = 0.0;

        } else {
            editedOdometer = adjustedCurOdometer - (currentAsset == null ? 0.0 : currentAsset.getOdometerOffset());
        }

        return editedOdometer;
    }

    /**
     * Adds each range's end minus its start and, for slip seating ranges, the slip span too;
     * readings are converted and rounded one by one. Example in kilometres: 100.4 to 150.6 rounds
     * to 100 and 151, giving 51.
     */
    public final long sumDistance(List<VehicleWithStartEndOdometer> vehicleListWithStartEndOdometer,
                         OdometerUnits odometerUnit) {
        Iterator<VehicleWithStartEndOdometer> iterator = vehicleListWithStartEndOdometer.iterator();
        long sum = 0L;

        while (iterator.hasNext()) {
            VehicleWithStartEndOdometer veh = iterator.next();
            long startOdometer = MathKt.roundToLong(VehicleBusHelper.Companion.convertOdometer(veh.getStartOdometerKm(), OdometerUnits.KILOMETERS, odometerUnit));
            long endOdometer = MathKt.roundToLong(VehicleBusHelper.Companion.convertOdometer(veh.getEndOdometerKmValue(), OdometerUnits.KILOMETERS, odometerUnit));
            long distance = endOdometer - startOdometer;

            if (veh.isSlipSeatingFlagValue()) {
                long startSlipSeatOdometer = MathKt.roundToLong(VehicleBusHelper.Companion.convertOdometer(veh.getSlipSeatingStartOdometerKm(), OdometerUnits.KILOMETERS, odometerUnit));
                long endSlipSeatOdometer = MathKt.roundToLong(VehicleBusHelper.Companion.convertOdometer(veh.getSlipSeatingEndOdometerKmValue(), OdometerUnits.KILOMETERS, odometerUnit));
                long slipSeatOdometer = endSlipSeatOdometer - startSlipSeatOdometer;
                distance += slipSeatOdometer;
            }

            sum += distance;
        }
        return sum;
    }
}
