/*
 * Callback that ProgressWindowI implementations accept through addHideListener.
 */
package com.jalvelio.agentconsole.tasks;

public interface HideListener
{
	void hidePerformed();
}
