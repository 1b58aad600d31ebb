/*
 * Timer task that moves the discovery helper's connection into the services-discovered state
 * through setServiceState.
 */
package com.garmelix.terminalio;

import java.util.TimerTask;

class ServicesDiscoveredTask extends TimerTask {

	final TerminalConnection.DiscoveryHelper owner;

	ServicesDiscoveredTask(TerminalConnection.DiscoveryHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.connection.setServiceState(TerminalConnection.ConnState.csServicesDiscovered);
	}

}
