/*
 * Minimal byte channel: count available bytes, write, and close.
 */
package com.garmelix.terminalio;

import java.io.IOException;

public interface DataChannel
{
    int available();
    void close() throws IOException;
    void write(byte[] data) throws IOException;
}
