/*
 * Names the vehicle values a device can supply, with Companion helpers that test whether a given
 * set of fields includes one of them.
 */
package app.bluetooth;

import java.util.Set;

public enum VehicleDataField {

    ENGINE_HOURS,
    ODOMETER,
    RPM,
    VEHICLE_SPEED,
    VIN;

    /**
     * Only instance of the checks class, since its constructor is private.
     */
    public static final VehicleDataField.VehicleDataFieldChecks Companion = new VehicleDataField.VehicleDataFieldChecks();

    public static final class VehicleDataFieldChecks {

        /**
         * Each check is a plain Set.contains, so an empty set gives false for every field.
         */
        public final boolean hasEngineHours(Set<? extends VehicleDataField> set) {
            return set.contains(ENGINE_HOURS);
        }

        public final boolean hasOdometer(Set<? extends VehicleDataField> set) {
            return set.contains(ODOMETER);
        }

        public final boolean hasRpm(Set<? extends VehicleDataField> set) {
            return set.contains(RPM);
        }

        public final boolean hasVehicleSpeed(Set<? extends VehicleDataField> set) {
            return set.contains(VEHICLE_SPEED);
        }

        public final boolean hasVin(Set<? extends VehicleDataField> set) {
            return set.contains(VIN);
        }

        private VehicleDataFieldChecks() {
        }
    }
}
