package com.jalvelio.exchange.model;

import java.util.List;

/**
 * What is selected for backup: the inclusion roots.
 */
public class SelectionModel {

    private final List<String> inclusionRoots;

    public SelectionModel(List<String> inclusionRoots) {
        this.inclusionRoots = List.copyOf(inclusionRoots);
    }

    public boolean hasInclusionRoots() {
        return !inclusionRoots.isEmpty();
    }
}
