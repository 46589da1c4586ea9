/*
 * Wraps the SelectionModel that GenericVssModelIO.load builds from the selected VSS components,
 * reusing the Exchange model's selection type.
 */
package com.jalvelio.service.generic;

import com.jalvelio.exchange.model.SelectionModel;

/**
 * The loaded generic VSS (VSS writers) selection.
 */
public class GenericVssModel {

    private final SelectionModel selectionModel;

    public GenericVssModel(SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }
}
