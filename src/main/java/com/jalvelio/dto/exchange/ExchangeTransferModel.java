/*
 * Immutable JSON holder for a list of selected database names, built by Jackson through the
 * annotated constructor.
 */
package com.jalvelio.dto.exchange;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

// The Exchange mailbox databases selected for backup.
public class ExchangeTransferModel {

    private final List<String> selectedDatabases;

    @JsonCreator
    public ExchangeTransferModel(@JsonProperty("selectedDatabases") @Nullable List<String> selectedDatabases) {
        // A null list becomes empty and any other list is copied into an immutable one, so
        // getSelectedDatabases() never returns null and can't be changed; a null element makes
        // copyOf throw.
        this.selectedDatabases = selectedDatabases == null ? ImmutableList.of() : ImmutableList.copyOf(selectedDatabases);
    }

    public List<String> getSelectedDatabases() {
        return selectedDatabases;
    }
}
