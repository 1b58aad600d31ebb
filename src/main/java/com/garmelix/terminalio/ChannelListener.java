/*
 * Callbacks for a DataChannel user: opening, parameter and flow changes, and strings or bytes
 * received or sent.
 */
package com.garmelix.terminalio;

import java.io.IOException;

public interface ChannelListener
{
	void onOpened(DataChannel channel) throws IOException;
    void onParamsChanged(DataChannel channel, int baudRate, int bufferSize);
	void onStringReceived(DataChannel channel, String data);
	void onDataReceived(DataChannel channel, byte[] data);
	void onFlowChanged(DataChannel channel, int cts, int dtr) throws IOException;
	void onStringSent(DataChannel channel, String data);
}
