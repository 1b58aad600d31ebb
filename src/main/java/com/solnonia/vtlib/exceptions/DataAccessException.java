/*
 * Reports a data access failure under DataAccessError, with a message only.
 */
package com.solnonia.vtlib.exceptions;

public final class DataAccessException extends SolnoNiaException {
    public DataAccessException(String message) {
        super(ErrorCode.DataAccessError, message);
    }
}
