package com.jalvelio.service.generic;

import com.jalvelio.dto.vss.GenericVssTransferModel;
import com.jalvelio.exchange.model.SelectionModel;

public class GenericVssModelIO {

    /**
     * The selected VSS writer components are the inclusion roots.
     */
    public GenericVssModel load(GenericVssTransferModel transferModel) {
        return new GenericVssModel(new SelectionModel(transferModel.getSelectedComponents()));
    }
}
