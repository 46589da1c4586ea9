/*
 * Carries no data; accept picks the visitor overload for this type.
 */
package com.jalvelio.dto.tasks;

public class RollupProgress extends TaskStatusValue {

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
