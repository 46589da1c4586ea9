/*
 * Holds the shared services, the settings transaction and the per-dialog UI models from which each
 * options page factory is built. Each page method passes a different subset of these references to
 * a page class's static getFactory and returns the resulting OptionPanelFactory. All pages built
 * from one context therefore share the same settings transaction and model instances. Two methods
 * query the backend with a blocking request through restTemplate at restEndPoint's base URI, and
 * advancedPerformancePage runs one of them while building its factory. optionsModel bundles the
 * same transaction and models into an OptionsUiModel.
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
import com.jalvelio.ui.options.models.OptionsUiModel;
import com.jalvelio.ui.options.pages.AdvancedCommunicationsPage;
import com.jalvelio.ui.options.pages.AdvancedPerformancePage;
import com.jalvelio.ui.options.pages.AdvancedPerformancePageService;
import com.jalvelio.ui.options.pages.BackupAccountPage;
import com.jalvelio.ui.options.pages.BackupSchedulePanel;
import com.jalvelio.ui.options.pages.BackupScheduleUiModel;
import com.jalvelio.ui.options.pages.DiskUsagePage;
import com.jalvelio.ui.options.pages.ExclusionsPage;
import com.jalvelio.ui.options.pages.LocalCopyPage;
import com.jalvelio.ui.options.pages.LoggingPage;
import com.jalvelio.ui.options.pages.ScriptsPage;
import com.jalvelio.ui.options.pages.WindowsImageBackupPage;
import com.jalvelio.ui.options.pages.email.EmailPage;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.schedule.UiScheduleEditorFactory;
import com.jalvelio.ui.settings.ConnectionTransferLimitEnabledSetting;
import com.jalvelio.ui.settings.ConnectionTransferLimitSetting;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.jalvelio.ui.settings.VssEnabledSetting;
import com.jalvelio.ui.throttle.UiThrottlePage;
import com.google.common.eventbus.EventBus;

import java.util.Optional;

import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Context object containing the key data items needed to construct the options pages
 */
public class OptionsPageContext {
    /**
     * Records failed backend queries, which are otherwise swallowed and turned into false.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(OptionsPageContext.class);
    /**
     * UI String Resources
     */
    private final StringResource strRes;
    /**
     * Base URI source and HTTP client; the pair goes together to pages that call the backend and
     * is used directly by the two capability queries below.
     */
    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final AsyncRequestService asyncRequestService;
    private final AdvancedPerformancePageService advancedPerformancePageService;
    /**
     * One settings transaction for the whole context; every page factory and optionsModel receive
     * this same object, so edits made on one page are visible to the others through it.
     */
    private final UiSettingsTransaction settings;
    private final UiAccount account;
    private final EventBus eventBus;
    /**
     * Per-context UI models; they go both to page factories and to optionsModel, so a page and the
     * combined model read and write the same instance.
     */
    private final ExclusionsUiModel exclusionsModel;
    private final AdvancedPerformancePageUiModel advancedPerformancePageUiModel;
    private final LocalCopyUiModel localCopyUiModel;
    private final AdvancedCommunicationsUiModel advancedCommunicationsUiModel;
    private final EmailUiModel emailUiModel;
    private final BackupScheduleUiModel backupScheduleUiModel;
    private final AccountInfoPanelFactory accountInfoPanelFactory;
    private final ChangePasswordFlow changePasswordFlow;
    private final UiImages uiImages;
    private final WorkingFoldersEditor workingFoldersEditor;
    private final WorkingFoldersModelFactory workingFoldersModelFactory;
    private final LogDeletionProgressPage.ControllerAttacher logDeletionProgressControllerAttacher;
    private final UiGraphics uiGraphics;
    /**
     * Passed only to the throttling page, together with throttleScheduleMapper.
     */
    private final ConnectionTransferLimitEnabledSetting connectionTransferLimitEnabledSetting;
    private final ConnectionTransferLimitSetting connectionTransferLimitSetting;
    private final ThrottleScheduleMapper throttleScheduleMapper;
    private final UiScheduleEditorFactory scheduleEditorFactory;
    private final FileChooserFactory fileChooserFactory;
    private final VssEnabledSetting vssEnabledSetting;

