package app.eld.device;

/**
 * Abstract class rather than interface, so handlers must extend it.
 */
public abstract class RecordHandler {
    /**
     * Called with a record received from the device and its type.
     * @param record - The EldRecord object.
     * @param recordType - The type of the record.
     *
     */
    @SuppressWarnings("unused")
    public abstract void onRecord(EldRecord record, RecordType recordType);
}
