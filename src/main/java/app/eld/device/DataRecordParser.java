package app.eld.device;

class DataRecordParser {

    protected static RecordType parse(String str) {
        if (str.indexOf("Data: ") == 0) {
            DataRecord record = new DataRecord(str);
            RecordRegistry.getInstance().setDataRecord(record);
            return RecordType.ELD_DATA_RECORD;
        } else if (str.indexOf("Buffer: ") == 0) {
            BufferRecord record = new BufferRecord(str);
            RecordRegistry.getInstance().setBufferRecord(record);
            return RecordType.ELD_BUFFER_RECORD;
        } else if (str.indexOf("Record: ") == 0) {
            CachedRecordParser.parse(str);
            return RecordType.ELD_CACHED_RECORD;
        } else if (str.indexOf("Fuel: ") == 0) {
            FuelRecord record = new FuelRecord(str);
            RecordRegistry.getInstance().setFuelRecord(record);
            return RecordType.ELD_FUEL_RECORD;
        } else {
            return RecordType.ELD_UNKNOWN;
        }
    }


}
