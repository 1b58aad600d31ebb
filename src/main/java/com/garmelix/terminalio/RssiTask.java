/*
 * Timer task that sets the connection's RSSI-requested flag, then asks its GATT to read remote
 * signal strength, discarding any exception.
 */
package com.garmelix.terminalio;

import java.util.TimerTask;

class RssiTask extends TimerTask {

	final TerminalConnection.TimerHelper owner;

	RssiTask(TerminalConnection.TimerHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		try
		{
			owner.connection.rssiRequested = true;
			owner.connection.gatt.readRemoteRssi();
		}
		catch (Exception e)
		{
		}
	}

}
