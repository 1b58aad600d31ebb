/*
 * Fallback for server error codes that have no dedicated exception, keeping the original code.
 */
package com.solnonia.vtlib.exceptions;

public final class UnknownServerError extends SolnoNiaException {
    public UnknownServerError(ErrorCode code, String message) {
        super(code, message);
    }
}
