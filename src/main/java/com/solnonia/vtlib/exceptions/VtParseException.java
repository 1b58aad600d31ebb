package com.solnonia.vtlib.exceptions;

/**
 * A server response that could not be parsed.
 */
public final class VtParseException extends SolnoNiaException {
    public VtParseException(String message, Throwable e) {
        super(ErrorCode.InternalError, message, e);
    }
}
