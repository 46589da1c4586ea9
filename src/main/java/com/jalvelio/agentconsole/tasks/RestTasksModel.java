/*
 * Supplies the task list for the tasks UI. It reads all tasks from the server's /tasks endpoint
 * and turns each entry into a task event. Spring creates it as a component with the shared
 * precondition checker, endpoint and RestTemplate.
 */
package com.jalvelio.agentconsole.tasks;

import com.jalvelio.dto.tasks.TaskStatusList;
import com.jalvelio.dto.tasks.TaskStatusListEntry;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.tasks.AbstractTasksModel;
import com.jalvelio.ui.tasks.TaskActivationEvent;
import com.jalvelio.ui.tasks.TaskCompletionEvent;
import com.jalvelio.ui.tasks.TaskEvent;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
class RestTasksModel extends AbstractTasksModel {

	private final UiPreconditions preconditions;
	private final RestEndPoint restEndPoint;
	private final RestTemplate restTemplate;

	@Autowired
	RestTasksModel(UiPreconditions preconditions, RestEndPoint restEndPoint, RestTemplate restTemplate) {
		this.preconditions = preconditions;
		this.restEndPoint = restEndPoint;
		this.restTemplate = restTemplate;
	}

	public TaskEvent[] getTasks() {
		// The method makes a blocking HTTP call, so this check requires it to run off the event
		// thread.
		preconditions.checkBackgroundThread();

		final List<TaskStatusListEntry> taskStatusList = restTemplate
				.getForObject(restEndPoint.getBaseUri() + "/tasks", TaskStatusList.class).getTasks();

		final List<TaskEvent> events = new ArrayList<>(taskStatusList.size());
		for (TaskStatusListEntry entry : taskStatusList) {
			// Only ACTIVE and COMPLETED entries become events. Any other status type falls through
			// the switch and is dropped, so the returned array can be shorter than the server's
			// list.
			switch (entry.getTaskStatus().getType()) {
			case ACTIVE:
				events.add(new TaskActivationEvent(entry.getId(), entry.getTaskType(), entry.getTaskTime()));
				break;
			case COMPLETED:
				events.add(new TaskCompletionEvent(entry.getId(), entry.getTaskType(), entry.getTaskTime()));
				break;
			}

		}

		return events.toArray(new TaskEvent[events.size()]);
	}
}
