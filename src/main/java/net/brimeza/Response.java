package net.brimeza;

/**
 * An HTTP response, as far as the authenticator and callback interfaces name it.
 */
public final class Response {
}
