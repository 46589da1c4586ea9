package com.jalvelio.dto.tasks;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

// The wire carries the subtype as "type": "<simple class name>".
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(ConnectAccountSuccess.class),
        @JsonSubTypes.Type(RetrieveSettingsSuccess.class) })
public abstract class TaskSuccessResult {
}
