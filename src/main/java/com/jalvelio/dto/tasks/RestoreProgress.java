/*
 * A field-less status value; the visitor learns only its type.
 */
package com.jalvelio.dto.tasks;

public class RestoreProgress extends TaskStatusValue {

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
