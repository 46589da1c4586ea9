/*
 * Options page for VSS use, the Exchange mailbox database check, and the heap sizes of the service
 * and the client application. The VSS section exists only on Windows; elsewhere, placeholder
 * controls that are never shown stand in so load and save can still call them. On Windows, an
 * async request fetches the current backup feature selection, and a warning lists the selected
 * features whenever the VSS box is unchecked. The GUI heap size, VSS flag and Exchange check are
 * saved to the settings, while the service heap size goes into a separate UI model.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.agentframework.settings.UserSetting.BACKUP_ENABLE_VSS;
import static com.jalvelio.agentframework.settings.UserSetting.EXCHANGE_MAILBOX_DATABASE_CHECK_ENABLED;
import static com.jalvelio.agentframework.util.Shortcuts.$S;

import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.common.StringResource;
import com.jalvelio.dto.service.ServiceSettingsTransferModel;
import com.jalvelio.dto.web.ErrorInfo;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.UiInfoLabel;
import com.jalvelio.ui.components.CustomJSpinner;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.models.AdvancedPerformancePageUiModel;
import com.jalvelio.ui.settings.UiSettings;
import com.jalvelio.ui.settings.VssEnabledSetting;
import com.jalvelio.util.os.OperatingSystem;
import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedPerformancePage extends AbstractOptionsPage {

    private static final String MEMORY = "memory";

    /**
     * Settings key for the GUI heap size; load reads it and saveContentsToUiModel writes it.
     */
    private static final String APPLICATION_MEMORY = "application.memory";

    private static final String VSS_ENABLED = "backup.enable.vss";

    private static final Logger LOGGER = LoggerFactory.getLogger(AdvancedPerformancePage.class);

    /**
     * Both heap models start at 512 and allow 128 to 16384 (16 * 1024) in steps of 64; the labels
     * beside them show MB.
     */
    private final SpinnerNumberModel serviceHeapSpinnerModel = new SpinnerNumberModel(512, 128, 16 * 1024, 64);

    private final CustomJSpinner<Number> serviceHeapSpinner = new CustomJSpinner<>(serviceHeapSpinnerModel);

    private final SpinnerNumberModel guiHeapSpinnerModel = new SpinnerNumberModel(512, 128, 16 * 1024, 64);

    private final CustomJSpinner<Number> guiHeapSpinner = new CustomJSpinner<>(guiHeapSpinnerModel);

    private final StringResource strRes;

    private final AsyncRequestService asyncRequestService;

    private final AdvancedPerformancePageService service;

    /**
     * Controls only whether the Exchange section is visible; the checkbox is built and loaded
     * either way.
     */
    private final boolean exchangeIsRunning;

    private final UiSettings settings;

    /**
     * Assigned in build: a checkbox inside the VSS section on Windows, otherwise a new JCheckBox
     * that is never added to the page.
     */
    private JCheckBox enableVssCheckBox;

    private JCheckBox exchangeCheckBox;

    /**
     * Assigned in build like enableVssCheckBox; on Windows it starts hidden and
     * enableVssCheckBoxChange decides its text and visibility.
     */
    private UiInfoLabel warningLabel;

    //this default is very important!!
    private AdvancedPerformancePageService.FeatureSelection currentSelection = new AdvancedPerformancePageService.FeatureSelection();

    /**
     * Last selected state seen by the change handler. A JCheckBox fires ChangeEvents for rollover
     * and press as well as selection, so comparing with this value limits warning updates to real
     * selection flips.
     */
    private boolean vssEnabledChecked;

    private final AdvancedPerformancePageUiModel advancedPerformancePageUiModel;

    private final VssEnabledSetting vssEnabledSetting;

    /**
     * Private so that pages come only from getFactory; build runs last, after every field it reads
     * has been set.
     */
    private AdvancedPerformancePage(StringResource strRes, AsyncRequestService asyncRequestService, AdvancedPerformancePageService service,
                                    boolean exchangeIsRunning, UiSettings settings,
                                    AdvancedPerformancePageUiModel advancedPerformancePageUiModel,
                                    VssEnabledSetting vssEnabledSetting) {
        super(asyncRequestService);
        this.strRes = strRes;
        this.asyncRequestService = asyncRequestService;
        this.service = service;
        this.exchangeIsRunning = exchangeIsRunning;
        this.settings = settings;
        this.advancedPerformancePageUiModel = advancedPerformancePageUiModel;
        this.vssEnabledSetting = vssEnabledSetting;
        build();
     }

    private void build() {
        JComponentBuilder<AdvancedPerformancePage> builder = new JComponentBuilder<>(this);
        builder.setLayout(new MigLayout("fillx, ins 0"));

        // The VSS section and the feature-selection request exist only on Windows.
        boolean vssAvailable = OperatingSystem.isWindows();

        if (vssAvailable) {
            JComponentBuilder<JPanel> sectionPanel = builder.addSectionPanel("A_O_P_vss_heading_dl", "growx, wrap");
            sectionPanel.setLayout(new MigLayout("fillx, ins 0"));
            enableVssCheckBox = sectionPanel
                     .addCheckBox(
                             BACKUP_ENABLE_VSS.getKey(),
                             "A_O_P_Enable_VSS",
                             "wrap"
                     ).getComponent();
            enableVssCheckBox.addChangeListener(this::enableVssCheckBoxChange);

            warningLabel = sectionPanel
                    .add(new UiInfoLabel(
                                    strRes.getString("ui.vss.setting.ignored.due.to.backup.selection")
                            ),
                            "hidemode 3, gaptop 10, growx, span"
                     ).getComponent();
            warningLabel.setVisible(false);

            // Fetches the backup feature selection asynchronously. updateVss stores the result and
            // refreshes the warning; updateError only logs, so currentSelection keeps its previous
            // value.
            asyncRequestService.doRequestForObject(
                    service::getFeatureSelection,
                    this::updateVss,
                    this::updateError
            );
            // Seeds the comparison value from the checkbox's current state, so the first
            // ChangeEvent is judged against it.
            vssEnabledChecked = enableVssCheckBox.isSelected();

        } else {
            // Placeholders let load and saveContentsToUiModel use these fields without null checks
            // on every system.
            enableVssCheckBox = new JCheckBox();
            warningLabel = new UiInfoLabel();
        }

        String constraints = "hidemode 3, grow, span, wrap";
        String layoutConstraints = "fillx, ins 0";

        // hidemode 3 makes the Exchange section take no layout space while it is hidden.
        JComponentBuilder<JPanel> exchangeSection = builder.addPanelNoBorder(constraints).setLayout(new MigLayout(layoutConstraints));
        {
             JComponentBuilder<JPanel> exchangeModePanel = exchangeSection.addSectionPanel(
                     strRes.getString("ui.backup.exchange.mode"),
                     "hidemode 3, grow, span, wrap"
             ).setLayout(new MigLayout("fillx, ins 0"));
            {
                exchangeCheckBox = exchangeModePanel.addCheckBox(
                        EXCHANGE_MAILBOX_DATABASE_CHECK_ENABLED.getKey(),
                        strRes.getString("ui.exchange.database.check.enable"),
                        "wrap"
                 ).getComponent();
            }
            exchangeSection.setVisible(exchangeIsRunning);
        }

        // Heap rows: a label, the spinner and an MB unit label, with push and wrap ending each
        // row.
        JComponentBuilder<JPanel> sectionPanel = builder.addSectionPanel("A_O_P_heap_size_heading", "growx, wrap");
        sectionPanel.getComponent().setLayout(new MigLayout("fillx, ins 0"));
        {
            //Service Heap Size
            sectionPanel.addLabel("A_O_P_service_label", "");
            sectionPanel.add(serviceHeapSpinner.getComponent());
            sectionPanel.addLabel("MB", "push, wrap");

            //GUI heap size
            sectionPanel.addLabel("A_O_P_client_app_label", "");
            sectionPanel.add(guiHeapSpinner.getComponent());
            sectionPanel.addLabel("MB", "push, wrap");

            sectionPanel.add(new UiInfoLabel(
                    strRes.getString("ui.options.advanced.performance.page.note")
            ), "gaptop 10, growx, span");
        }
    }

    private void updateError(Throwable throwable) {
        LOGGER.error("VSS selection check failed", throwable);
    }

    /**
     * Stores the fetched selection and recomputes the warning against it, whatever the checkbox
     * state.
     */
    private void updateVss(AdvancedPerformancePageService.FeatureSelection vssSelection) {
        this.currentSelection = vssSelection;
        enableVssCheckBoxChange();
    }

    /**
     * Listener entry point that ignores change events which leave the selected state unchanged.
     */
    private void enableVssCheckBoxChange(ChangeEvent changeEvent) {
        if (vssEnabledChecked != enableVssCheckBox.isSelected()) {
            enableVssCheckBoxChange();
        }
    }

    /**
     * Collects a display name for each backup feature present in currentSelection; the warning
     * shows only if at least one is present and VSS is unchecked.
     */
    private void enableVssCheckBoxChange() {
        vssEnabledChecked = enableVssCheckBox.isSelected();

        List<String> things = Lists.newArrayList();
        if (currentSelection.isFsrSelection()) {
            things.add(strRes.getString("ui.backup.fsr.mode"));
        }
        if (currentSelection.isExchangeSelection()) {
            things.add(strRes.getString("exchange.product.name"));
        }
        if (currentSelection.isSqlSelection()) {
            things.add(strRes.getString("ui.microsoft.sql.server"));
        }
        if (currentSelection.isGenericVssSelection()) {
            things.add(strRes.getString("ui.vss.writers"));
        }

        boolean showWarning = !things.isEmpty() && !vssEnabledChecked;
        if (showWarning) {
            int size = things.size();
            final String key;
            final Object[] args;
            // One name uses the singular message key with one argument; two or more names use the
            // plural key with two arguments.
            if (size == 1) {
                key = "ui.vss.setting.ignored.due.to.backup.selection.singular";
                args = new Object[]{things.get(0)};
            } else {
                key = "ui.vss.setting.ignored.due.to.backup.selection.plural";
                // With three or more names, all but the last are joined with ", " into the first
                // argument. For example, A, B, C gives {"A, B", "C"}, while exactly two names pass
                // unchanged.
                if (size > 2) {
                    StringBuilder b = new StringBuilder();
                    Joiner.on(", ").appendTo(b, FluentIterable.from(things).limit(size - 1).toList());
                    args = new Object[]{b.toString(), things.get(size - 1)};
                } else {
                    args = new Object[]{things.get(0), things.get(1)};
                }
            }
            warningLabel.setText(MessageFormat.format(strRes.getString(key), args));
        }
        // Visibility is set on every call, so re-checking VSS, or a selection with no features,
        // hides the label again.
        warningLabel.setVisible(showWarning);
    }

    /**
     * Returns a factory whose createPanel builds a new page on each call from the captured
     * arguments.
     */
    public static synchronized OptionPanelFactory getFactory(StringResource strRes, AsyncRequestService asyncRequestService,
                                                             AdvancedPerformancePageService advancedPerformancePageService,
                                                             boolean exchangeRunning,
                                                             UiSettings settings,
                                                             AdvancedPerformancePageUiModel advancedPerformancePageUiModel,
                                                             VssEnabledSetting vssEnabledSetting) {
        return new AbstractOptionPageFactory(
                OptionPageId.ADVANCED_PERFORMANCE_PAGE,
                strRes.getString("ui.advanced.performance.page.title")) {

            @Override
            public AdvancedPerformancePage createPanel() {
                return new AdvancedPerformancePage(
                        strRes,
                        asyncRequestService,
                        advancedPerformancePageService,
                        exchangeRunning,
                        settings,
                        advancedPerformancePageUiModel,
                        vssEnabledSetting
                );
            }
        };
    }

    /**
     * The service heap comes from the UI model's transfer model, the GUI heap from the
     * application.memory setting, and VSS from the VssEnabledSetting wrapper rather than a raw
     * key.
     */
    @Override
    public void load() {
        //service heap size
        int serviceHeapSizeMB = advancedPerformancePageUiModel.getModel().getMemory();
        serviceHeapSpinnerModel.setValue(serviceHeapSizeMB);

        //UI heap size
        int guiHeapSizeMB = settings.getInteger(APPLICATION_MEMORY);
        guiHeapSpinnerModel.setValue(guiHeapSizeMB);

        //VSS
        enableVssCheckBox.setSelected(vssEnabledSetting.getValue(settings));

        //Exchange mailbox database check (shown while Exchange runs)
        exchangeCheckBox.setSelected(settings.getBoolean(EXCHANGE_MAILBOX_DATABASE_CHECK_ENABLED.getKey()));
    }

    /**
     * Delegates to OptionsPanelUtils with the whole page and the profiling tooltip text.
     */
    @Override
    public void enableControls() {
        OptionsPanelUtils.disableProfiledSettings(settings, this, $S("PROFILING_Tooltip"));
    }

    /**
     * The VSS flag and Exchange check are written every time. Each heap value is written only if
     * its spinner commits, and invalid text is left for validateUiModel to report. The service
     * heap replaces the UI model with a new transfer model that carries only the heap value; its
     * first two arguments are null.
     */
    @Override
    protected void saveContentsToUiModel() {
        //GUI heap size
        guiHeapSpinner.commitAndGetOptionalValue().ifPresent(heap ->
                settings.setInteger(APPLICATION_MEMORY, heap.intValue())
        );

        //VSS
        vssEnabledSetting.setValue(settings, enableVssCheckBox.isSelected());

        //Exchange mailbox database check
        settings.setBoolean(EXCHANGE_MAILBOX_DATABASE_CHECK_ENABLED.getKey(), exchangeCheckBox.isSelected());

        //service heap size
        serviceHeapSpinner.commitAndGetOptionalValue().ifPresent(heap ->
                advancedPerformancePageUiModel.setModel(new ServiceSettingsTransferModel(null, null, heap.intValue())));
    }

    /**
     * Checks the GUI heap first, then the service heap. At the first spinner that can't commit, it
     * moves focus there and throws an error whose text quotes the bounds, 128 and 16384.
     */
    @Override
    protected void validateUiModel() throws Exception {

        if (!guiHeapSpinner.commitAndGetOptionalValue().isPresent()) {
            guiHeapSpinner.getComponent().requestFocus();
            throw new CouldNotSaveOptionsException(new ErrorInfo(
                    $S("A_O_P_gui_heap_size_invalid_title"),
                    $S("A_O_P_gui_heap_size_invalid",
                            guiHeapSpinnerModel.getMinimum(),
                            guiHeapSpinnerModel.getMaximum()
                    )
            ));
        }

        if (!serviceHeapSpinner.commitAndGetOptionalValue().isPresent()) {
            serviceHeapSpinner.getComponent().requestFocus();
            throw new CouldNotSaveOptionsException(new ErrorInfo(
                    $S("A_O_P_service_heap_size_invalid_title"),
                    $S("A_O_P_service_heap_size_invalid",
                            serviceHeapSpinnerModel.getMinimum(),
                            serviceHeapSpinnerModel.getMaximum()
                    )
            ));
        }

    }
}
