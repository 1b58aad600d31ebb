package app.main.lib.ble.gatt;

import java.util.UUID;

/**
 * GATT services of the Priratia (Geometris) OBD device.
 */
public enum GeometrisGatt {
    OBD_SERVICE("0000fff0-0000-1000-8000-00805f9b34fb");

    private final String uuid;

    GeometrisGatt(String uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return UUID.fromString(uuid);
    }
}
