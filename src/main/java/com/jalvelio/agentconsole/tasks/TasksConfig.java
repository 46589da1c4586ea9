/*
 * Spring configuration whose component scan of this package picks up RestTasksModel.
 */
package com.jalvelio.agentconsole.tasks;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class TasksConfig {

	public TasksConfig() {
	}

}
