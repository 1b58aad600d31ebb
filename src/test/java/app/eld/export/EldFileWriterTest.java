/*
 * Builds one fixed LogReport through report() and checks the output file EldFileWriter makes from
 * it: section order, field counts, per-line and whole-file check values, the file name, and the
 * values in the event, header, annotation and unidentified-driver sections. buildOutput() gives
 * the file as text with records separated by carriage returns, writeTo() streams the same content
 * as bytes, and buildFileName() gives the name. section() cuts one section's records out of the
 * text, while lineCheck() and fileCheck() recompute the check values without using the writer.
 */
package app.eld.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.IUser;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RecordOrigin;
import com.solnonia.hos.model.impl.RecordStatus;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.User;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ELD output file of 49 CFR 395 subpart B appendix A, section 4.8.2. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EldFileWriterTest {
    /**
     * Section titles in the order the file must give them; the main test accepts only the next
     * title in this list, so a section out of order is read as a data line and fails its field
     * count.
     */
    private static final String[] SECTIONS = {"ELD File Header Segment:", "User List:", "CMV List:", "ELD Event List:",
            "ELD Event Annotations or Comments:", "Driver's Certification/Recertification Actions:",
            "Malfunctions and Data Diagnostic Events:", "ELD Login/Logout Report:",
            "CMV Engine Power-Up and Shut Down Activity:", "Unidentified Driver Profile Records:"};
    /** Data fields per record (line check value not counted); the header has one count per line. */
    private static final int[] HEADER_FIELDS = {5, 3, 3, 5, 2, 6, 4};
    /**
     * Indexed by section: entry 0 is a placeholder because header lines use HEADER_FIELDS, and
     * section 9, past the end, accepts any field count.
     */
    private static final int[] FIELDS = {0, 4, 3, 17, 6, 6, 8, 7, 12};
    /**
     * Six hours behind UTC, so each fixture time given in UTC appears six hours earlier in the
     * file.
     */
    private static final DateTimeZone ZONE = DateTimeZone.forOffsetHours(-6);

    /** Written as US-ASCII; each check value covers the text the file carries (a character ASCII lacks counts 0). */
    @Test
    public void recordsCarryTheirLineCheckAndTheFileEndsWithTheFileCheck() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The non-ASCII text goes in through setCarrierName; decoding as US-ASCII turns any byte
        // above 127 into a replacement character, which the printable check below rejects, so the
        // writer must emit plain ASCII.
        new EldFileWriter(report("Müller, Reykjaður").build()).writeTo(out);
        String[] lines = new String(out.toByteArray(), StandardCharsets.US_ASCII).split("\r");
        int section = -1, headerLine = 0, total = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // A line feed or any other control character fails here, so records must end in a bare
            // carriage return.
            for (char c : line.toCharArray()) assertTrue(line, c >= 32 && c <= 126);
            if (line.equals("End of File:")) {
                assertEquals(SECTIONS.length - 1, section);
                // The file check is rebuilt from the sum of all line checks seen, printed as four
                // uppercase hex digits, and it must be the very last line.
                assertEquals(String.format("%04X", fileCheck(total)), lines[i + 1]);
                assertEquals(i + 2, lines.length);
                return;
            }
            // A title carries no check value and adds nothing to the running total.
            if (section + 1 < SECTIONS.length && line.equals(SECTIONS[section + 1])) {
                section++;
                continue;
            }
            String[] fields = line.split(",", -1);
            // Header records take their counts line by line from HEADER_FIELDS, sections listed in
            // FIELDS use a fixed count, and the last section only needs a trailing check value.
            int expectedFields = section == 0 ? HEADER_FIELDS[headerLine++] : section < FIELDS.length ? FIELDS[section] : fields.length - 1;
            assertEquals(line, expectedFields, fields.length - 1);
            // The check covers everything before the last comma, meaning all data fields and the
            // commas between them, and is written as two uppercase hex digits.
            int check = lineCheck(line.substring(0, line.lastIndexOf(',')));
            assertEquals(line, String.format("%02X", check), fields[fields.length - 1]);
            total += check;
        }
        throw new AssertionError("no End of File line");
    }

    /** Last name (5, padded with _), license number's last 2 characters and 2-digit digit sum, MMDDYY, "-". */
    @Test
    public void fileNameFollowsTheOutputFileNameRule() {
        String before = LocalDate.now().toString("MMddyy");
        String name = new EldFileWriter(report("x").build()).buildFileName();
        // The name starts with the first five characters of the setHomeTerminal value, with its
        // space dropped; "Ng" is padded with underscores to five places.
        String shortName = new EldFileWriter(report("x").setHomeTerminal("Ng").setShipmentNumber("99999999999A9").build()).buildFileName();
        String smallSum = new EldFileWriter(report("x").setShipmentNumber("A0B7").build()).buildFileName();
        String after = LocalDate.now().toString("MMddyy");
        // Characters 9 to 14 hold the date; reading today both before and after building lets the
        // test pass when midnight falls in between.
        String today = name.substring(9, 15).equals(before) ? before : after;
        // "TX1234567": 1+2+...+7 = 28
        assertTrue(name, name.startsWith("DeLuc6728" + today + "-"));
        // twelve nines = 108 -> last two digits 08
        assertTrue(shortName, shortName.startsWith("Ng___A908" + today + "-"));
        // A digit sum below 10 is zero-padded: "A0B7" gives the last two characters B7 and a sum
        // of 0 + 7 = 7, written 07.
        assertTrue(smallSum, smallSum.startsWith("DeLucB707" + today + "-"));
    }

    @Test
    public void eventListRecordHoldsTheEventFields() {
        // The driving event is the record whose first field, the sequence number, is 3.
        List<String> events = section(new EldFileWriter(report("x").build()).buildOutput(), SECTIONS[3]);
        String driving = null;
        for (String e : events) if (e.startsWith("3,")) driving = e;
        // Drops the trailing line check. Traced values: 15:15:30 UTC less six hours is 09:15:30,
        // 16.09344 km is 10 miles, 90 minutes is 1.5 hours, asset 22 is the second asset, user 11
        // is the first user, and setDataCheck(0xC5) prints as C5.
        String data = driving.substring(0, driving.lastIndexOf(','));
        // seq, status, origin, type, code, date, time (UTC-6), accumulated miles (16.09344 km),
        // elapsed engine hours, lat, lon, distance since last valid coordinates, CMV order number
        // (2nd CMV), user order number (1st user), malfunction and data diagnostic indicator status,
        // event data check value (hex)
        assertEquals("3,1,1,1,3,030420,091530,10,1.5,41.88,-87.63,0,2,1,0,0,C5", data);
        // Any record in this section whose fourth field, the event type, is not 1, 2 or 3 fails.
        for (String e : events) assertTrue(e, e.split(",")[3].matches("[123]"));
    }

    @Test
    public void headerNamesTheDriverAndCoDriverAndCurrentState() {
        // The values given to setHomeTerminal through setShipmentNumber open the first header
        // line, and the second line holds the other user's last name, first name and email. On the
        // sixth line, 18:00 UTC less six hours is 120000, and 42.00,-88.00 are the power-off
        // event's coordinates at two decimals.
        List<String> header = section(new EldFileWriter(report("x").build()).buildOutput(), SECTIONS[0]);
        assertTrue(header.get(0), header.get(0).startsWith("De Luca,Ana,ana@demo,TX,TX1234567,"));
        assertTrue(header.get(1), header.get(1).startsWith("Ek,Bo,bo@demo,"));
        // exempt driver configuration: E or 0
        assertTrue(header.get(4), header.get(4).startsWith("BOL-9,0,"));
        // current date and time, then the latest known position
        assertTrue(header.get(5), header.get(5).startsWith("030420,120000,42.00,-88.00,"));
        // setExempt(true) changes the exempt field from 0 to E, with the rest of the report
        // unchanged.
        String exempt = section(new EldFileWriter(report("x").setExempt(true).build()).buildOutput(), SECTIONS[0]).get(4);
        assertTrue(exempt, exempt.startsWith("BOL-9,E,"));
    }

    /** A remark is annotated on the next active duty status change: its sequence number, date and time. */
    @Test
    public void remarkIsAnnotatedOnTheNextActiveDutyChange() {
        // The remark at 15:20 UTC is followed by an on-duty record at 15:25 that is marked
        // InactiveChanged and so skipped; the next active change is sequence 6 at 15:30 UTC, which
        // is 093000 at UTC-6. The remark yields the only annotation, with its text in the third
        // field.
        List<String> notes = section(new EldFileWriter(report("x").build()).buildOutput(), SECTIONS[4]);
        assertEquals(1, notes.size());
        String[] f = notes.get(0).split(",");
        assertEquals("6", f[0]);
        assertTrue(f[2], f[2].startsWith("Fuel stop"));
        assertEquals("030420", f[3]);
        assertEquals("093000", f[4]);
    }

    /** Unidentified driving shows the miles and engine hours since the engine power-up before it. */
    @Test
    public void unidentifiedDrivingCountsFromThePowerUp() {
        // Records from setLogEntries land here, keyed by sequence number in the first field; the
        // eighth and ninth fields hold miles and engine hours.
        List<String> records = section(new EldFileWriter(report("x").build()).buildOutput(), SECTIONS[9]);
        String[] driving = null, powerOn = null;
        for (String r : records) {
            String[] f = r.split(",");
            if (f[0].equals("31")) driving = f;
            if (f[0].equals("30")) powerOn = f;
        }
        // 35.5 km = 22.06 mi; 100.5 h - 100 h
        assertArrayEquals(new String[]{"22", "0.5"}, Arrays.copyOfRange(driving, 7, 9));
        // The power-up is the starting point, so it shows zero miles and 0.0 hours.
        assertArrayEquals(new String[]{"0", "0.0"}, Arrays.copyOfRange(powerOn, 7, 9));
    }

    /**
     * Returns the records after the given title up to the next line ending in a colon, which is
     * either the next title or "End of File:"; the title must be present in the file.
     */
    private static List<String> section(String file, String title) {
        List<String> lines = new ArrayList<>(Arrays.asList(file.split("\r")));
        int start = lines.indexOf(title) + 1;
        int end = start;
        while (end < lines.size() && !lines.get(end).endsWith(":")) end++;
        return lines.subList(start, end);
    }

    /**
     * Sums c - 48 over letters and digits only, so commas, dots, minus signs, spaces and
     * underscores add nothing, and 'A' adds 17. The low byte of the sum is rotated left three bits
     * and XORed with 0x96; for the text "1" the sum is 1, rotated to 8, and 8 ^ 0x96 = 0x9E.
     */
    private static int lineCheck(String text) {
        int sum = 0;
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') sum += c - 48;
        }
        int b = sum & 0xff;
        return (((b << 3) | (b >>> 5)) & 0xff) ^ 0x96;
    }

    /**
     * Rotates the low and second bytes of the total left three bits each, puts them back in place
     * and XORs with 0x969C, and higher bits are dropped. For a total of 0x0102, 0x01 becomes 0x08
     * and 0x02 becomes 0x10, so the result is 0x0810 ^ 0x969C = 0x9E8C.
     */
    private static int fileCheck(int total) {
        int lo = total & 0xff, hi = (total >> 8) & 0xff;
        int mixed = ((((hi << 3) | (hi >>> 5)) & 0xff) << 8) | (((lo << 3) | (lo >>> 5)) & 0xff);
        return mixed ^ 0x969C;
    }

    /**
     * Two users and two assets, nine history entries for user 11 in asset 22, and two log entries,
     * a power-up and a driving record, that fill the unidentified section. unitNumber goes to
     * setCarrierName so a test can pass in text outside ASCII.
     */
    private static LogReport.Builder report(String unitNumber) {
        User driver = user(11, "ana@demo", "Ana", "De Luca");
        User coDriver = user(12, "bo@demo", "Bo", "Ek");
        Asset t1 = asset(21, "T1", "1HGCM82633A004352");
        Asset t2 = asset(22, "T2", "1M8GDM9AXKP042788");

        // The 14:00 power-up sets the starting odometer of 1000 km and 100 engine hours.
        DriverHistory powerOn = event(1, EventType.PowerOn, 14, 0, 0);
        powerOn.setOdometerKm(1000);
        powerOn.setEngineHours(Duration.standardHours(100));
        powerOn.setLatitude(40.0);
        powerOn.setLongitude(-90.0);
        DriverHistory login = event(2, EventType.Login, 14, 1, 0);
        DriverHistory driving = event(3, EventType.Driving, 15, 15, 30);
        driving.setRecordOrigin(RecordOrigin.Auto);
        driving.setAccumulatedOdometerKm(16.09344);
        driving.setElapsedEngineHours(Duration.standardMinutes(90));
        driving.setLatitude(41.88);
        driving.setLongitude(-87.63);
        driving.setVin("1M8GDM9AXKP042788");
        driving.setLocation("Chicago, IL");
        // A preset check value, printed as C5 in the event record.
        driving.setDataCheck(0xC5);
        driving.setCoDriverUserIds(Collections.singletonList(12L));
        DriverHistory remark = event(4, EventType.Remark, 15, 20, 0);
        remark.setNote("Fuel stop");
        DriverHistory changed = event(5, EventType.OnDuty, 15, 25, 0);
        // Marked as replaced by an edit, so the annotation passes over it.
        changed.setRecordStatus(RecordStatus.InactiveChanged);
        DriverHistory onDuty = event(6, EventType.OnDuty, 15, 30, 0);
        DriverHistory certify = event(7, EventType.Certify, 16, 0, 0);
        certify.setCertificationCount(1);
        certify.setCertificationDate(new LocalDate(2020, 3, 3));
        DriverHistory malfunction = event(8, EventType.MalPos, 16, 10, 0);
        // The last event with coordinates; its position is the header's latest known position.
        DriverHistory powerOff = event(9, EventType.PowerOff, 16, 20, 0);
        powerOff.setLatitude(42.0);
        powerOff.setLongitude(-88.0);

        // 35.5 km and 30 minutes of engine time separate this power-up from the driving after it.
        DriverHistory unidentifiedOn = event(30, EventType.PowerOn, 13, 0, 0);
        unidentifiedOn.setOdometerKm(900);
        unidentifiedOn.setEngineHours(Duration.standardHours(100));
        DriverHistory unidentifiedDriving = event(31, EventType.Driving, 13, 30, 0);
        unidentifiedDriving.setOdometerKm(935.5);
        unidentifiedDriving.setEngineHours(Duration.standardMinutes(100 * 60 + 30));

        return new LogReport.Builder()
                .setHomeTerminal("De Luca").setVehicleId("Ana").setOdometer("ana@demo").setOfficeAddress("TX")
                .setShipmentNumber("TX1234567")
                .setCarrierName(unitNumber).setCarrierDot("1M8GDM9AXKP042788").setNotes(Arrays.asList("TR-1", "TR-2"))
                .setDriverId("1234567").setDriverName("Acme Haul").setShippingId("7").setTime(new LocalTime(0, 0))
                .setTimeZone(ZONE).setExtraNote("BOL-9").setExempt(false)
                .setReportDate(new DateTime(2020, 3, 4, 18, 0, DateTimeZone.UTC))
                .setEldSerial("ABCD").setEldVersion("ELD123").setEldId("sig").setRemark("roadside")
                .setUsers(new LinkedHashSet<IUser>(Arrays.asList(driver, coDriver)))
                .setAssets(new LinkedHashSet<IAsset>(Arrays.asList(t1, t2)))
                .setHistoryEntries(new ArrayList<IDriverHistory>(Arrays.asList(login, driving, powerOn, remark, changed,
                        onDuty, certify, malfunction, powerOff)))
                .setLogEntries(new ArrayList<IDriverHistory>(Arrays.asList(unidentifiedOn, unidentifiedDriving)));
    }

    /**
     * Every event falls on the same day in UTC, belongs to user 11 (the first user) and uses asset
     * 22 (the second asset), which is why the event record shows user order 1 and CMV order 2.
     */
    private static DriverHistory event(long seq, EventType type, int hour, int minute, int second) {
        DriverHistory h = new DriverHistory();
        h.setEventSequenceIdentifier(seq);
        h.setEventType(type);
        h.setEventTime(new DateTime(2020, 3, 4, hour, minute, second, DateTimeZone.UTC));
        h.setUserServerId(11);
        h.setUsername("ana@demo");
        h.setVehicleAssetId(22);
        return h;
    }

    private static User user(long id, String email, String first, String last) {
        User u = new User();
        u.setId(id);
        u.setEmail(email);
        u.setFirstName(first);
        u.setLastName(last);
        return u;
    }

    private static Asset asset(long id, String name, String vin) {
        Asset a = new Asset();
        a.setId(id);
        a.setName(name);
        a.setVin(vin);
        return a;
    }
}
