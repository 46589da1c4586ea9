/*
 * Works out, for each of four backup feature kinds, whether the current features model holds an
 * active selection, and packs the four answers into an immutable FeatureSelection.
 * getFeatureSelection fetches the features model once and hands it to one check per kind. The VSS
 * and Exchange checks load a full model through their IO helper and ask whether its selection has
 * inclusion roots. The FSR check reads an enabled flag, and the SQL check asks the SQL IO helper
 * whether the transfer model is empty. Any kind whose transfer model is absent counts as not
 * selected.
 */
package com.jalvelio.ui.options.pages;

import com.jalvelio.dto.exchange.ExchangeTransferModel;
import com.jalvelio.dto.features.FeaturesModel;
import com.jalvelio.dto.fsr.FsrTransferModel;
import com.jalvelio.dto.sql.SqlTransferModel;
import com.jalvelio.dto.vss.GenericVssTransferModel;
import com.jalvelio.exchange.model.ExchangeModel;
import com.jalvelio.service.exchange.ExchangeBackupModel;
import com.jalvelio.service.exchange.ExchangeModelIO;
import com.jalvelio.service.generic.GenericVssModel;
import com.jalvelio.service.generic.GenericVssModelIO;
import com.jalvelio.ui.features.FeaturesUiService;
import com.jalvelio.ui.sql.SqlUiModelIO;

import java.util.Optional;

public class AdvancedPerformancePageService {

  private final FeaturesUiService featuresUiService;
  private final GenericVssModelIO genericVssModelIO;
  private final ExchangeModelIO exchangeModelIO;
  private final SqlUiModelIO sqlModelIO;

  public AdvancedPerformancePageService(FeaturesUiService featuresUiService, GenericVssModelIO genericVssModelIO,
      ExchangeModelIO exchangeModelIO, SqlUiModelIO sqlModelIO) {
    this.featuresUiService = featuresUiService;
    this.genericVssModelIO = genericVssModelIO;
    this.exchangeModelIO = exchangeModelIO;
    this.sqlModelIO = sqlModelIO;
  }

  /**
   * Each call fetches the features model again and calls the VSS and Exchange load methods again,
   * so the result is a snapshot that does not follow later edits.
   */
  FeatureSelection getFeatureSelection() {
    FeaturesModel features = featuresUiService.getFeatures();
    return new FeatureSelection(
        hasGenericVssSelection(features.getVssModel()),
        hasFsrSelection(features),
        hasExchangeSelection(features),
        hasSqlSelection(features)
    );
  }

  /**
   * Unlike the other checks, this one takes only the Optional; an empty Optional returns false
   * without touching the IO helper.
   */
  private boolean hasGenericVssSelection(Optional<GenericVssTransferModel> transferModel) {
    if (transferModel.isPresent()) {
      GenericVssModel model = genericVssModelIO.load(transferModel.get());
      return model.getSelectionModel().hasInclusionRoots();
    }
    return false;
  }

  private boolean hasFsrSelection(FeaturesModel featuresModel) {
    return featuresModel.getFsrModel().map(FsrTransferModel::isEnabled).orElse(false);
  }

  private boolean hasExchangeSelection(FeaturesModel featuresModel) {
    Optional<ExchangeTransferModel> model = featuresModel.getExchangeModel();
    if (model.isPresent()) {
      // The Exchange loader takes an ExchangeBackupModel rather than the transfer model, so the
      // transfer model is wrapped first, with false as the second constructor argument.
      ExchangeBackupModel backupModel = new ExchangeBackupModel(model.get(), false);
      ExchangeModel m = exchangeModelIO.load(backupModel);
      return m.getSelectionModel().hasInclusionRoots();
    }
    return false;
  }

  private boolean hasSqlSelection(FeaturesModel featuresModel) {
    Optional<SqlTransferModel> model = featuresModel.getSqlModel();
    // Selected means the SQL IO helper reports the model as not empty; an absent model maps to
    // false.
    return model
        .map(sqlTransferModel -> !sqlModelIO.isEmpty(sqlTransferModel)).orElse(false);
  }

  /**
   * Immutable holder of the four per-kind flags, read through the is-getters; toString prints all
   * four by name.
   */
  static class FeatureSelection {

    private final boolean genericVssSelection;
    private final boolean fsrSelection;
    private final boolean exchangeSelection;
    private final boolean sqlSelection;

    /**
     * The no-argument form means nothing is selected for any kind.
     */
    FeatureSelection() {
      this(false, false, false, false);
    }

    FeatureSelection(boolean genericVssSelection, boolean fsrSelection,
        boolean exchangeSelection, boolean sqlSelection) {
      this.genericVssSelection = genericVssSelection;
      this.fsrSelection = fsrSelection;
      this.exchangeSelection = exchangeSelection;
      this.sqlSelection = sqlSelection;
    }

    boolean isGenericVssSelection() {
      return genericVssSelection;
    }

    boolean isFsrSelection() {
      return fsrSelection;
    }

    boolean isExchangeSelection() {
      return exchangeSelection;
    }

    boolean isSqlSelection() {
      return sqlSelection;
    }

    @Override
    public String toString() {
      return "FeatureSelection{" +
          "genericVssSelection=" + genericVssSelection +
          ", fsrSelection=" + fsrSelection +
          ", exchangeSelection=" + exchangeSelection +
          ", sqlSelection=" + sqlSelection +
          '}';
    }
  }
}
