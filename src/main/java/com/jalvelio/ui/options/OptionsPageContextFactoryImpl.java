/*
 * Creates a fresh OptionsPageContext on each createContext call. It builds new UI models around
 * the shared REST endpoint, RestTemplate and ObjectMapper, starts a transaction on the connected
 * settings, and passes these with the injected singletons into the context constructor. Spring
 * creates the component through its constructor and supplies every dependency. The ObjectMapper,
 * the proxy helpers and the scheduler settings are used only to build models and never reach the
 * context. Because the models are new per call, two contexts built here do not share model
 * instances.
 */
package com.jalvelio.ui.options;

import com.jalvelio.common.StringResource;
import com.jalvelio.mapper.throttle.ThrottleScheduleMapper;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.account.AccountInfoPanelFactory;
import com.jalvelio.ui.account.ChangePasswordFlow;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.folders.WorkingFoldersEditor;
import com.jalvelio.ui.folders.WorkingFoldersModelFactory;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.logging.LogDeletionProgressPage;
import com.jalvelio.ui.model.UiAccount;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.options.models.AdvancedCommunicationsUiModel;
import com.jalvelio.ui.options.models.AdvancedPerformancePageUiModel;
import com.jalvelio.ui.options.models.EmailUiModel;
import com.jalvelio.ui.options.models.ExclusionsUiModel;
import com.jalvelio.ui.options.models.LocalCopyUiModel;
import com.jalvelio.ui.options.pages.AdvancedPerformancePageService;
import com.jalvelio.ui.options.pages.BackupScheduleUiModel;
import com.jalvelio.ui.proxy.UiProxyModelRestEndPoint;
import com.jalvelio.ui.proxy.UiProxyModelValidator;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.schedule.UiScheduleEditorFactory;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.ConnectionTransferLimitEnabledSetting;
import com.jalvelio.ui.settings.ConnectionTransferLimitSetting;
import com.jalvelio.ui.settings.SchedulerActiveSetting;
import com.jalvelio.ui.settings.SchedulerTimeSetting;
import com.jalvelio.ui.settings.VssEnabledSetting;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Builds an {@link OptionsPageContext} with freshly created UI models and a new settings transaction.
 */
@Component
class OptionsPageContextFactoryImpl implements OptionsPageContextFactory {
    /**
     * UI String Resources
     */
    private final StringResource strRes;
    /**
     * Shared REST pair; the REST-backed models created here and the context itself all use these
     * same two objects.
     */
    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final AsyncRequestService asyncRequestService;
    private final AdvancedPerformancePageService advancedPerformancePageService;
    /**
     * Live settings source; the context gets only a transaction begun on it, while
     * BackupScheduleUiModel is given this object directly.
     */
    private final ConnectedUiSettings settings;
    private final UiAccount account;
    private final EventBus eventBus;
    /**
     * Used only to construct the UI models and not forwarded to the context.
     */
    private final ObjectMapper objectMapper;
    private final AccountInfoPanelFactory accountInfoPanelFactory;
    private final ChangePasswordFlow changePasswordFlow;
    private final UiImages uiImages;
    private final WorkingFoldersEditor workingFoldersEditor;
    private final WorkingFoldersModelFactory workingFoldersModelFactory;
    private final UiGraphics uiGraphics;
    private final ConnectionTransferLimitEnabledSetting connectionTransferLimitEnabledSetting;
    private final ConnectionTransferLimitSetting connectionTransferLimitSetting;
    private final ThrottleScheduleMapper throttleScheduleMapper;
    /**
     * Both used solely for AdvancedCommunicationsUiModel, which, unlike the other models, takes
     * neither the REST pair nor the ObjectMapper.
     */
    private final UiProxyModelRestEndPoint uiProxyModelRestEndPoint;
    private final UiProxyModelValidator uiProxyModelValidator;
    private final FileChooserFactory fileChooserFactory;
    private final UiScheduleEditorFactory scheduleEditorFactory;
    /**
     * Used only by BackupScheduleUiModel.
     */
    private final SchedulerTimeSetting schedulerTimeSetting;
    private final SchedulerActiveSetting schedulerActiveSetting;
    private final VssEnabledSetting vssEnabledSetting;
    private final LogDeletionProgressPage.ControllerAttacher logDeletionProgressControllerAttacher;

