/*
 * Wraps a denied-access failure under AccessDenied, with an optional cause.
 */
package com.solnonia.vtlib.exceptions;

public final class AccessDeniedException extends SolnoNiaException {
    public AccessDeniedException(String message, Throwable e) {
        super(ErrorCode.AccessDenied, message, e);
    }
}
