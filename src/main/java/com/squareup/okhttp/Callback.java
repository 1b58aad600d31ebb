package com.squareup.okhttp;

import java.io.IOException;

/**
 * Receives the outcome of an HTTP request, either its response or the failure.
 */
public interface Callback {

    /**
     * Invoked when the HTTP request failed.
     */
    void onFailure(Request request, IOException e);

    /**
     * Invoked with the HTTP response.
     */
    void onResponse(Response response) throws IOException;
}
