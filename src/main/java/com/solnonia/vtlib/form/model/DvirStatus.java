package com.solnonia.vtlib.form.model;

public enum DvirStatus {
    NOT_STARTED,
    IN_PROGRESS,
    CERTIFIED
}
