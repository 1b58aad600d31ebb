package com.solnonia.hos.model.impl;

/**
 * Record status of an ELD event; code is the value of 49 CFR 395 appendix A.
 */
public enum RecordStatus {
    Active(1, "Active"),
    InactiveChanged(2, "Inactive - Changed"),
    InactiveChangeRequested(3, "Inactive - Change Requested"),
    InactiveChangeRejected(4, "Inactive - Change Rejected");

    private final int code;
    private final String label;

    RecordStatus(int code, String label) {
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
