/*
 * Ties the option pages' models together so the dialog can refresh and save them as one. refresh
 * reloads the profiled exclusions and the settings transaction. commit hands every model's commit
 * to the async request service as one chain, with success and failure handlers supplied by the
 * caller.
 */
package com.jalvelio.ui.options.models;

import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.options.pages.BackupScheduleUiModel;
import com.jalvelio.ui.settings.UiSettingsTransaction;

import java.util.function.Consumer;

public class OptionsUiModel {
    private final UiSettingsTransaction settings;
    private final ExclusionsUiModel exclusionsUiModel;
    private final LocalCopyUiModel localCopyUiModel;
    private final AdvancedCommunicationsUiModel advancedCommunicationsUiModel;
    private final EmailUiModel emailModel;
    private final BackupScheduleUiModel backupScheduleUiModel;
    private final AdvancedPerformancePageUiModel advancedPerformancePageUiModel;
    private final AsyncRequestService asyncRequestService;

    public OptionsUiModel(UiSettingsTransaction settings,
                          ExclusionsUiModel exclusionsUiModel,
                          LocalCopyUiModel localCopyUiModel,
                          AdvancedCommunicationsUiModel advancedCommunicationsUiModel,
                          EmailUiModel emailModel,
                          BackupScheduleUiModel backupScheduleUiModel,
                          AdvancedPerformancePageUiModel advancedPerformancePageUiModel,
                          AsyncRequestService asyncRequestService) {
        this.settings = settings;
        this.exclusionsUiModel = exclusionsUiModel;
        this.localCopyUiModel = localCopyUiModel;
        this.advancedCommunicationsUiModel = advancedCommunicationsUiModel;
        this.emailModel = emailModel;
        this.backupScheduleUiModel = backupScheduleUiModel;
        this.advancedPerformancePageUiModel = advancedPerformancePageUiModel;
        this.asyncRequestService = asyncRequestService;
    }

    /**
     * Replaces the profiled exclusions while keeping any pending user exclusion edits.
     */
    public void refresh() {
        exclusionsUiModel.reloadProfiledExclusions();
        settings.reload();
    }

    /**
     * Each commit in this package returns without a request when its model was never loaded, or
     * for local copy never set, so pages the user did not open send nothing. The chain is built
     * and started here, and since this method returns nothing, the outcome reaches the caller only
     * through the two handlers.
     */
    public void commit(Runnable successHandler, Consumer<Throwable> errorHandler) {
        asyncRequestService.commandChain(
                settings::commit,
                exclusionsUiModel::commit,
                localCopyUiModel::commit,
                advancedCommunicationsUiModel::commit,
                emailModel::commit,
                backupScheduleUiModel::commit,
                advancedPerformancePageUiModel::commit
        )
                .withSuccessHandler(successHandler)
                .withFailureHandler(errorHandler)
                .start();
    }
}
