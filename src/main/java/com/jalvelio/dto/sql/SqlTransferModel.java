/*
 * Immutable JSON holder for the list of selected SQL databases.
 */
package com.jalvelio.dto.sql;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

// The SQL Server databases selected for backup, as "instance\\database".
public class SqlTransferModel {

    private final List<String> selectedDatabases;

    @JsonCreator
    public SqlTransferModel(@JsonProperty("selectedDatabases") @Nullable List<String> selectedDatabases) {
        // Null becomes an empty list and any other list an immutable copy, so the getter never
        // returns null and callers can't change it; a null element makes ImmutableList.copyOf
        // throw.
        this.selectedDatabases = selectedDatabases == null ? ImmutableList.of() : ImmutableList.copyOf(selectedDatabases);
    }

    public List<String> getSelectedDatabases() {
        return selectedDatabases;
    }
}
