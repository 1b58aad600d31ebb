package com.garmelix.terminalio;

/**
 * Told of peripherals a scan finds: a new one, or a known one seen again.
 */
public interface TIOManagerCallback {
    void onPeripheralUpdate(TIOPeripheral peripheral);

    void onPeripheralFound(TIOPeripheral peripheral);
}
