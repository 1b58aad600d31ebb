package com.solnonia.vtlib.exceptions;

import h.N;

/**
 * Authentication error that also keeps the response it was given.
 */
public final class VtAuthenticationException extends SolnoNiaException {
    private final N response;

    public VtAuthenticationException(N response, String message) {
        super(ErrorCode.AuthenticationError, message);
        this.response = response;
    }

    public VtAuthenticationException(N response, String message, Throwable e) {
        super(ErrorCode.AuthenticationError, message, e);
        this.response = response;
    }
}
