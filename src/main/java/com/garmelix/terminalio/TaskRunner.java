/*
 * Runnable that calls the owning connection's runTask when run.
 */
package com.garmelix.terminalio;

class TaskRunner implements Runnable {

	final TerminalConnection owner;

	TaskRunner(TerminalConnection owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.runTask();
	}

}
