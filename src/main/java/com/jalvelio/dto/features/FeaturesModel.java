/*
 * Groups the optional per-feature settings, VSS, FSR, Exchange and SQL, into one JSON object. Any
 * part may be absent: the fields keep a null argument as is, and each getter wraps it in an
 * Optional, so callers test for presence instead of null.
 */
package com.jalvelio.dto.features;

import com.jalvelio.dto.exchange.ExchangeTransferModel;
import com.jalvelio.dto.fsr.FsrTransferModel;
import com.jalvelio.dto.sql.SqlTransferModel;
import com.jalvelio.dto.vss.GenericVssTransferModel;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

import javax.annotation.Nullable;

public class FeaturesModel {

    @Nullable
    private final GenericVssTransferModel vssModel;
    @Nullable
    private final FsrTransferModel fsrModel;
    @Nullable
    private final ExchangeTransferModel exchangeModel;
    @Nullable
    private final SqlTransferModel sqlModel;

    /**
     * No defaults are applied here, so an absent part stays absent rather than becoming an empty
     * model.
     */
    @JsonCreator
    public FeaturesModel(@JsonProperty("vssModel") @Nullable GenericVssTransferModel vssModel,
            @JsonProperty("fsrModel") @Nullable FsrTransferModel fsrModel,
            @JsonProperty("exchangeModel") @Nullable ExchangeTransferModel exchangeModel,
            @JsonProperty("sqlModel") @Nullable SqlTransferModel sqlModel) {
        this.vssModel = vssModel;
        this.fsrModel = fsrModel;
        this.exchangeModel = exchangeModel;
        this.sqlModel = sqlModel;
    }

    public Optional<GenericVssTransferModel> getVssModel() {
        return Optional.ofNullable(vssModel);
    }

    public Optional<FsrTransferModel> getFsrModel() {
        return Optional.ofNullable(fsrModel);
    }

    public Optional<ExchangeTransferModel> getExchangeModel() {
        return Optional.ofNullable(exchangeModel);
    }

    public Optional<SqlTransferModel> getSqlModel() {
        return Optional.ofNullable(sqlModel);
    }
}
