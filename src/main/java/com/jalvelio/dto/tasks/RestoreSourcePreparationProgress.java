/*
 * A field-less status value routed to its own visitor overload.
 */
package com.jalvelio.dto.tasks;

public class RestoreSourcePreparationProgress extends TaskStatusValue {

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
