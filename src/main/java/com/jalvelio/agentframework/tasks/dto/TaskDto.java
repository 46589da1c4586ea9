/*
 * Converts task progress into forms the UI uses: a whole percentage, and a generic status value
 * that wraps one progress record.
 */
package com.jalvelio.agentframework.tasks.dto;

import com.jalvelio.dto.tasks.TaskProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;
import com.jalvelio.dto.tasks.TaskStatusValue;

public final class TaskDto {

    private TaskDto() {
    }

    // 0..100; 0 when the maximum is unknown (<= 0).
    public static int toPercentComplete(TaskProgress progress) {
        if (progress.getMaximum() <= 0) {
            return 0;
        }
        // Clamps position to the range 0 to maximum, so position 150 of 100 gives 100. Integer
        // division truncates, so 37 of 200 gives 18.
        long position = Math.max(0, Math.min(progress.getPosition(), progress.getMaximum()));
        return (int) (position * 100 / progress.getMaximum());
    }

    public static TaskStatusValue toGenericProgress(String message, long position, long maximum) {
        return new TaskStatusGenericProgress(new TaskProgress(message, position, maximum));
    }
}
