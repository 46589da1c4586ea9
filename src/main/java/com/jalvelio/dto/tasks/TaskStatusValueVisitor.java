/*
 * One visit overload for each progress type. A subclass's accept calls visit(this), as
 * TaskStatusGenericProgress does, so a new progress type needs an overload here and in every
 * implementation.
 */
package com.jalvelio.dto.tasks;

public interface TaskStatusValueVisitor {

    void visit(TaskStatusGenericProgress subject);

    void visit(TaskStatusCompoundProgress subject);

    void visit(BackupProgress subject);

    void visit(RestoreProgress subject);

    void visit(SizeCalcProgress subject);

    void visit(RollupProgress subject);

    void visit(RestoreSourcePreparationProgress subject);

    void visit(SummaryProgress subject);

    void visit(AnalysisProgress subject);

    void visit(LogDeletionProgress subject);
}
