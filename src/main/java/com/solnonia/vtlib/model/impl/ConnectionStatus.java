/*
 * Lists connection states whose progress predicates nest, so GPS_ACQUIRED also counts as data
 * received, device found and connecting.
 */
package com.solnonia.vtlib.model.impl;

public enum ConnectionStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DEVICE_FOUND,
    DATA_RECEIVED,
    GPS_ACQUIRED;

    public final boolean isConnected() {
        return this == CONNECTED;
    }

    /**
     * CONNECTED is outside this chain, so CONNECTED.isConnecting() is false.
     */
    public final boolean isConnecting() {
        return this == CONNECTING || isDeviceFound();
    }

    public final boolean isDeviceFound() {
        return this == DEVICE_FOUND || isDataReceived();
    }

    public final boolean isDataReceived() {
        return this == DATA_RECEIVED || isGpsAcquired();
    }

    public final boolean isGpsAcquired() {
        return this == GPS_ACQUIRED;
    }

    public final boolean isDisconnected() {
        return this == DISCONNECTED;
    }
}
