/*
 * Catalogs the driver history events with their ELD type and code numbers, a malfunction or
 * diagnostic character, and an English label and description. Number-based tests (isMalfunction,
 * isDiagnostic, getAffectsDutyStatus) read type and code, while the off-duty tests compare against
 * specific constants. Type and code alone do not pick out a constant, because several constants
 * share a pair.
 */
package com.solnonia.hos.model.impl;

import java.util.Locale;

/**
 * Kinds of driver history event. type and code are the ELD event type and event code of
 * 49 CFR 395 appendix A (type 0 for the app's own events, which the ELD file leaves out);
 * malDiagCode is the malfunction or diagnostic code of type 7 events. Labels and descriptions
 * are looked up by resource name, with the text here as the fallback.
 */
public enum EventType {
    OffDuty(1, 1, "Off Duty", null),
    Sleeper(1, 2, "Sleeper Berth", null),
    Driving(1, 3, "Driving", null),
    OnDuty(1, 4, "On Duty", null),
    /**
     * Has the same type 1 and code 1 as OffDuty, so only the constant itself tells the two apart.
     */
    WaitingAtSite(1, 1, "Waiting at Site", null),
    /**
     * Remark still has type 1, so getAffectsDutyStatus has to exclude it by name.
     */
    Remark(1, 0, "Remark", null),
    Inter(2, 1, "Intermediate Log", null),
    InterRP(2, 2, "Intermediate Log (Reduced Precision)", null),
    PersonalUse(3, 1, "Personal Use", null),
    YardMoves(3, 2, "Yard Moves", null),
    /**
     * ClearPU and ClearYM share type 3 and code 0, so only the constant tells which category was
     * cleared.
     */
    ClearPU(3, 0, "Personal Use Cleared", null),
    ClearYM(3, 0, "Yard Moves Cleared", null),
    Certify(4, 1, "Certification", null),
    Login(5, 1, "Login", null),
    Logout(5, 2, "Logout", null),
    PowerOn(6, 1, "Engine Power Up", null),
    PowerOnRP(6, 2, "Engine Power Up (Reduced Precision)", null),
    PowerOff(6, 3, "Engine Shut Down", null),
    PowerOffRP(6, 4, "Engine Shut Down (Reduced Precision)", null),
    /**
     * Malfunctions pair type 7 with a letter in malDiagCode. MalPowerClear reuses 'P' with code 2,
     * so the letter plus the code picks the event.
     */
    MalPower(7, 1, 'P', "Power Malfunction", "Power compliance malfunction"),
    MalSync(7, 1, 'E', "Engine Sync Malfunction", "Engine synchronization compliance malfunction"),
    MalTime(7, 1, 'T', "Timing Malfunction", "Timing compliance malfunction"),
    MalPos(7, 1, 'L', "Positioning Malfunction", "Positioning compliance malfunction"),
    MalRecord(7, 1, 'R', "Data Recording Malfunction", "Data recording compliance malfunction"),
    MalTransfer(7, 1, 'S', "Data Transfer Malfunction", "Data transfer compliance malfunction"),
    MalOther(7, 1, 'O', "Other Malfunction", "Other ELD detected malfunction"),
    MalPowerClear(7, 2, 'P', "Power Malfunction Cleared", "Power compliance malfunction cleared"),
    MalSyncClear(7, 2, 'E', "Engine Sync Malfunction Cleared", "Engine synchronization compliance malfunction cleared"),
    MalTimeClear(7, 2, 'T', "Timing Malfunction Cleared", "Timing compliance malfunction cleared"),
    MalPosClear(7, 2, 'L', "Positioning Malfunction Cleared", "Positioning compliance malfunction cleared"),
    MalRecordClear(7, 2, 'R', "Data Recording Malfunction Cleared", "Data recording compliance malfunction cleared"),
    MalTransferClear(7, 2, 'S', "Data Transfer Malfunction Cleared", "Data transfer compliance malfunction cleared"),
    MalOtherClear(7, 2, 'O', "Other Malfunction Cleared", "Other ELD detected malfunction cleared"),
    /**
     * Diagnostics use the characters '1' to '6', with code 3 when logged and code 4 when cleared.
     */
    DiagPower(7, 3, '1', "Power Diagnostic", "Power data diagnostic event"),
    DiagSync(7, 3, '2', "Engine Sync Diagnostic", "Engine synchronization data diagnostic event"),
    DiagMissing(7, 3, '3', "Missing Data Diagnostic", "Missing required data elements data diagnostic event"),
    DiagTransfer(7, 3, '4', "Data Transfer Diagnostic", "Data transfer data diagnostic event"),
    DiagUnidentified(7, 3, '5', "Unidentified Driving Diagnostic", "Unidentified driving records data diagnostic event"),
    DiagOther(7, 3, '6', "Other Diagnostic", "Other ELD identified diagnostic event"),
    DiagPowerClear(7, 4, '1', "Power Diagnostic Cleared", "Power data diagnostic event cleared"),
    DiagSyncClear(7, 4, '2', "Engine Sync Diagnostic Cleared", "Engine synchronization data diagnostic event cleared"),
    DiagMissingClear(7, 4, '3', "Missing Data Diagnostic Cleared", "Missing required data elements data diagnostic event cleared"),
    DiagTransferClear(7, 4, '4', "Data Transfer Diagnostic Cleared", "Data transfer data diagnostic event cleared"),
    DiagUnidentifiedClear(7, 4, '5', "Unidentified Driving Diagnostic Cleared", "Unidentified driving records data diagnostic event cleared"),
    DiagOtherClear(7, 4, '6', "Other Diagnostic Cleared", "Other ELD identified diagnostic event cleared"),
    /**
     * Every type 0 event also has code 0, so no number distinguishes them.
     */
    SyncEngine(0, 0, "Engine Synchronized", null),
    VbusConnected(0, 0, "Vehicle Bus Connected", null),
    GpsNoFix(0, 0, "No GPS Fix", null),
    TabletNotCharging(0, 0, "Tablet Not Charging", null),
    UnconfirmedDataTransfer(0, 0, "Unconfirmed Data Transfer", null),
    DataTransferMonitoring(0, 0, "Data Transfer Monitoring", null);

