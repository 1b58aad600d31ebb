/*
 * Signals a failed account creation under AccountCreationError, keeping its cause.
 */
package com.solnonia.vtlib.exceptions;

public final class AccountCreationException extends SolnoNiaException {
    public AccountCreationException(String message, Throwable e) {
        super(ErrorCode.AccountCreationError, message, e);
    }
}
