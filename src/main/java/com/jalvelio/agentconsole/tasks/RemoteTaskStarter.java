/*
 * Callback that starts a remote task and returns a String for RemoteTaskProgressMonitorTask.
 */
package com.jalvelio.agentconsole.tasks;

public interface RemoteTaskStarter {

    String startTask();
}
