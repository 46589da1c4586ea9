/*
 * Task status value that hands itself to the visitor's AnalysisProgress overload.
 */
package com.jalvelio.dto.tasks;

public class AnalysisProgress extends TaskStatusValue {

    @Override
    public void accept(TaskStatusValueVisitor visitor) {
        visitor.visit(this);
    }
}
