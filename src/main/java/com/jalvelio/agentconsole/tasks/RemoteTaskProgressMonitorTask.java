/*
 * Drives a remote task from start to result. doTask starts the task, polls its status every 250
 * ms, copies generic or compound progress onto the total and current progress bars, and pages new
 * log entries into the logger. When the task completes or is interrupted, it fetches the result
 * and hands it to the result handler, whose close strategy sets the final message and the success
 * flag. The log cursor, the error and warning count, and the interrupted and successful flags are
 * shared state between these steps.
 */
package com.jalvelio.agentconsole.tasks;

import com.jalvelio.agentframework.locale.MessageBundle;
import com.jalvelio.agentframework.tasks.AbstractCompoundTask;
import com.jalvelio.dto.tasks.AnalysisProgress;
import com.jalvelio.dto.tasks.BackupProgress;
import com.jalvelio.dto.tasks.LogDeletionProgress;
import com.jalvelio.dto.tasks.RestoreProgress;
import com.jalvelio.dto.tasks.RestoreSourcePreparationProgress;
import com.jalvelio.dto.tasks.RollupProgress;
import com.jalvelio.dto.tasks.SizeCalcProgress;
import com.jalvelio.dto.tasks.SummaryProgress;
import com.jalvelio.dto.tasks.TaskErrorResult;
import com.jalvelio.dto.tasks.TaskLogEntry;
import com.jalvelio.dto.tasks.TaskLogLevel;
import com.jalvelio.dto.tasks.TaskLogPage;
import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskResult;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.dto.tasks.TaskStatusCompoundProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;
import com.jalvelio.dto.tasks.TaskStatusValue;
import com.jalvelio.dto.tasks.TaskStatusValueVisitor;
import com.jalvelio.util.stream.Progress;
import com.google.common.base.Strings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RemoteTaskProgressMonitorTask extends AbstractCompoundTask
{
	private final static Logger log = LoggerFactory.getLogger(RemoteTaskProgressMonitorTask.class);

	/**
	 * A page this full means more entries may be waiting, so syncLog asks again.
	 */
	private final static int DEFAULT_LOG_BATCH_LIMIT = 100;

	private final com.jalvelio.agentframework.logging.Logger logger;
	private final MessageBundle messages;
	private final RemoteTask remoteTask;
	private final RemoteTaskStarter remoteTaskStarter;
	private final TaskResultHandler resultHandler;

	/**
	 * Index of the last log entry already shown; it starts at -1 so the first fetch begins at 0.
	 */
	private int lastLogEntryIndex = -1;
	/**
	 * Counts ERROR and WARN entries; the total is passed to handleSuccess.
	 */
	private int errorOrWarningCount = 0;
	/**
	 * Set only by the AUTO close strategy; read by wasTaskSuccessful.
	 */
	private final AtomicBoolean successful = new AtomicBoolean(false);
	/**
	 * Set by interrupted(); ends the poll loop and selects the interrupted-by-user message.
	 */
	private final AtomicBoolean interrupted = new AtomicBoolean(false);

	RemoteTaskProgressMonitorTask(com.jalvelio.agentframework.logging.Logger logger, MessageBundle messages, RemoteTask remoteTask, RemoteTaskStarter remoteTaskStarter, TaskResultHandler resultHandler)
	{
		this.logger = logger;
		this.messages = messages;
		this.remoteTask = remoteTask;
		this.remoteTaskStarter = remoteTaskStarter;
		this.resultHandler = resultHandler;
	}

	private TaskResult getTaskResult(String trackingId)
	{
		try {
			return remoteTask.getResult(trackingId);
		} catch (Throwable e) {
			log.error("Failed to get task result", e);

			TaskErrorResult error = new TaskErrorResult();
			error.setExitCode(-2);
			error.setMessage(messages.getString("TASK_Failed_to_interpret_remote_task_response"));

			TaskResult result = new TaskResult();
			result.setError(error);
			return result;
		}
	}

	private TaskStatus getTaskStatus(String trackingId)
	{
		return remoteTask.getStatus(trackingId);
	}

	private TaskLogPage getTaskLogMessages(String trackingId, TaskLogLevel level, int fromIndex, int limit)
	{
		return remoteTask.getLogMessages(trackingId, level, fromIndex, limit);
	}

	/**
	 * Pages from the entry after the cursor, 100 at a time. For example, 250 new entries arrive as
	 * 100, 100, 50, and the short page ends the loop. Exactly 100 new entries need one more empty
	 * fetch before it stops.
	 */
	private void syncLog(String trackingId)
	{
		while (true)
		{
			TaskLogPage logs = getTaskLogMessages(trackingId, TaskLogLevel.INFO, lastLogEntryIndex + 1, DEFAULT_LOG_BATCH_LIMIT);
			for (TaskLogEntry entry : logs.getEntries())
			{
				logMessageInContext(entry);
			}
			// The cursor moves only on a non-empty page, so an empty fetch does not lose the
			// position.
			if (!logs.getEntries().isEmpty()) lastLogEntryIndex = logs.getLastEntryIndex();

			// Checked between pages so a long backlog can still be cancelled.
			if (Thread.currentThread().isInterrupted())
			{
				interrupted(trackingId);
				return;
			}

			if (logs.getEntries().size() != DEFAULT_LOG_BATCH_LIMIT) return;
		}
	}

	/**
	 * Each entry goes to both the progress log (prlog*) and the regular log; levels other than
	 * ERROR and WARN are logged as info.
	 */
	private void logMessageInContext(TaskLogEntry entry)
	{
		switch (entry.getLevel())
		{
		case ERROR:
			logger.prlogErr(entry.getMessage());
			logger.logError(entry.getMessage());
			errorOrWarningCount++;
			break;
		case WARN:
			logger.prlogWarn(entry.getMessage());
			logger.logWarning(entry.getMessage());
			errorOrWarningCount++;
			break;
		default:
			logger.prlog(entry.getMessage());
			logger.logInfo(entry.getMessage());
			break;
		}
	}

	@Override
	public void doTask()
	{
		try {
			String trackingId = remoteTaskStarter.startTask();
			// A null or empty tracking id ends the task with a failure message, without calling
			// the result handler.
			if (Strings.isNullOrEmpty(trackingId))
			{
				getTotalProgress().setMessage(messages.getString("TASK_Failed_to_start_remote_task"));
				return;
			}

			AtomicBoolean completed = new AtomicBoolean(false);
			while (!completed.get())
			{
				TaskStatus status = getTaskStatus(trackingId);

				switch (status.getType())
				{
				case COMPLETED:
					completed.set(true);
					break;

				// A queued task has no progress or log yet, so the loop only sleeps and polls
				// again.
				case QUEUED:
					break;

				case ACTIVE:
					TaskStatusValue value = status.getValue();
					if (value != null)
					{
						// Only generic and compound progress are handled. Any other kind throws,
						// and the outer catch turns that into handleError(null, null).
						value.accept(new TaskStatusValueVisitor() {

							@Override
							public void visit(SizeCalcProgress status)
							{
								throw new UnsupportedOperationException("size progress not supported by generic progress monitor");
							}

							@Override
							public void visit(RestoreProgress subject)
							{
								throw new UnsupportedOperationException("restore progress not supported by generic progress monitor");
							}

							@Override
							public void visit(BackupProgress subject)
							{
								throw new UnsupportedOperationException("backup task not supported by generic progress monitor");
							}

							@Override
							public void visit(RollupProgress subject)
							{
								throw new UnsupportedOperationException("rollup progress not supported by generic progress monitor");
							}

							@Override
							public void visit(RestoreSourcePreparationProgress subject)
							{
								throw new UnsupportedOperationException("restore source preparation progress not supported by generic progress monitor");
							}

							@Override
							public void visit(SummaryProgress subject)
							{
								throw new UnsupportedOperationException("summary progress not supported by generic progress monitor");
							}

							@Override
							public void visit(AnalysisProgress subject)
							{
								throw new UnsupportedOperationException("analysis progress not supported by generic progress monitor");
							}

							@Override
							public void visit(LogDeletionProgress subject)
							{
								throw new UnsupportedOperationException("Log deletion progress not supported by generic progress monitor");
							}

							@Override
							public void visit(TaskStatusGenericProgress status)
							{
								TaskProgress progress = status.getProgress();
								getTotalProgress().reset(progress.getMaximum());
								getTotalProgress().update(progress.getPosition());
								getTotalProgress().setMessage(progress.getMessage());
								// Generic progress has no sub-step, so the current progress bar is
								// turned off.
								displayCurrentProgress = false;
							}

							@Override
							public void visit(TaskStatusCompoundProgress status)
							{
								TaskProgress allProgress = status.getAllProgress();
								Progress totalProgress = getTotalProgress();
								totalProgress.reset(allProgress.getMaximum());
								totalProgress.update(allProgress.getPosition());
								totalProgress.setMessage(allProgress.getMessage());

								TaskProgress subProgress = status.getSubProgress();
								// The sub bar is shown only when sub-progress exists and has a
								// message or a positive maximum. For example, an empty message
								// with maximum 0 hides it, while an empty message with maximum 10
								// shows it.
								if (subProgress == null || (Strings.isNullOrEmpty(subProgress.getMessage()) && subProgress.getMaximum() <= 0))
								{
									displayCurrentProgress = false;
								} else {
									displayCurrentProgress = true;
									Progress currentProgress = getCurrentProgress();
									currentProgress.reset(subProgress.getMaximum());
									currentProgress.update(subProgress.getPosition());
									currentProgress.setMessage(subProgress.getMessage());
								}
							}
						});
					}

					// Logs are fetched only while the task is active; entries from other phases
					// are collected by the final sync after the loop.
					syncLog(trackingId);
					break;

				default:
					throw new IllegalStateException("unknown status type: " + status.getType());
				}

				// interrupted may have been set inside syncLog, so it is checked before sleeping.
				if (completed.get() || interrupted.get()) break;

				if (Thread.currentThread().isInterrupted())
				{
					interrupted(trackingId);
					break;
				}

				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					// An interrupt during the sleep also cancels the remote task, just as one seen
					// between polls does.
					interrupted(trackingId);
					break;
				}
			}

			// Drains entries written since the last poll, including all of them when the task went
			// from queued straight to completed.
			syncLog(trackingId);

			TaskResult result = getTaskResult(trackingId);

			// An error caused by the user's cancel is shown as an interruption instead of leaving
			// an earlier message.
			if (result.getError() != null && interrupted.get())
			{
				String errorMsg = messages.getString("Interrupted_by_user");
				getTotalProgress().setMessage(errorMsg);
			}

			if (resultHandler != null)
			{
				// Lets the handler change the displayed title, which is routed to the total
				// progress message.
				resultHandler.setTask(new MonitorTaskAdapter(this));

				if(result.getError() != null)
				{
					resultHandler.handleError(trackingId, result.getError());
				} else {
					TaskResultHandler.CloseStrategy strategy = resultHandler.handleSuccess(trackingId, result.getSuccess(), errorOrWarningCount);
					switch (strategy)
					{
					case AUTO:
						String msg = messages.getString("TASK_Completed");
						getTotalProgress().setMessage(msg);
						successful.set(true);
						break;

					// KEEP leaves the success flag false; only an interruption changes the
					// message.
					case KEEP:
						if (interrupted.get())
						{
							String errorMsg = messages.getString("Interrupted_by_user");
							getTotalProgress().setMessage(errorMsg);
						}
						break;

					case FAIL:
						if (interrupted.get())
						{
							String errorMsg = messages.getString("Interrupted_by_user");
							getTotalProgress().setMessage(errorMsg);
						} else
						if (Strings.isNullOrEmpty(getTotalProgress().getMessage()))
						{
							String errorMsg = messages.getString("FAILED_Inspect_log_files");
							getTotalProgress().setMessage(errorMsg);
						}
						break;

					default:
						throw new IllegalStateException("unknown close strategy: " + strategy);
					}
				}
			}
		} catch (Throwable e) {
			// handleError receives nulls here because the tracking id and error details may not be
			// available.
			getTotalProgress().setMessage(e.getMessage());
			log.error("Exception", e);
			if (resultHandler != null) resultHandler.handleError(null, null);
		}
	}

	/**
	 * Cancels the remote task and records the interruption; it may run more than once if
	 * interrupts keep arriving.
	 */
	private void interrupted(String trackingId)
	{
		Thread.interrupted(); // handled here: the final log sync must not cancel again
		remoteTask.cancel(trackingId);
		interrupted.set(true);
	}

	@Override
	public boolean wasTaskSuccessful()
	{
		return successful.get();
	}

	/**
	 * Implements MonitorTask by mapping setTitle onto the total progress message.
	 */
	private static class MonitorTaskAdapter implements MonitorTask
	{
		private RemoteTaskProgressMonitorTask task;

		private MonitorTaskAdapter(RemoteTaskProgressMonitorTask task)
		{
			this.task = task;
		}

		@Override
		public void setTitle(String message)
		{
			task.getTotalProgress().setMessage(message);
		}
	}
}
