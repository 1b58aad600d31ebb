/*
 * Relays each value change to the owner's reportState, passing position as state and value as
 * diag.
 */
package com.garmelix.terminalio;

class ForwardingListener implements TerminalConnection.EventListener {

	final TerminalConnection owner;

	ForwardingListener(TerminalConnection owner)
	{
		this.owner = owner;
	}

	@Override
	public void onValueChanged(int position, int value)
	{
		owner.reportState(position, value);
	}

}