    /**
     * Suppresses the static-analysis rule on long parameter lists, since the context takes every
     * dependency of every page directly. Arguments are stored as given, with no copying or null
     * checks, so a null only surfaces when a page factory that needs it is built or used.
     */
    @SuppressWarnings("squid:S00107")
    public OptionsPageContext(
            StringResource strRes,
            RestEndPoint restEndPoint,
            RestTemplate restTemplate,
            AsyncRequestService asyncRequestService,
            AdvancedPerformancePageService advancedPerformancePageService,
            UiSettingsTransaction settings,
            UiAccount account,
            EventBus eventBus,
            ExclusionsUiModel exclusionsModel,
            AdvancedPerformancePageUiModel advancedPerformancePageUiModel,
            LocalCopyUiModel localCopyUiModel,
            AdvancedCommunicationsUiModel advancedCommunicationsUiModel,
            EmailUiModel emailPageUiModel,
            BackupScheduleUiModel backupScheduleUiModel,
            AccountInfoPanelFactory accountInfoPanelFactory,
            ChangePasswordFlow changePasswordFlow,
            UiImages uiImages,
            WorkingFoldersEditor workingFoldersEditor,
            WorkingFoldersModelFactory workingFoldersModelFactory,
            LogDeletionProgressPage.ControllerAttacher logDeletionProgressControllerAttacher,
            UiGraphics uiGraphics,
            ConnectionTransferLimitEnabledSetting connectionTransferLimitEnabledSetting,
            ConnectionTransferLimitSetting connectionTransferLimitSetting,
            ThrottleScheduleMapper throttleScheduleMapper,
            FileChooserFactory fileChooserFactory,
            UiScheduleEditorFactory scheduleEditorFactory,
            VssEnabledSetting vssEnabledSetting) {
        this.strRes = strRes;
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.asyncRequestService = asyncRequestService;
        this.advancedPerformancePageService = advancedPerformancePageService;
        this.settings = settings;
        this.account = account;
        this.eventBus = eventBus;
        this.exclusionsModel = exclusionsModel;
        this.advancedPerformancePageUiModel = advancedPerformancePageUiModel;
        this.localCopyUiModel = localCopyUiModel;
        this.backupScheduleUiModel = backupScheduleUiModel;
        this.advancedCommunicationsUiModel = advancedCommunicationsUiModel;
        this.emailUiModel = emailPageUiModel;
        this.accountInfoPanelFactory = accountInfoPanelFactory;
        this.changePasswordFlow = changePasswordFlow;
        this.uiImages = uiImages;
        this.workingFoldersEditor = workingFoldersEditor;
        this.workingFoldersModelFactory = workingFoldersModelFactory;
        this.logDeletionProgressControllerAttacher = logDeletionProgressControllerAttacher;
        this.uiGraphics = uiGraphics;
        this.connectionTransferLimitEnabledSetting = connectionTransferLimitEnabledSetting;
        this.connectionTransferLimitSetting = connectionTransferLimitSetting;
        this.throttleScheduleMapper = throttleScheduleMapper;
        this.fileChooserFactory = fileChooserFactory;
        this.scheduleEditorFactory = scheduleEditorFactory;
        this.vssEnabledSetting = vssEnabledSetting;
    }

    /**
     * Exposes the string resources to callers in this package.
     */
    StringResource strRes() {
        return  this.strRes;
    }

    /**
     * Calls isExchangeRunning while building the factory, so this method blocks on a backend
     * request and fixes the Exchange flag at that moment; if the request fails, the page is built
     * as if Exchange were not running.
     */
    OptionPanelFactory advancedPerformancePage() {
        return AdvancedPerformancePage.getFactory(
                strRes, asyncRequestService, advancedPerformancePageService, isExchangeRunning(), settings(),
                advancedPerformancePageUiModel, vssEnabledSetting);
    }

    /**
     * On each call, asks workingFoldersModelFactory for a working-folders model built on this
     * context's settings transaction; loggingPage makes a separate create call of its own.
     */
    OptionPanelFactory diskUsagePage() {
        return DiskUsagePage.getFactory(
                asyncRequestService, strRes,
                workingFoldersModelFactory.create(this.settings),
                settings(), workingFoldersEditor);
    }

    /**
     * Wires the page straight to the REST endpoint and template; whether the backend supports the
     * page is a separate question answered by isWindowsImageBackupPagePresent.
     */
    OptionPanelFactory windowsImageBackupPage() {
        return WindowsImageBackupPage.getFactory(asyncRequestService, this.restEndPoint, this.restTemplate, settings());
    }

    /**
     * Receives the account, the event bus, and the account panel and password-change helpers along
     * with the settings transaction; no other page method is given account or changePasswordFlow.
     */
    OptionPanelFactory backupAccountPage() {
        return BackupAccountPage.getFactory(
                asyncRequestService, settings(), account, restEndPoint, restTemplate, eventBus,
                accountInfoPanelFactory, changePasswordFlow, uiGraphics, strRes);
    }

    /**
     * The schedule page gets the editor factory and the BackupScheduleUiModel, which optionsModel
     * also wraps.
     */
    OptionPanelFactory backupSchedulePage() {
        return BackupSchedulePanel
                .getFactory(
                        asyncRequestService, strRes, settings(), scheduleEditorFactory,
                        backupScheduleUiModel);
    }

