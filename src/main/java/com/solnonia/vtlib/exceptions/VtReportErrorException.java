package com.solnonia.vtlib.exceptions;

/**
 * An error sent to the crash report.
 */
public final class VtReportErrorException extends SolnoNiaException {
    public VtReportErrorException(String message) {
        super(ErrorCode.UnknownError, message);
    }

    public VtReportErrorException(String message, Throwable e) {
        super(ErrorCode.UnknownError, message, e);
    }
}
