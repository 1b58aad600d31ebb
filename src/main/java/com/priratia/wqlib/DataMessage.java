package com.priratia.wqlib;

/**
 * A typed payload from the device; type 2 carries an ObdReading.
 */
public class DataMessage {
    public static final int TYPE_OBD_READING = 2;

    public final int type;
    private final Object data;

    public DataMessage(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
