/*
 * A field-less status value; only its type reaches the visitor.
 */
package com.jalvelio.dto.tasks;

public class SizeCalcProgress extends TaskStatusValue {

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
