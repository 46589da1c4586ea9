package com.jalvelio.service.exchange;

import com.jalvelio.exchange.model.ExchangeModel;
import com.jalvelio.exchange.model.SelectionModel;

import java.util.List;

public class ExchangeModelIO {

    /**
     * ExchangeTransferModel carries no selection yet, so the loaded model has no inclusion roots.
     */
    public ExchangeModel load(ExchangeBackupModel model) {
        return new ExchangeModel(new SelectionModel(List.of()));
    }
}
