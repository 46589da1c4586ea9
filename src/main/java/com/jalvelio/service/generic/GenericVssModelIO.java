package com.jalvelio.service.generic;

import com.jalvelio.dto.vss.GenericVssTransferModel;
import com.jalvelio.exchange.model.SelectionModel;

import java.util.List;

public class GenericVssModelIO {

    /**
     * GenericVssTransferModel carries no selection yet, so the loaded model has no inclusion roots.
     */
    public GenericVssModel load(GenericVssTransferModel transferModel) {
        return new GenericVssModel(new SelectionModel(List.of()));
    }
}