    @SuppressWarnings("squid:S00107")
    @Autowired
    public OptionsPageContextFactoryImpl(
            StringResource strRes,
            RestEndPoint restEndPoint,
            RestTemplate restTemplate,
            AsyncRequestService asyncRequestService,
            AdvancedPerformancePageService advancedPerformancePageService,
            ConnectedUiSettings settings,
            UiAccount account,
            AccountInfoPanelFactory accountInfoPanelFactory,
            ChangePasswordFlow changePasswordFlow,
            UiImages uiImages,
            WorkingFoldersEditor workingFoldersEditor,
            WorkingFoldersModelFactory workingFoldersModelFactory,
            UiGraphics uiGraphics,
            EventBus eventBus,
            ObjectMapper objectMapper,
            ConnectionTransferLimitEnabledSetting connectionTransferLimitEnabledSetting,
            ConnectionTransferLimitSetting connectionTransferLimitSetting,
            ThrottleScheduleMapper throttleScheduleMapper,
            FileChooserFactory fileChooserFactory,
            UiProxyModelRestEndPoint uiProxyModelRestEndPoint,
            UiProxyModelValidator uiProxyModelValidator,
            UiScheduleEditorFactory scheduleEditorFactory,
            SchedulerTimeSetting schedulerTimeSetting,
            SchedulerActiveSetting schedulerActiveSetting,
            VssEnabledSetting vssEnabledSetting,
            LogDeletionProgressPage.ControllerAttacher logDeletionProgressControllerAttacher) {
        this.strRes = strRes;
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.asyncRequestService = asyncRequestService;
        this.advancedPerformancePageService = advancedPerformancePageService;
        this.settings = settings;
        this.account = account;
        this.eventBus = eventBus;
        this.objectMapper = objectMapper;
        this.accountInfoPanelFactory = accountInfoPanelFactory;
        this.changePasswordFlow = changePasswordFlow;
        this.uiImages = uiImages;
        this.workingFoldersEditor = workingFoldersEditor;
        this.workingFoldersModelFactory = workingFoldersModelFactory;
        this.uiGraphics = uiGraphics;
        this.connectionTransferLimitEnabledSetting = connectionTransferLimitEnabledSetting;
        this.connectionTransferLimitSetting = connectionTransferLimitSetting;
        this.throttleScheduleMapper = throttleScheduleMapper;
        this.fileChooserFactory = fileChooserFactory;
        this.uiProxyModelRestEndPoint = uiProxyModelRestEndPoint;
        this.uiProxyModelValidator = uiProxyModelValidator;
        this.scheduleEditorFactory = scheduleEditorFactory;
        this.schedulerTimeSetting = schedulerTimeSetting;
        this.schedulerActiveSetting = schedulerActiveSetting;
        this.vssEnabledSetting = vssEnabledSetting;
        this.logDeletionProgressControllerAttacher = logDeletionProgressControllerAttacher;
    }

    /**
     * Each call allocates new model objects, so state held in a model during one options session
     * is not carried into the next context.
     */
    @Override
    public OptionsPageContext createContext() {
        // Three models are built from the same endpoint, template and mapper triple.
        ExclusionsUiModel exclusionsUiModel = new ExclusionsUiModel(restEndPoint, restTemplate, objectMapper);
        AdvancedPerformancePageUiModel advancedPerformancePageUiModel =
                new AdvancedPerformancePageUiModel(restEndPoint, restTemplate, objectMapper);
        // Must exist before EmailUiModel, which receives this instance; the email model and the
        // local copy page therefore work on one shared local copy model.
        LocalCopyUiModel localCopyUiModel = new LocalCopyUiModel(restEndPoint, restTemplate, objectMapper);
        AdvancedCommunicationsUiModel advancedCommunicationsUiModel =
                new AdvancedCommunicationsUiModel(uiProxyModelRestEndPoint, uiProxyModelValidator);
        EmailUiModel emailUiModel =
                new EmailUiModel(restEndPoint, restTemplate, objectMapper, localCopyUiModel);
        // Gets the connected settings themselves rather than the transaction begun below, along
        // with the scheduler time and active settings.
        BackupScheduleUiModel backupScheduleUiModel =
                new BackupScheduleUiModel(
                        restTemplate,
                        restEndPoint,
                        objectMapper,
                        settings,
                        schedulerTimeSetting,
                        schedulerActiveSetting);

        // Arguments are positional and must follow OptionsPageContext's constructor order; there,
        // fileChooserFactory comes before scheduleEditorFactory. beginTransaction is called once
        // here, so all pages of the new context share one transaction.
        return new OptionsPageContext(
                strRes,
                restEndPoint,
                restTemplate,
                asyncRequestService,
                advancedPerformancePageService,
                settings.beginTransaction(),
                account,
                eventBus,
                exclusionsUiModel,
                advancedPerformancePageUiModel,
                localCopyUiModel,
                advancedCommunicationsUiModel,
                emailUiModel,
                backupScheduleUiModel,
                accountInfoPanelFactory,
                changePasswordFlow,
                uiImages,
                workingFoldersEditor,
                workingFoldersModelFactory,
                logDeletionProgressControllerAttacher,
                uiGraphics,
                connectionTransferLimitEnabledSetting,
                connectionTransferLimitSetting,
                throttleScheduleMapper,
                fileChooserFactory,
                scheduleEditorFactory,
                vssEnabledSetting);
    }
}
