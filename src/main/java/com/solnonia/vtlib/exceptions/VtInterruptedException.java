/*
 * Wraps an interruption under InterruptedError, keeping message and cause.
 */
package com.solnonia.vtlib.exceptions;

public final class VtInterruptedException extends SolnoNiaException {
    public VtInterruptedException(String message, Throwable e) {
        super(ErrorCode.InterruptedError, message, e);
    }
}
