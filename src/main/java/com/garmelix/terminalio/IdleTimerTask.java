/*
 * Timer task that marks the owning connection idle, then passes its last status text to
 * handleIdleTimeout.
 */
package com.garmelix.terminalio;

import java.util.TimerTask;

class IdleTimerTask extends TimerTask {

	final TerminalConnection owner;

	IdleTimerTask(TerminalConnection owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.state = TerminalConnection.ConnState.csIdle;
		owner.handleIdleTimeout(owner.statusText(owner.lastStatus));
	}

}
