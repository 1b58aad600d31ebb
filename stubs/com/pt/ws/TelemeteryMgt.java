package com.pt.ws;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): telemetry upload, which is
// not available, so nothing is sent.
public final class TelemeteryMgt {
    private TelemeteryMgt() {
    }

    public static void post(String address, Object status, DeviceInfo info) {
    }
}
