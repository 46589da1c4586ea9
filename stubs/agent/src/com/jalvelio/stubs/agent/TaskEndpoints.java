// Part of the stand-in for the backup agent service: /tasks (list, status, result, logs, cancel).
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.tasks.TaskLogLevel;
import com.jalvelio.dto.tasks.TaskResult;
import com.jalvelio.dto.tasks.TaskStatusList;
import com.jalvelio.dto.tasks.TaskStatusListEntry;

class TaskEndpoints {

    private final Tasks tasks;

    TaskEndpoints(Tasks tasks) {
        this.tasks = tasks;
    }

    void register(Router router) {
        router.get("/tasks", request -> new TaskStatusList(tasks.list().stream()
                .map(task -> new TaskStatusListEntry(task.getId(), task.getStatus(), task.getTypeName(), task.getTime()))
                .toList()));
        router.get("/tasks/{id}/status", request -> task(request).getStatus());
        router.get("/tasks/{id}/result", request -> {
            TaskResult result = task(request).getResult();
            if (result == null) {
                throw HttpError.conflict("The task has not completed yet");
            }
            return result;
        });
        router.get("/tasks/{id}/logs", request -> {
            AgentTask task = task(request);
            String level = request.query("level");
            TaskLogLevel minimum;
            try {
                minimum = level == null ? TaskLogLevel.INFO : TaskLogLevel.valueOf(level);
            } catch (IllegalArgumentException e) {
                throw HttpError.badRequest("Unknown log level: " + level);
            }
            return task.getLog(minimum, request.queryInt("from", 0), request.queryInt("limit", 100));
        });
        router.post("/tasks/{id}/cancel", request -> {
            task(request).cancel();
            return null;
        });
    }

    private AgentTask task(Request request) {
        AgentTask task = tasks.get(request.variable("id"));
        if (task == null) {
            throw HttpError.notFound("No such task: " + request.variable("id"));
        }
        return task;
    }
}
