/*
 * Wraps an IOException as a RecoverableServerError and records a retry count. VtIoException takes
 * the error code last.
 */
package com.solnonia.vtlib.exceptions;

import java.io.IOException;

public final class RecoverableServerException extends VtIoException {
    private final int retryCount;

    public RecoverableServerException(String message, IOException e, int retryCount) {
        super(message, e, ErrorCode.RecoverableServerError);
        this.retryCount = retryCount;
    }
}
