/*
 * Timer task that makes the helper's connection retry connecting, passing the text for that
 * connection's last status.
 */
package com.garmelix.terminalio;

import java.util.TimerTask;

class RetryTask extends TimerTask {

	final TerminalConnection.TimerHelper owner;

	RetryTask(TerminalConnection.TimerHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		TerminalConnection connection = owner.connection;
		connection.retryConnect(connection.statusText(connection.lastStatus));
	}

}
