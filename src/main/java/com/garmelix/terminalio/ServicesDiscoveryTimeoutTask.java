/*
 * Timer task from the timer helper that sets the connection's service state to
 * services-discovered, the same result ServicesDiscoveredTask produces.
 */
package com.garmelix.terminalio;

import java.util.TimerTask;

class ServicesDiscoveryTimeoutTask extends TimerTask {

	final TerminalConnection.TimerHelper owner;

	ServicesDiscoveryTimeoutTask(TerminalConnection.TimerHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.connection.setServiceState(TerminalConnection.ConnState.csServicesDiscovered);
	}

}
