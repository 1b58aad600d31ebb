package com.pt.ws;

import java.util.Collections;
import java.util.List;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): the firmware service, which
// is not rebuilt, so no update is ever available.
public final class FirmwareMgt {
    private FirmwareMgt() {
    }

    public static List<Firmware> get(String address, DeviceInfo info, PtError err) {
        return Collections.emptyList();
    }
}
