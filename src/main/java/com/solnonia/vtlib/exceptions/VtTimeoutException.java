package com.solnonia.vtlib.exceptions;

/**
 * A request that timed out.
 */
public final class VtTimeoutException extends VtIoException {
    public VtTimeoutException(String message, Throwable e) {
        super(message, e);
    }
}
