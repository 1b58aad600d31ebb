/*
 * Record kinds that EldRecord assigns from a record's class; placeholders report ELD_UNKNOWN.
 */
package app.eld.device;

public enum RecordType {
    ELD_DATA_RECORD,
    ELD_BUFFER_RECORD,
    ELD_CACHED_RECORD,
    ELD_FUEL_RECORD,
    ELD_UNKNOWN
}
