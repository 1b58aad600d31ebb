package com.solnonia.vtlib.exceptions;

/**
 * The server session has expired.
 */
public final class VtSessionTimeoutException extends SolnoNiaException {
    public VtSessionTimeoutException() {
        super(ErrorCode.SessionTimeout);
    }
}
