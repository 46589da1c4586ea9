/*
 * Holds the Exchange backup selection that ExchangeModelIO.load builds; it only wraps a
 * SelectionModel.
 */
package com.jalvelio.exchange.model;

/**
 * The loaded Exchange backup selection.
 */
public class ExchangeModel {

    private final SelectionModel selectionModel;

    public ExchangeModel(SelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    public SelectionModel getSelectionModel() {
        return selectionModel;
    }
}
