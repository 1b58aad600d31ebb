/*
 * Computes a one-byte check value for a driver history event. It sums character values of the
 * event's type, code, date, time, distance or odometer, engine hours, coordinates, vehicle number
 * and username, then keeps and scrambles the low byte of the sum. sumChars and charValue turn each
 * formatted field into a number. rotateBits does the byte rotation shared by computeChecksum,
 * mixWord and rotateMix. The instance holds no state, so its methods can be called in any order.
 */
package app.eld.export;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;

import hos.rules.exemptions.FieldFormatter;

import org.joda.time.Duration;

public final class LogChecksum {
    /**
     * previousEvent may be null. For event types 1 to 3 the current engine hours must be non-null,
     * because minus is called on them. The vehicle number and username must be non-null, because
     * sumChars calls length on its argument. The result is always in 0 to 255.
     */
    public final int computeChecksum(IDriverHistory currentEvent, IDriverHistory previousEvent, boolean isHybrid) {
        int checksum = 0;
        checksum += currentEvent.getEventType().getType();
        // Certify events add their certification count capped at 9 instead of the type's code, so
        // a twelfth certification adds 9.
        checksum += (currentEvent.getEventType() == EventType.Certify) ?
                (Math.min(currentEvent.getCertificationCount(), 9)) :
                currentEvent.getEventType().getCode();
        String dateString = currentEvent.getEventTime().toString("MMddyy");
        int checksumDateValue = sumChars(dateString);
        checksum += checksumDateValue;
        String timeString = currentEvent.getEventTime().toString("HHmmss");
        int checksumTimeValue = sumChars(timeString);
        checksum += checksumTimeValue;
        boolean convertToMetric = isHybrid && currentEvent.getEventType().getType() != 6;

        // Event types 1 to 3 use the distance and engine hours elapsed since the previous event
        if (currentEvent.getEventType().getType() == 1
                || currentEvent.getEventType().getType() == 2
                || currentEvent.getEventType().getType() == 3) {
            // With no previous event the distance is the whole current odometer reading. A
            // previous event whose engine hours are null counts as zero hours.
            double previousOdometerKm = (previousEvent != null)
                    ? previousEvent.getOdometer()
                    : 0;
            Duration previousEngineHours = (previousEvent != null
                    && previousEvent.getEngineHours() != null)
                    ? previousEvent.getEngineHours()
                    : Duration.ZERO;

            double distanceKm = currentEvent.getOdometer() - previousOdometerKm;
            Duration elapsedEngineHours = currentEvent.getEngineHours().minus(previousEngineHours);
            String checksumDistance = FieldFormatter.INSTANCE.formatDistance(distanceKm, convertToMetric);
            int checksumDistanceValue = sumChars(checksumDistance);
            checksum += checksumDistanceValue;

            String checksumElapsed = FieldFormatter.INSTANCE.formatElapsed(elapsedEngineHours, convertToMetric);
            int checksumElapsedValue = sumChars(checksumElapsed);
            checksum += checksumElapsedValue;
        } else {
            // Other event types sum the absolute odometer and engine-hours readings instead of
            // differences.
            String checksumOdometer = FieldFormatter.INSTANCE.formatOdometer(currentEvent.getOdometer(), convertToMetric);
            int checksumOdometerValue = sumChars(checksumOdometer);
            checksum += checksumOdometerValue;

            String checksumEngineHours = FieldFormatter.INSTANCE.formatEngineHours(
                    currentEvent.getEngineHours(),
                    convertToMetric);
            int checksumEngineHoursValue = sumChars(checksumEngineHours);
            checksum += checksumEngineHoursValue;
        }

        String checksumLatitude = FieldFormatter.INSTANCE.formatCoordinate(currentEvent.getLatitude(), currentEvent.getLocationValid());
        int checksumLatitudeValue = sumChars(checksumLatitude);
        checksum += checksumLatitudeValue;

        String checksumLongitude = FieldFormatter.INSTANCE.formatCoordinate(currentEvent.getLongitude(), currentEvent.getLocationValid());
        int checksumLongitudeValue = sumChars(checksumLongitude);
        checksum += checksumLongitudeValue;

        checksum += sumChars(currentEvent.getVehicleNumber());
        checksum += sumChars(currentEvent.getUsername());
        // Only the low byte of the sum is kept, rotated left by three and XORed with 0xC3.
        return (rotateBits(checksum & 0xff, 3) ^ 0xC3) & 0xff;
    }

    /**
     * A digit counts as its value, A to Z as 17 to 42, a to z as 49 to 74, and
     * anything else as 0. For example, "A1b" gives 17 + 1 + 50 = 68, and an empty string gives 0.
     */
    public final int sumChars(String text) {
        int checksum = 0;
        for (int index = 0; index < text.length(); index++) {
            checksum += charValue(text.charAt(index));
        }
        return checksum;
    }

    // Rotates each byte of the low 16 bits left by three and XORs the result with 0x969C
    public final int mixWord(int value) {
        int low = rotateBits(value & 0xff, 3);
        int high = rotateBits(value >> 8, 3) << 8;
        // The low rotation can leave bits 8 to 10 set, so it is masked to a byte before merging.
        // The bits that the high rotation pushes past bit 15 are cut by the final mask. For
        // example, 0x0102 gives 0x0810 and then 0x9E8C.
        int mixed = (low & 0xff) | high;
        return (mixed ^ 0x969C) & 0xffff;
    }

    public final int rotateMixPublic(int checksum) {
        return rotateMix(checksum);
    }

    // Rotates the low byte left by three and XORs it with 0x96
    private int rotateMix(int value) {
        return (rotateBits(value & 0xff, 3) ^ 0x96) & 0xff;
    }

    private int charValue(char ch) {
        if (ch >= '0' && ch <= '9') return ch - '0';
        if (ch >= 'A' && ch <= 'Z') return 17 + (ch - 'A');
        if (ch >= 'a' && ch <= 'z') return 49 + (ch - 'a');
        return 0;
    }

    /**
     * The top bits wrap to the bottom, but the overflow is left in place. For example, 0x81 gives
     * 0x40C, whose low byte 0x0C is the rotated value, so callers mask the result.
     */
    private int rotateBits(int value, int bits) {
        value &= 0xff;
        return (value << bits) | (value >>> (8 - bits));
    }
}
