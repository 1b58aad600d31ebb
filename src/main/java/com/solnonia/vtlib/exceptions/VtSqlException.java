package com.solnonia.vtlib.exceptions;

/**
 * A failed statement on the local database; the cause is the SQLite exception.
 */
public final class VtSqlException extends SolnoNiaException {
    public VtSqlException(String message, Throwable e) {
        super(ErrorCode.InternalError, message, e);
    }
}
