package app.eld.device;

class CachedRecordParser {

    protected static CachedRecordType parse(String str) {
        if (str.indexOf("Record: Poweron") == 0) {
            CachedCounterRecord record = new CachedCounterRecord(str);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_POWERON_RECORD;
        } else if (str.indexOf("Record: Engineon") == 0) {
            CachedTagRecord record = new CachedTagRecord(str);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_ENGINEON_RECORD;
        } else if (str.indexOf("Record: Engineoff") == 0) {
            CachedLabelRecord record = new CachedLabelRecord(str);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_ENGINEOFF_RECORD;
        } else if (str.indexOf("Record: Periodic") == 0) {
            CachedLocationRecord record = new CachedLocationRecord(str);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_PERIODIC_RECORD;
        } else if (str.indexOf("Record: Motionstart") == 0) {
            MotionStartRecord record = new MotionStartRecord(str);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_MOTIONSTART_RECORD;
        } else if (str.indexOf("Record: Motionstop") == 0) {
            MotionStopRecord record = new MotionStopRecord(str);
            RecordRegistry.getInstance().setCachedRecord(record);
            return CachedRecordType.ELD_CACHED_MOTIONSTOP_RECORD;
        } else {
            return CachedRecordType.ELD_CACHED_UNKNOWN;
        }
    }

}
