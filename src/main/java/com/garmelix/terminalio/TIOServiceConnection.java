/*
 * Connection that forwards every report callback straight to a TIOService, tagging each with the
 * connection id given at construction so the service can tell its connections apart. Data, errors,
 * messages, state, progress and readiness each map to the matching onConnection method. Nothing is
 * buffered or queued, so each service call runs on whichever thread invoked the report.
 */
package com.garmelix.terminalio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

class TIOServiceConnection extends TerminalConnection {

	// Constructor

	TIOServiceConnection(TIOService service, BluetoothDevice device, Context context, int connectionId)
	{
		super(device, context);
		this.service = service;
		this.connectionId = connectionId;
	}

	@Override
	protected void reportData(byte[] data) {
		service.onConnectionData(connectionId, data);
	}

	@Override
	protected void reportError(String text) {
		service.onConnectionError(connectionId, text);
	}

	@Override
	protected void reportMessage(String text) {
		service.onConnectionMessage(connectionId, text);
	}

	@Override
	protected void reportState(int state, int diag) {
		service.onConnectionState(connectionId, state, diag);
	}

	@Override
	protected void reportProgress(int value, int size)
	{
		service.onConnectionProgress(connectionId, value, size);
	}

	@Override
	protected void reportReady()
	{
		service.onConnectionReady(connectionId);
	}

	public int getConnectionId()
	{
		return connectionId;
	}

	TIOService service;
	int connectionId;

}
