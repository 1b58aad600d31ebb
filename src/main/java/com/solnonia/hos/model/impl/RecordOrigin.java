package com.solnonia.hos.model.impl;

/**
 * Record origin of an ELD event; code is the value of 49 CFR 395 appendix A.
 */
public enum RecordOrigin {
    Auto(1, "Auto"),
    Driver(2, "Driver"),
    EditRequest(3, "Edit Request"),
    FromUnidentifiedDriver(4, "Unidentified Driver");

    private final int code;
    private final String label;

    RecordOrigin(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getLabel() {
        return this.label;
    }
}
