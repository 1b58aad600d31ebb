/*
 * Base for cached device records, adding a cache type and a sequence number that each subclass
 * fills from its own last field.
 */
package app.eld.device;

public class CachedRecord extends DataRecord {
    public CachedRecordType cachedType;
    protected int cachedSequence;
    public CachedRecord() {
        cachedType = CachedRecordType.ELD_CACHED_DATA_RECORD_NONE;
        cachedSequence = -1;
    }
    public CachedRecord(String responseText) {
        super(responseText);
    }
}
