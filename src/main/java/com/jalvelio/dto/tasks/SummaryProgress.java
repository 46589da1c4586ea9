/*
 * Carries no data: the visitor overload chosen is its whole content.
 */
package com.jalvelio.dto.tasks;

public class SummaryProgress extends TaskStatusValue {

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
