/*
 * Reports an authentication failure under AuthenticationError and keeps the given OkHttp Response,
 * with or without a cause.
 */
package com.solnonia.vtlib.exceptions;

import okhttp3.Response;

public final class VtAuthenticationException extends SolnoNiaException {
    private final Response response;

    public VtAuthenticationException(Response response, String message) {
        super(ErrorCode.AuthenticationError, message);
        this.response = response;
    }

    public VtAuthenticationException(Response response, String message, Throwable e) {
        super(ErrorCode.AuthenticationError, message, e);
        this.response = response;
    }
}
