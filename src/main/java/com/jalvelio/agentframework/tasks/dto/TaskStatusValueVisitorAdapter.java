/*
 * Lets a subclass handle only some kinds of task status. Each visit overload has an empty body, so
 * a status type that the subclass does not override is ignored silently.
 */
package com.jalvelio.agentframework.tasks.dto;

import com.jalvelio.dto.tasks.AnalysisProgress;
import com.jalvelio.dto.tasks.BackupProgress;
import com.jalvelio.dto.tasks.LogDeletionProgress;
import com.jalvelio.dto.tasks.RestoreProgress;
import com.jalvelio.dto.tasks.RestoreSourcePreparationProgress;
import com.jalvelio.dto.tasks.RollupProgress;
import com.jalvelio.dto.tasks.SizeCalcProgress;
import com.jalvelio.dto.tasks.SummaryProgress;
import com.jalvelio.dto.tasks.TaskStatusCompoundProgress;
import com.jalvelio.dto.tasks.TaskStatusGenericProgress;
import com.jalvelio.dto.tasks.TaskStatusValueVisitor;

// Ignores every progress type; subclasses override the ones they show.
public abstract class TaskStatusValueVisitorAdapter implements TaskStatusValueVisitor {

    /**
     * Receives the value that TaskDto.toGenericProgress builds around a single progress record.
     */
    @Override
    public void visit(TaskStatusGenericProgress subject) {
    }

    /**
     * Receives the value that AbstractCompoundTask builds. It holds two snapshots, overall and
     * current, so an override usually reads both.
     */
    @Override
    public void visit(TaskStatusCompoundProgress subject) {
    }

    /**
     * Backup, restore, size calculation and the later types each have their own overload.
     * Overriding one overload leaves the others ignored.
     */
    @Override
    public void visit(BackupProgress subject) {
    }

    @Override
    public void visit(RestoreProgress subject) {
    }

    @Override
    public void visit(SizeCalcProgress subject) {
    }

    @Override
    public void visit(RollupProgress subject) {
    }

    @Override
    public void visit(RestoreSourcePreparationProgress subject) {
    }

    @Override
    public void visit(SummaryProgress subject) {
    }

    @Override
    public void visit(AnalysisProgress subject) {
    }

    @Override
    public void visit(LogDeletionProgress subject) {
    }
}
