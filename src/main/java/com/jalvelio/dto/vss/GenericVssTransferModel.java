/*
 * Immutable list of the selected VSS writer components, as exchanged in JSON.
 */
package com.jalvelio.dto.vss;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

// The VSS writer components selected for backup, e.g. "Microsoft Hyper-V VSS Writer\\VM1".
public class GenericVssTransferModel {

    private final List<String> selectedComponents;

    @JsonCreator
    public GenericVssTransferModel(@JsonProperty("selectedComponents") @Nullable List<String> selectedComponents) {
        // A null or absent list becomes empty; the copy is detached from the caller's list and
        // throws on a null element, so GenericVssModelIO gets only non-null roots.
        this.selectedComponents = selectedComponents == null ? ImmutableList.of() : ImmutableList.copyOf(selectedComponents);
    }

    public List<String> getSelectedComponents() {
        return selectedComponents;
    }
}
