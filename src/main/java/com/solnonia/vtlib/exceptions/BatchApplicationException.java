/*
 * Signals a batch application failure under BatchApplicationError, keeping message and cause.
 */
package com.solnonia.vtlib.exceptions;

public final class BatchApplicationException extends SolnoNiaException {
    public BatchApplicationException(String message, Throwable e) {
        super(ErrorCode.BatchApplicationError, message, e);
    }
}
