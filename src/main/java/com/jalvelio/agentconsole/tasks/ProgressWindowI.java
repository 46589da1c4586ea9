/*
 * Operations a progress window offers: visibility, task and title setup, auto-close, cancel state,
 * a logger and hide listeners.
 */
package com.jalvelio.agentconsole.tasks;

import com.jalvelio.agentframework.logging.Logger;
import com.jalvelio.agentframework.tasks.CompoundTask;

interface ProgressWindowI
{
	void setVisible(boolean visible);

	void progressThreadCompleted();

	void setTask(CompoundTask task);

	void setTitle(String title);

	Logger getLogger();

	void setAutoClose(boolean autoClose);

	boolean isCanceled();

	void addHideListener(HideListener listener);
}
