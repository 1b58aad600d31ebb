/*
 * Mutable record of one duty status change as the dialog builds it. The dialog's listeners write
 * into it as the user acts: the chosen status and start-break flag, the note, a typed location
 * with its coordinate markers, a typed odometer with a Manual source, and the break choice on
 * confirm. DutyStatusSaveAction reads a model of this type through its presenter to decide which
 * events to save, and writes back the status it rewrites. Unknown numbers default to NaN, and
 * equals and hashCode both cover all fifteen fields.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.OdometerSource;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class DutyStatusChangeModel {
    /**
     * Null until a status is picked; EventTypeCheckedListener also stores null for any checked id
     * it does not map, including the start break option.
     */
    private EventType eventType;
    private String location;
    private String note;
    /**
     * NaN when no reading is known; DutyStatusSaveAction saves a NaN odometer as 0.0, and
     * OdometerTextWatcher stores NaN when the typed text is not a number.
     */
    private double odometerKm;
    private OdometerSource odometerSource;
    /**
     * NaN by default; once the location is typed by hand, LocationTextWatcher overwrites both
     * coordinates with the manual-coordinate marker from DistanceUnits.
     */
    private double latitude;
    private double longitude;
    private double distLastGpsFixKm;
    private GpsSource gpsSource;
    /**
     * Status before this change; the save action writes a duty status event only when eventType
     * differs from it.
     */
    private EventType previousEventType;
    /**
     * The no-argument constructor takes the time once at construction, so unless setTimestamp
     * replaces it, every event the save action writes carries the time the model was made, not the
     * time of saving.
     */
    private DateTime timestamp;
    /**
     * True while the start break option is checked, which also swaps the status panel for the
     * break panel.
     */
    private boolean isStartBreak;
    /**
     * Stays -1 until confirmation copies in the selected item id of the breaks spinner.
     */
    private long breakId;
    private String breakNote;
    private boolean shouldSetAlarm;

    /**
     * Stores every argument as given, with no checks; null references and NaN numbers are
     * accepted.
     */
    public DutyStatusChangeModel(EventType eventType, String location, String note, double odometerKm, OdometerSource odometerSource, double latitude, double longitude, double distLastGpsFixKm, GpsSource gpsSource, EventType previousEventType, DateTime timestamp, boolean isStartBreak, long breakId, String breakNote, boolean shouldSetAlarm) {
        this.eventType = eventType;
        this.location = location;
        this.note = note;
        this.odometerKm = odometerKm;
        this.odometerSource = odometerSource;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distLastGpsFixKm = distLastGpsFixKm;
        this.gpsSource = gpsSource;
        this.previousEventType = previousEventType;
        this.timestamp = timestamp;
        this.isStartBreak = isStartBreak;
        this.breakId = breakId;
        this.breakNote = breakNote;
        this.shouldSetAlarm = shouldSetAlarm;
    }

    public final EventType getEventType() {
        return this.eventType;
    }

    public final void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public final String getLocation() {
        return this.location;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final double getOdometerKm() {
        return this.odometerKm;
    }

    public final OdometerSource getOdometerSource() {
        return this.odometerSource;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setOdometerKm(double odometerKm) {
        this.odometerKm = odometerKm;
    }

    public final void setOdometerSource(OdometerSource odometerSource) {
        this.odometerSource = odometerSource;
    }

    public final double getDistLastGpsFixKm() {
        return this.distLastGpsFixKm;
    }

    public final void setDistLastGpsFixKm(double distLastGpsFixKm) {
        this.distLastGpsFixKm = distLastGpsFixKm;
    }

    public final void setGpsSource(GpsSource gpsSource) {
        this.gpsSource = gpsSource;
    }

    public final EventType getPreviousEventType() {
        return this.previousEventType;
    }

    public final void setPreviousEventType(EventType previousEventType) {
        this.previousEventType = previousEventType;
    }

    public final DateTime getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public final boolean isStartBreak() {
        return this.isStartBreak;
    }

    public final void setStartBreak(boolean isStartBreak) {
        this.isStartBreak = isStartBreak;
    }

    public final long getBreakId() {
        return this.breakId;
    }

    public final void setBreakId(long breakId) {
        this.breakId = breakId;
    }

    public final String getBreakNote() {
        return this.breakNote;
    }

    public final void setBreakNote(String breakNote) {
        this.breakNote = breakNote;
    }

    public final boolean getShouldSetAlarm() {
        return this.shouldSetAlarm;
    }

    public final void setShouldSetAlarm(boolean shouldSetAlarm) {
        this.shouldSetAlarm = shouldSetAlarm;
    }

    /**
     * Defaults for an empty form: no status on either side, empty text fields, NaN odometer,
     * coordinates and GPS distance, ECU and EITHER_DEVICE sources, the current time, no break,
     * break id -1 and no alarm.
     */
    public DutyStatusChangeModel() {
        this((EventType)null, "", "", Double.NaN, OdometerSource.ECU, Double.NaN, Double.NaN, Double.NaN, GpsSource.EITHER_DEVICE, (EventType)null, DateTime.now(), false, -1L, "", false);
    }

    @Override
    public String toString() {
        return "DutyStatusChangeModel(eventType=" + this.eventType + ", location=" + this.location + ", note=" + this.note + ", odometerKm=" + this.odometerKm + ", odometerSource=" + this.odometerSource + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", distLastGpsFixKm=" + this.distLastGpsFixKm + ", gpsSource=" + this.gpsSource + ", previousEventType=" + this.previousEventType + ", timestamp=" + this.timestamp + ", isStartBreak=" + this.isStartBreak + ", breakId=" + this.breakId + ", breakNote=" + this.breakNote + ", shouldSetAlarm=" + this.shouldSetAlarm + ")";
    }

    @Override
    public int hashCode() {
        // Each term is added and the sum multiplied by 31 before the next one, except the last;
        // null references count as 0 and booleans as 1 or 0.
        int result = (this.eventType != null ? this.eventType.hashCode() : 0) * 31;
        result = (result + (this.location != null ? this.location.hashCode() : 0)) * 31;
        result = (result + (this.note != null ? this.note.hashCode() : 0)) * 31;
        // doubleToLongBits gives all NaNs one bit pattern, so two models with NaN odometers hash
        // alike, matching Double.compare in equals.
        long bits = Double.doubleToLongBits(this.odometerKm);
        // The 64 bits are folded by xoring the high half into the low half and keeping the low 32
        // bits.
        result = (result + (int)(bits ^ bits >>> 32)) * 31;
        result = (result + (this.odometerSource != null ? this.odometerSource.hashCode() : 0)) * 31;
        bits = Double.doubleToLongBits(this.latitude);
        result = (result + (int)(bits ^ bits >>> 32)) * 31;
        bits = Double.doubleToLongBits(this.longitude);
        result = (result + (int)(bits ^ bits >>> 32)) * 31;
        bits = Double.doubleToLongBits(this.distLastGpsFixKm);
        result = (result + (int)(bits ^ bits >>> 32)) * 31;
        result = (result + (this.gpsSource != null ? this.gpsSource.hashCode() : 0)) * 31;
        result = (result + (this.previousEventType != null ? this.previousEventType.hashCode() : 0)) * 31;
        result = (result + (this.timestamp != null ? this.timestamp.hashCode() : 0)) * 31;
        result = (result + (this.isStartBreak ? 1 : 0)) * 31;
        // Same folding for the long: the default breakId of -1 is all ones, the xor leaves ones
        // only in the high half, and the int cast keeps the zero low half, so it adds 0.
        result = (result + (int)(this.breakId ^ this.breakId >>> 32)) * 31;
        result = (result + (this.breakNote != null ? this.breakNote.hashCode() : 0)) * 31;
        // The last field is added without a further multiplication.
        return result + (this.shouldSetAlarm ? 1 : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            // instanceof is false for null, so a null argument falls through to false.
            if (other instanceof DutyStatusChangeModel) {
                DutyStatusChangeModel model = (DutyStatusChangeModel)other;
                // Intrinsics.areEqual treats two nulls as equal; Double.compare treats NaN as
                // equal to NaN but 0.0 and -0.0 as different, matching the bit patterns hashed
                // above.
                if (Intrinsics.areEqual(this.eventType, model.eventType) && Intrinsics.areEqual(this.location, model.location) && Intrinsics.areEqual(this.note, model.note) && Double.compare(this.odometerKm, model.odometerKm) == 0 && Intrinsics.areEqual(this.odometerSource, model.odometerSource) && Double.compare(this.latitude, model.latitude) == 0 && Double.compare(this.longitude, model.longitude) == 0 && Double.compare(this.distLastGpsFixKm, model.distLastGpsFixKm) == 0 && Intrinsics.areEqual(this.gpsSource, model.gpsSource) && Intrinsics.areEqual(this.previousEventType, model.previousEventType) && Intrinsics.areEqual(this.timestamp, model.timestamp)) {
                    if (this.isStartBreak != model.isStartBreak) {
                        return false;
                    }

                    if (this.breakId != model.breakId) {
                        return false;
                    }

                    if (Intrinsics.areEqual(this.breakNote, model.breakNote) && this.shouldSetAlarm == model.shouldSetAlarm) {
                        return true;
                    }
                }
            }

            return false;
        }
    }
}
