/*
 * Common base of device records: it keeps the raw reply text and assigns the record type from the
 * object's runtime class, so subclass constructors can check getRecordType before parsing.
 */
package app.eld.device;

@SuppressWarnings({"WeakerAccess", "unused"})
public class EldRecord {
    private String rawText;
    private RecordType recordType;

    public RecordType getRecordType() {
        return recordType;
    }

    // Used for placeholders, which report ELD_UNKNOWN.
    EldRecord() {
        rawText = "";
        recordType = RecordType.ELD_UNKNOWN;
    }

    EldRecord(String responseText) {
        rawText = responseText;
        // CachedRecord is tested before DataRecord because it extends DataRecord.
        if (this instanceof CachedRecord ) {
            recordType = RecordType.ELD_CACHED_RECORD;
        } else if (this instanceof BufferRecord) {
            recordType = RecordType.ELD_BUFFER_RECORD;
        } else if (this instanceof DataRecord){
            recordType = RecordType.ELD_DATA_RECORD;
        } else if (this instanceof FuelRecord) {
            recordType = RecordType.ELD_FUEL_RECORD;
        }
    }
}
