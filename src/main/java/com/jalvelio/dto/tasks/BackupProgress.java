/*
 * Task status value that hands itself to the visitor's BackupProgress overload.
 */
package com.jalvelio.dto.tasks;

public class BackupProgress extends TaskStatusValue {

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