    /**
     * Uses the same exclusions model instance that optionsModel wraps.
     */
    OptionPanelFactory globalExclusionsPage() {
        return ExclusionsPage.getFactory(asyncRequestService, strRes, exclusionsModel());
    }

    /**
     * Also given the event bus, as backupAccountPage is.
     */
    OptionPanelFactory advancedCommunicationsPage() {
        return AdvancedCommunicationsPage.getFactory(
                asyncRequestService, strRes, advancedCommunicationsUiModel(), settings(), eventBus);
    }

    /**
     * Passes both transfer-limit settings and the throttle schedule mapper, which no other page
     * receives.
     */
    OptionPanelFactory throttlingPage() {
        return UiThrottlePage.getFactory(
                asyncRequestService, strRes, restEndPoint, restTemplate, settings(),
                connectionTransferLimitEnabledSetting, connectionTransferLimitSetting, throttleScheduleMapper);
    }

    /**
     * Same working-folders wiring as diskUsagePage, plus the log-deletion controller attacher.
     */
    OptionPanelFactory loggingPage() {
        return LoggingPage.getFactory(
                asyncRequestService, logDeletionProgressControllerAttacher, strRes,
                workingFoldersModelFactory.create(this.settings),
                settings(), workingFoldersEditor);
    }

    /**
     * Takes the owning dialog as a parameter and passes it through unchanged; no other page method
     * receives a window.
     */
    OptionPanelFactory scriptsPage(JDialog owner) {
        return ScriptsPage.getFactory(asyncRequestService, strRes, restEndPoint, restTemplate, owner,
                fileChooserFactory);
    }

    /**
     * When the context comes from OptionsPageContextFactoryImpl, this email model was built around
     * the same LocalCopyUiModel that localCopyUiModel returns, so the email and local copy pages
     * share state through it.
     */
    OptionPanelFactory emailPage() {
        return EmailPage.getFactory(asyncRequestService, restEndPoint, restTemplate, strRes, emailUiModel(), uiImages,
                settings());
    }

    /**
     * Returns whatever Optional LocalCopyPage.getFactory gives, so callers must handle an empty
     * result.
     */
    Optional<OptionPanelFactory> localCopyPage() {
        return LocalCopyPage.getFactory(
                asyncRequestService, strRes, settings(), localCopyUiModel(), fileChooserFactory);
    }

    /**
     * Performs a blocking GET on the base URI plus /wib/supported and returns the backend's
     * Boolean. Any RestClientException, such as a connection failure or an error status, is logged
     * and mapped to false, so an unreachable backend reads as not supported.
     */
    boolean isWindowsImageBackupPagePresent() {
        try {
            //noinspection ConstantConditions
            return this.restTemplate.getForObject(
                    this.restEndPoint.getBaseUri() + "/wib/supported", Boolean.class);
        } catch (RestClientException ex) {
            LOGGER.error("Failed to query API to determine if Windows Image Backup is present", ex);
            return false;
        }
    }

    /**
     * Same pattern as isWindowsImageBackupPagePresent against /exchange/running;
     * advancedPerformancePage calls it each time that factory is built.
     */
    private boolean isExchangeRunning() {
        try {
            //noinspection ConstantConditions
            return this.restTemplate.getForObject(
                    this.restEndPoint.getBaseUri() + "/exchange/running", Boolean.class);
        } catch (RestClientException ex) {
            LOGGER.error("Failed to query API to determine if Exchange is running", ex);
            return false;
        }
    }

    /**
     * Public accessors expose the shared transaction, the models and the REST pair to code outside
     * the package.
     */
    public UiSettingsTransaction settings() {
        return this.settings;
    }

    public ExclusionsUiModel exclusionsModel() {
        return this.exclusionsModel;
    }

    public LocalCopyUiModel localCopyUiModel() {
        return this.localCopyUiModel;
    }

    public EmailUiModel emailUiModel() {
        return this.emailUiModel;
    }

    public RestEndPoint restEndPoint() {
        return this.restEndPoint;
    }

    public RestTemplate restTemplate() {
        return this.restTemplate;
    }

    public EventBus eventBus() {
        return this.eventBus;
    }

    /**
     * Builds a new OptionsUiModel on each call, but every instance wraps the same transaction and
     * model objects held here, so two calls give distinct wrappers over shared state.
     */
    OptionsUiModel optionsModel() {
        return new OptionsUiModel(
                settings(),
                exclusionsModel(),
                localCopyUiModel(),
                advancedCommunicationsUiModel(),
                emailUiModel(),
                backupScheduleUiModel,
                advancedPerformancePageUiModel,
                asyncRequestService);
    }

    /**
     * Private accessor; code outside this class reaches this model only through optionsModel or
     * the advanced communications page.
     */
    private AdvancedCommunicationsUiModel advancedCommunicationsUiModel() {
        return this.advancedCommunicationsUiModel;
    }
}
