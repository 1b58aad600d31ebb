package com.garmelix.terminalio;

import java.util.UUID;

/**
 * What a scan looks for: devices that advertise this service, or every device when it is null.
 */
final class ScanConfig {
    final UUID serviceUuid;

    ScanConfig(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }
}
