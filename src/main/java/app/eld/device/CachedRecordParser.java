/*
 * Sorts one text line that begins with "Record: " into a cached record kind by its full prefix,
 * builds the matching record object from the whole line and stores it in the shared RecordRegistry
 * as the cached record. Each recognised prefix replaces whatever cached record the registry held.
 * An unrecognised line returns ELD_CACHED_UNKNOWN and leaves the registry untouched.
 */
package app.eld.device;

class CachedRecordParser {

    protected static CachedRecordType parse(String line) {
        // indexOf(...) == 0 is a prefix test that holds only when the text starts at position 0,
        // so "X Record: Poweron" falls through to unknown. A null line throws NullPointerException
        // here.
        if (line.indexOf("Record: Poweron") == 0) {
            CachedCounterRecord record = new CachedCounterRecord(line);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_POWERON_RECORD;
        } else if (line.indexOf("Record: Engineon") == 0) {
            CachedTagRecord record = new CachedTagRecord(line);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_ENGINEON_RECORD;
        } else if (line.indexOf("Record: Engineoff") == 0) {
            CachedLabelRecord record = new CachedLabelRecord(line);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_ENGINEOFF_RECORD;
        } else if (line.indexOf("Record: Periodic") == 0) {
            CachedLocationRecord record = new CachedLocationRecord(line);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_PERIODIC_RECORD;
        } else if (line.indexOf("Record: Motionstart") == 0) {
            MotionStartRecord record = new MotionStartRecord(line);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_MOTIONSTART_RECORD;
        } else if (line.indexOf("Record: Motionstop") == 0) {
            MotionStopRecord record = new MotionStopRecord(line);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_MOTIONSTOP_RECORD;
        } else {
            return CachedRecordType.ELD_CACHED_UNKNOWN;
        }
    }

}
