/*
 * Implements RemoteTask over REST. Each call builds a URL from the endpoint's base URI plus a
 * /tasks/{taskID} path, and RestTemplate fills the template variables in argument order. Status,
 * result and log pages are fetched with GET and mapped to DTOs, and cancel posts an empty body.
 */
package com.jalvelio.agentconsole.tasks;

import com.jalvelio.dto.tasks.TaskLogLevel;
import com.jalvelio.dto.tasks.TaskLogPage;
import com.jalvelio.dto.tasks.TaskResult;
import com.jalvelio.dto.tasks.TaskStatus;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.rest.RestEndPoint;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

class RestRemoteTask implements RemoteTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(RestRemoteTask.class);

	private final UiPreconditions preconditions;
	private final RestEndPoint restEndPoint;
	private final RestTemplate restTemplate;

	RestRemoteTask(UiPreconditions preconditions, RestEndPoint restEndPoint, RestTemplate restTemplate) {
		this.preconditions = preconditions;
		this.restEndPoint = restEndPoint;
		this.restTemplate = restTemplate;
	}

	@Override
	public TaskStatus getStatus(String trackingId) {
		return restTemplate.getForObject(restEndPoint.getBaseUri() + "/tasks/{taskID}/status", TaskStatus.class,
				trackingId);
	}

	@Override
	public TaskResult getResult(String trackingId) {
		return restTemplate.getForObject(restEndPoint.getBaseUri() + "/tasks/{taskID}/result", TaskResult.class,
				trackingId);
	}

	@Override
	public TaskLogPage getLogMessages(String trackingId, TaskLogLevel level, int fromIndex, int limit) {
		// Query values are filled in the same order as the arguments, so from 20 and limit 50
		// become from=20&limit=50 in the URL.
		return restTemplate.getForObject(
				restEndPoint.getBaseUri() + "/tasks/{taskID}/logs?level={level}&from={from}&limit={limit}", TaskLogPage.class,
				trackingId, level, fromIndex, limit);
	}

	@Override
	public void cancel(String trackingId) {
		Preconditions.checkNotNull(trackingId, "trackingId");
		// Only cancel enforces the background-thread rule. A failed POST is logged as a warning
		// and swallowed, so callers see no error.
		preconditions.checkBackgroundThread();
		try {
			restTemplate.postForObject(restEndPoint.getBaseUri() + "/tasks/{taskId}/cancel", "", String.class,
					trackingId);
		} catch (Exception ex) {
			LOGGER.warn("Cancel task failed: " + ex);
		}
	}

}
