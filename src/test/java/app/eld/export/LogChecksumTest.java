package app.eld.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.impl.DriverHistory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.junit.Test;

/** Event data check value of 49 CFR 395 subpart B appendix A, section 4.4.5.1 (line and file checks: EldFileWriterTest). */
public class LogChecksumTest {
    private final LogChecksum checksum = new LogChecksum();

    /**
     * Event data check value: event type, event code, date, time, vehicle miles, engine hours,
     * latitude, longitude, CMV number and ELD username are summed; low byte rotated left three
     * bits and XORed with 0xC3.
     */
    @Test
    public void eventCheckXorsTheRotatedSumWithC3() {
        DriverHistory event = event(EventType.OnDuty);
        event.setUsername("ab");
        // 1 + 4 + "030420" 9 + "101530" 10 + "0" + "0.0" + "0.00" + "0.00" + "ab" 99 = 123 = 0x7B
        // rotl3 0x7B = 0xDB; 0xDB ^ 0xC3 = 0x18
        assertEquals(0x18, checksum.computeChecksum(event, null, false));
    }

    @Test
    public void eventCheckCoversLatitudeAndLongitudeButNotLocationText() {
        DriverHistory plain = event(EventType.OnDuty);
        DriverHistory described = event(EventType.OnDuty);
        described.setLocation("Main St");
        described.setNote("x");
        assertEquals(checksum.computeChecksum(plain, null, false), checksum.computeChecksum(described, null, false));

        DriverHistory placed = event(EventType.OnDuty);
        placed.setLatitude(12.34);
        assertNotEquals(checksum.computeChecksum(plain, null, false), checksum.computeChecksum(placed, null, false));
    }

    /** A certification's event code is its count, where 9 stands for the ninth or any later one. */
    @Test
    public void certificationCountAboveNineCountsAsNine() {
        int ninth = checksum.computeChecksum(certification(9), null, false);
        assertEquals(ninth, checksum.computeChecksum(certification(12), null, false));
        assertNotEquals(ninth, checksum.computeChecksum(certification(3), null, false));
    }

    private static DriverHistory certification(int count) {
        DriverHistory h = event(EventType.Certify);
        h.setCertificationCount(count);
        return h;
    }

    private static DriverHistory event(EventType type) {
        DriverHistory h = new DriverHistory();
        h.setEventType(type);
        h.setEventTime(new DateTime(2020, 3, 4, 10, 15, 30, DateTimeZone.UTC));
        h.setEngineHours(Duration.ZERO);
        return h;
    }
}
