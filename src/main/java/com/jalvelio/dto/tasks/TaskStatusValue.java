/*
 * Root of the polymorphic task status values: Jackson picks the concrete class from the "type"
 * property, and code reacts to a value through accept, which calls the visitor overload for its
 * runtime class.
 */
package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

// The wire carries the subtype as "type": "<simple class name>".
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Only the listed classes are known type ids; a new subclass must be added here, or JSON
        // naming it fails to deserialize.
        @JsonSubTypes.Type(TaskStatusGenericProgress.class),
        @JsonSubTypes.Type(TaskStatusCompoundProgress.class),
        @JsonSubTypes.Type(BackupProgress.class),
        @JsonSubTypes.Type(RestoreProgress.class),
        @JsonSubTypes.Type(SizeCalcProgress.class),
        @JsonSubTypes.Type(RollupProgress.class),
        @JsonSubTypes.Type(RestoreSourcePreparationProgress.class),
        @JsonSubTypes.Type(SummaryProgress.class),
        @JsonSubTypes.Type(AnalysisProgress.class),
        @JsonSubTypes.Type(LogDeletionProgress.class) })
public abstract class TaskStatusValue {

    public abstract void accept(TaskStatusValueVisitor visitor);
}
