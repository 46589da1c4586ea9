package com.jalvelio.service.exchange;

import com.jalvelio.dto.exchange.ExchangeTransferModel;

/**
 * The Exchange transfer DTO, ready for {@link ExchangeModelIO#load}.
 */
public class ExchangeBackupModel {

    private final ExchangeTransferModel transferModel;

    /**
     * @param restore not used yet (the GUI passes false)
     */
    public ExchangeBackupModel(ExchangeTransferModel transferModel, boolean restore) {
        this.transferModel = transferModel;
    }

    ExchangeTransferModel getTransferModel() {
        return transferModel;
    }
}