    private final int type;
    private final int code;
    private final char malDiagCode;
    private final String label;
    private final String description;

    /**
     * Events outside type 7 get a space as malDiagCode, so getMalDiagCode returns ' ' for them.
     */
    EventType(int type, int code, String label, String description) {
        this(type, code, ' ', label, description);
    }

    EventType(int type, int code, char malDiagCode, String label, String description) {
        this.type = type;
        this.code = code;
        this.malDiagCode = malDiagCode;
        this.label = label;
        // A null description copies the label, so every constant has one. For example, OffDuty's
        // description is "Off Duty".
        this.description = description != null ? description : label;
    }

    public final int getType() {
        return this.type;
    }

    public final int getCode() {
        return this.code;
    }

    public final char getMalDiagCode() {
        return this.malDiagCode;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getDescription() {
        return this.description;
    }

    /** Name of the string resource of the label, e.g. event_type_off_duty. */
    public final String getLabelResourceName() {
        // Inserts an underscore wherever a lowercase letter is followed by an uppercase one, then
        // lowercases with Locale.US so the key does not vary with the device locale. WaitingAtSite
        // gives event_type_waiting_at_site, and InterRP gives event_type_inter_rp because R
        // followed by P is no boundary.
        return "event_type_" + name().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.US);
    }

    public final String getDescriptionResourceName() {
        // For example, MalPower gives event_type_mal_power_description.
        return getLabelResourceName() + "_description";
    }

    public final boolean isMalfunction() {
        // Only a logged malfunction (code 1) counts; a cleared one such as MalPowerClear (code 2)
        // returns false.
        return this.type == 7 && this.code == 1;
    }

    public final boolean isDiagnostic() {
        // Only code 3 counts; cleared diagnostics (code 4) return false.
        return this.type == 7 && this.code == 3;
    }

    /**
     * Exact constant check: Sleeper and WaitingAtSite return false here, though
     * isGenericOffDutyType accepts them.
     */
    public final boolean isOffDutyType() {
        return this == OffDuty;
    }

    public final boolean isOnDutyType() {
        return this == OnDuty;
    }

    /** Off duty, sleeper berth and waiting at site: the statuses that count as rest. */
    public final boolean isGenericOffDutyType() {
        return this == OffDuty || this == Sleeper || this == WaitingAtSite;
    }

    /** The duty statuses. */
    public final boolean getAffectsDutyStatus() {
        // True for OffDuty, Sleeper, Driving, OnDuty and WaitingAtSite; every other type is
        // rejected by the number test.
        return this.type == 1 && this != Remark;
    }
}
