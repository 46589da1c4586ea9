/*
 * Per-tracking-id access to a remote task: polling its status, fetching its result, paging its log
 * entries by level, and cancelling it.
 */
package com.jalvelio.agentconsole.tasks;

import com.jalvelio.dto.tasks.TaskLogLevel;
import com.jalvelio.dto.tasks.TaskLogPage;
import com.jalvelio.dto.tasks.TaskResult;
import com.jalvelio.dto.tasks.TaskStatus;

interface RemoteTask
{
	TaskStatus getStatus(String trackingId);

	TaskResult getResult(String trackingId);

	TaskLogPage getLogMessages(String trackingId, TaskLogLevel level, int fromIndex, int limit);

	void cancel(String trackingId);
}
