// Part of the stand-in for the backup agent service: all tasks started since the agent started.
package com.jalvelio.stubs.agent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tasks {

    private final Map<String, AgentTask> tasks = new LinkedHashMap<>();

    /** Starts the task on its own thread; returns its id. */
    public synchronized String start(AgentTask task) {
        tasks.put(task.getId(), task);
        task.start();
        return task.getId();
    }

    public synchronized AgentTask get(String id) {
        return tasks.get(id);
    }

    public synchronized List<AgentTask> list() {
        return new ArrayList<>(tasks.values());
    }

    synchronized void cancelAll() {
        tasks.values().forEach(AgentTask::cancel);
    }
}
