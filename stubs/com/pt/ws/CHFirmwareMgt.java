package com.pt.ws;

import java.util.Collections;
import java.util.List;

// Stand-in for the PacificTrack web services (com.pt.ws, not served): the firmware service for
// "HOS" devices, which is not rebuilt, so no update is ever available.
public final class CHFirmwareMgt {
    private CHFirmwareMgt() {
    }

    public static List<Firmware> get(DeviceInfo info, PtError err) {
        return Collections.emptyList();
    }
}
