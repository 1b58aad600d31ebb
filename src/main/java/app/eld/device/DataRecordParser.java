/*
 * Routes one incoming text line by its leading tag to a record class, stores that record in
 * RecordRegistry and reports which kind it was. Lines tagged "Record: " go to CachedRecordParser
 * for a finer split.
 */
package app.eld.device;

class DataRecordParser {

    protected static RecordType parse(String line) {
        if (line.indexOf("Data: ") == 0) {
            DataRecord record = new DataRecord(line);
            RecordRegistry.getInstance().setDataRecord(record);
            return RecordType.ELD_DATA_RECORD;
        } else if (line.indexOf("Buffer: ") == 0) {
            BufferRecord record = new BufferRecord(line);
            RecordRegistry.getInstance().setBufferRecord(record);
            return RecordType.ELD_BUFFER_RECORD;
        } else if (line.indexOf("Record: ") == 0) {
            // The sub-type returned by CachedRecordParser is dropped, so this branch reports
            // ELD_CACHED_RECORD even when that parser found no known kind.
            CachedRecordParser.parse(line);
            return RecordType.ELD_CACHED_RECORD;
        } else if (line.indexOf("Fuel: ") == 0) {
            FuelRecord record = new FuelRecord(line);
            RecordRegistry.getInstance().setFuelRecord(record);
            return RecordType.ELD_FUEL_RECORD;
        } else {
            return RecordType.ELD_UNKNOWN;
        }
    }


}
