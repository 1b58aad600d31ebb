/*
 * Reports a transaction timeout under TransactionTimeout, with a message only.
 */
package com.solnonia.vtlib.exceptions;

public final class TransactionTimeoutException extends SolnoNiaException {
    public TransactionTimeoutException(String message) {
        super(ErrorCode.TransactionTimeout, message);
    }
}
