package com.jalvelio.agentconsole.tasks;

/**
 * Handed to result handlers so they can change only the displayed message.
 */
interface MonitorTask
{

	/**
	 * change the task title ("current task"), which is displayed in the small window that shows the execution progress
	 *
	 * @param message
	 */
	public void setTitle(String message);
}
