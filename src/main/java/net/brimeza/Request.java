package net.brimeza;

/**
 * An HTTP request, as far as the authenticator and callback interfaces name it.
 */
public final class Request {
}
