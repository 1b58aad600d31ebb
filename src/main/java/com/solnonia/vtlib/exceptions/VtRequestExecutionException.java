package com.solnonia.vtlib.exceptions;

import okhttp3.Response;

/**
 * A request that the server did not complete; keeps the response.
 */
public final class VtRequestExecutionException extends SolnoNiaException {
    private final Response response;

    public VtRequestExecutionException(Response response, String message, Throwable e) {
        super(ErrorCode.UnknownError, message, e);
        this.response = response;
    }

    public final Response getResponse() {
        return this.response;
    }
}
