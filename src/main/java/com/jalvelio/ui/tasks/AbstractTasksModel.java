package com.jalvelio.ui.tasks;

/** The agent's current tasks (a blocking call: use off the EDT). */
public abstract class AbstractTasksModel {

    public abstract TaskEvent[] getTasks();
}
