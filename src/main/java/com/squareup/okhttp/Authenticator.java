package com.squareup.okhttp;

import java.net.Proxy;
import java.net.UnknownHostException;

/**
 * Builds follow-up requests for server and proxy challenges; both may throw UnknownHostException.
 */
public interface Authenticator {
    /**
     * Returns a request that answers the authentication challenge in {@code response}.
     */
    Request authenticate(Proxy proxy, Response response)
            throws UnknownHostException;

    /**
     * Returns a request that answers the proxy authentication challenge in {@code response}.
     */
    Request authenticateProxy(Proxy proxy, Response response)
            throws UnknownHostException;
}
