/*
 * Read-only holder of a ping result's status and detail text. With no setters or constructor
 * arguments, both fields stay null unless something outside these methods fills them.
 */
package com.solnonia.hos.model.impl;

/**
 * Answer of the FMCSA data-transfer ping.
 */
public final class FmcsaPingResponseModel {
    private FmcsaDiagnosticResponseStatus status;
    private String detail;

    public final FmcsaDiagnosticResponseStatus getStatus() {
        return this.status;
    }

    public final String getDetail() {
        return this.detail;
    }

    public enum FmcsaDiagnosticResponseStatus {
        Success,
        ELDDecertified,
        InvalidRegistrationData,
        UnexpectedError
    }
}
