/*
 * Feeds single dongle lines to DataRecordParser.parse and checks both the RecordType it returns
 * and the record it leaves in the RecordRegistry singleton. Data, Record, Buffer and Fuel lines
 * each replace the registry's current record of their kind, and any other line gives ELD_UNKNOWN
 * and leaves every held record in place. The registry is process-wide state, so each test parses
 * before it reads, and the outcome does not depend on test order.
 */
package app.eld.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** Text records of the vehicle-bus dongle, one CRLF-ended line each, as EldGattCallback hands them over. */
public class DataRecordParserTest {
    /**
     * Comma-separated fields after the "Data: " prefix: the driver id is second, then latitude,
     * longitude and speed, altitude seventh, date and time tenth and eleventh, then engine hours
     * and fuel level, and the serial last.
     */
    private static final String DATA = "Data: 1,DRV42,41.8781,-87.6298,55.5,180.0,190.0,5.0,0.9,03/04/20,10:15:30,"
            + "1234.5,75.0,17,9,2,0,21.5,99,SN123456\r\n";

    @Test
    public void dataLineBecomesTheCurrentDataRecord() {
        assertEquals(RecordType.ELD_DATA_RECORD, DataRecordParser.parse(DATA));
        DataRecord r = RecordRegistry.getInstance().getDataRecord();
        assertEquals(RecordType.ELD_DATA_RECORD, r.getRecordType());
        assertEquals("DRV42", r.getDriverId());
        assertEquals(41.8781, r.getLatitude(), 0);
        assertEquals(-87.6298, r.getLongitude(), 0);
        assertEquals(55.5, r.getSpeed(), 0);
        assertEquals(190.0, r.getAltitude(), 0);
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and every other field before set(), so the expected
        // instant is exact; the parser must read the date and time in the default time zone, as
        // Calendar.getInstance() does, with no milliseconds.
        c.clear();
        c.set(2020, Calendar.MARCH, 4, 10, 15, 30);
        assertEquals(c.getTime(), r.getTimestamp());
        assertEquals(1234.5, r.getEngineHours(), 0);
        assertEquals(75.0, r.getFuelLevel(), 0);
        // the last field is the device serial (EldDevice.getSerial), without the line end
        assertEquals("SN123456", r.getNote());
    }

    @Test
    public void unreadableNumbersReadAsZero() {
        // Latitude, longitude and speed become a letter, an empty field and a symbol; each reads
        // as 0.0 instead of failing the line, and engine hours further on still come out right, so
        // a bad field does not shift the fields after it.
        DataRecordParser.parse(DATA.replace("41.8781,-87.6298,55.5", "x,,?"));
        DataRecord r = RecordRegistry.getInstance().getDataRecord();
        assertEquals(0.0, r.getLatitude(), 0);
        assertEquals(0.0, r.getLongitude(), 0);
        assertEquals(0.0, r.getSpeed(), 0);
        assertEquals(1234.5, r.getEngineHours(), 0);
    }

    @Test
    public void cachedRecordsAreReadByTheirKind() {
        // Each "Record: " line names its kind first and carries its cachedSequence last; the kind
        // picks the CachedRecord subclass, and every subclass still reports ELD_CACHED_RECORD.
        assertEquals(RecordType.ELD_CACHED_RECORD,
                DataRecordParser.parse("Record: Periodic,41.5,-87.25,3.0,88.0,90.0,4.0,8,3,1,2,5000.5,1583316930,7\r\n"));
        CachedRecord periodic = RecordRegistry.getInstance().getCachedRecord();
        assertTrue(periodic instanceof CachedLocationRecord);
        assertEquals(RecordType.ELD_CACHED_RECORD, periodic.getRecordType());
        assertEquals(41.5, periodic.getLatitude(), 0);
        assertEquals(-87.25, periodic.getLongitude(), 0);
        assertEquals(7, periodic.cachedSequence);

        // Engine-on lines are short: kind, driver id, a numeric field and the sequence, here 8.
        DataRecordParser.parse("Record: Engineon,DRV42,1583316930,8\r\n");
        CachedRecord engineOn = RecordRegistry.getInstance().getCachedRecord();
        assertTrue(engineOn instanceof CachedTagRecord);
        assertEquals("DRV42", engineOn.getDriverId());
        assertEquals(8, engineOn.cachedSequence);

        DataRecordParser.parse("Record: Engineoff,DRV43,1583316999,9\r\n");
        assertTrue(RecordRegistry.getInstance().getCachedRecord() instanceof CachedLabelRecord);
        assertEquals("DRV43", RecordRegistry.getInstance().getCachedRecord().getDriverId());

        // Power-on lines carry no driver id; only the subclass and the trailing sequence 10 are
        // checked.
        DataRecordParser.parse("Record: Poweron,3,1,1583316900,10\r\n");
        assertTrue(RecordRegistry.getInstance().getCachedRecord() instanceof CachedCounterRecord);
        assertEquals(10, RecordRegistry.getInstance().getCachedRecord().cachedSequence);

        // Motion start and stop use the Periodic field layout but map to their own subclasses.
        DataRecordParser.parse("Record: Motionstart,41.5,-87.25,3.0,88.0,90.0,4.0,8,3,1,2,5000.5,1583316930,11\r\n");
        assertTrue(RecordRegistry.getInstance().getCachedRecord() instanceof MotionStartRecord);
        DataRecordParser.parse("Record: Motionstop,41.5,-87.25,3.0,88.0,90.0,4.0,8,3,1,2,5000.5,1583316930,12\r\n");
        assertTrue(RecordRegistry.getInstance().getCachedRecord() instanceof MotionStopRecord);
    }

    @Test
    public void bufferLineReplacesTheBufferRecord() {
        assertEquals(RecordType.ELD_BUFFER_RECORD, DataRecordParser.parse("Buffer: 2,512,40,1\r\n"));
        assertEquals(RecordType.ELD_BUFFER_RECORD, RecordRegistry.getInstance().getBufferRecord().getRecordType());
    }

    @Test
    public void fuelLineReplacesTheFuelRecord() {
        assertEquals(RecordType.ELD_FUEL_RECORD,
                DataRecordParser.parse("Fuel: 12.5,1.2,300.0,21.5,0.84,75.0,120,40,0,1,7,2\r\n"));
        assertEquals(RecordType.ELD_FUEL_RECORD, RecordRegistry.getInstance().getFuelRecord().getRecordType());
    }

    @Test
    public void otherLinesChangeNoRecord() {
        DataRecordParser.parse(DATA);
        DataRecord data = RecordRegistry.getInstance().getDataRecord();
        CachedRecord cached = RecordRegistry.getInstance().getCachedRecord();
        // A line with no known prefix and a Data line with a leading space both give ELD_UNKNOWN,
        // so the prefix must open the line.
        assertEquals(RecordType.ELD_UNKNOWN, DataRecordParser.parse("OK\r\n"));
        assertEquals(RecordType.ELD_UNKNOWN, DataRecordParser.parse(" Data: 1,DRV42\r\n"));
        // assertSame proves the very same objects are still held, not merely equal ones.
        assertSame(data, RecordRegistry.getInstance().getDataRecord());
        assertSame(cached, RecordRegistry.getInstance().getCachedRecord());
    }
}
