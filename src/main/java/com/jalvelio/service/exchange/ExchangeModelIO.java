package com.jalvelio.service.exchange;

import com.jalvelio.exchange.model.ExchangeModel;
import com.jalvelio.exchange.model.SelectionModel;

public class ExchangeModelIO {

    /**
     * The selected mailbox databases are the inclusion roots.
     */
    public ExchangeModel load(ExchangeBackupModel model) {
        return new ExchangeModel(new SelectionModel(model.getTransferModel().getSelectedDatabases()));
    }
}
