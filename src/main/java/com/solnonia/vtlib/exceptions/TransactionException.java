/*
 * Reports a transaction failure under TransactionError, with a message.
 */
package com.solnonia.vtlib.exceptions;

public final class TransactionException extends SolnoNiaException {
    public TransactionException(String message) {
        super(ErrorCode.TransactionError, message);
    }
}
