/*
 * Options page for the backup retry count, the delay before connection retries, the socket timeout
 * and the proxy server. The settings transaction stores both durations at 1000 times the number of
 * seconds shown, so load divides by 1000 and save multiplies by 1000. Saving follows the base
 * class order: committed spinner values go to the settings, the proxy controller writes into the
 * UI model, then validation checks each spinner and finally the UI model. A spinner whose text
 * can't be committed is skipped on save and reported on validate.
 */
package com.jalvelio.ui.options.pages;

import static com.jalvelio.agentframework.settings.UserSetting.BACKUP_MAX_RETRY;
import static com.jalvelio.agentframework.settings.UserSetting.CONNECTION_RETRIES_DELAY;
import static com.jalvelio.agentframework.settings.UserSetting.CONNECTION_TIMEOUT;
import static com.jalvelio.agentframework.util.Shortcuts.$S;
import static com.jalvelio.ui.options.OptionPageId.CONNECTION_PAGE;
import static com.jalvelio.ui.options.pages.GuiUtils.createSpinnerNumberModel;
import static com.jalvelio.ui.options.pages.GuiUtils.profileDisable;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.web.ErrorInfo;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.components.CustomJSpinner;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.CouldNotSaveOptionsException;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.models.AdvancedCommunicationsUiModel;
import com.jalvelio.ui.proxy.UiProxyView;
import com.jalvelio.ui.proxy.UiProxyViewController;
import com.jalvelio.ui.settings.UiSettingsTransaction;
import com.jalvelio.ui.validation.ValidationException;
import com.google.common.eventbus.EventBus;

import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class AdvancedCommunicationsPage extends AbstractOptionsPage {

                private final JLabel retryLabel = new JLabel($S("ACP_backup_restore_attempts_label"));

                /**
                 * Bounds and step come from the BACKUP_MAX_RETRY setting through GuiUtils, and the
                 * validation message quotes this model's minimum and maximum.
                 */
                private final SpinnerNumberModel retriesModel = createSpinnerNumberModel(BACKUP_MAX_RETRY);

                private final CustomJSpinner<Number> retriesSpinner = new CustomJSpinner<>(retriesModel);

                /**
                 * Built with the extra arguments 1 and 0.001, unlike the retries model; it holds
                 * the delay in seconds, while the setting holds 1000 times that.
                 */
                private final SpinnerNumberModel durationModel = createSpinnerNumberModel(CONNECTION_RETRIES_DELAY, 1, 0.001);

                private final CustomJSpinner<Number> durationSpinner = new CustomJSpinner<>(durationModel);

                /**
                 * Built the same way as durationModel; it holds the timeout in seconds shown next
                 * to secondsLabel2.
                 */
                private final SpinnerNumberModel socketTimeoutModel = createSpinnerNumberModel(CONNECTION_TIMEOUT, 1, 0.001);

                private final CustomJSpinner<Number> socketTimeoutSpinner = new CustomJSpinner<>(socketTimeoutModel);

                private final JLabel durationLabel = new JLabel($S("ACP_duration_label"));

                private final JLabel secondsLabel1 = new JLabel($S("ACP_seconds"));

                private final JLabel socketTimeoutLabel = new JLabel($S("ACP_socket_timout_label"));

                private final JLabel secondsLabel2 = new JLabel($S("ACP_seconds"));

                /**
                 * Built in the constructor from strRes and uiModel; its view fills the proxy
                 * section, and proxy load and save go through it.
                 */
                private final UiProxyViewController proxyViewController;

                /**
                 * Shared with the proxy controller; validateUiModel ends by calling its validate.
                 */
                private final AdvancedCommunicationsUiModel uiModel;

                /**
                 * The three spinner settings are read from and written to this transaction by
                 * their keys.
                 */
                private final UiSettingsTransaction settings;

                /**
                 * Private so that pages are created only through getFactory; the page also
                 * registers itself on the given event bus.
                 */
                private AdvancedCommunicationsPage(AsyncRequestService asyncRequestService, StringResource strRes, AdvancedCommunicationsUiModel uiModel, UiSettingsTransaction settings, EventBus eventBus) {
        super(asyncRequestService);
        this.uiModel = uiModel;
        this.settings = settings;
        eventBus.register(this);

        this.proxyViewController = new UiProxyViewController(strRes, uiModel);
        // The view object is not kept here; the proxy section later adds
        // proxyViewController.getView() instead.
        new UiProxyView(proxyViewController, strRes);


        setLayout(new MigLayout("fillx, ins 0"));

        // Retries section: each label sits beside its spinner, the delay and timeout rows add a
        // seconds label, and wrap ends each row.
        add(new SectionPanel(
                "ACP_retries_heading",
                new MigLayout("fillx, ins 0")
        ) {{
            add(retryLabel);
            add(retriesSpinner.getComponent(), "growx, wrap");
            add(durationLabel);
            add(durationSpinner.getComponent(), "growx");
            add(secondsLabel1, "push, wrap");
            add(socketTimeoutLabel);
            add(socketTimeoutSpinner.getComponent(), "growx");
            add(secondsLabel2, "");
        }}, "growx, wrap");

        add(new SectionPanel(
                "C_P_Proxy_server",
                new MigLayout("fillx, ins 0")
         ) {{
            add(proxyViewController.getView(),
                    "grow"
             );
        }}, "growx, wrap"
         );
    }

    /**
     * Fills the spinners from the settings. Both durations use integer division by 1000, so a
     * stored 2500 shows as 2 and the remainder is dropped.
     */
    @Override
    public void load() {
        //backupRetries
        retriesModel.setValue(settings.getInteger(BACKUP_MAX_RETRY.getKey()));

        //connectionRetriesDelay
        durationModel.setValue(settings.getInteger(CONNECTION_RETRIES_DELAY.getKey()) / 1000);

        //connectionTimeout
        socketTimeoutModel.setValue(settings.getInteger(CONNECTION_TIMEOUT.getKey()) / 1000);

        // The proxy fields are loaded by their controller, not from the settings transaction.
        proxyViewController.load();
     }

    /**
     * Each profileDisable call takes one setting together with every component of its row,
     * including the seconds labels.
     */
    @Override
    public void enableControls() {
        //backupRetries
        profileDisable(settings, BACKUP_MAX_RETRY, retryLabel, retriesSpinner.getComponent());

        //connectionRetriesDelay
        profileDisable(settings, CONNECTION_RETRIES_DELAY, durationLabel, durationSpinner.getComponent(), secondsLabel1);

        //connectionTimeout
        profileDisable(settings, CONNECTION_TIMEOUT, socketTimeoutLabel, socketTimeoutSpinner.getComponent(), secondsLabel2);
     }

    /**
     * Returns a factory whose createPanel builds a new page on each call from the captured
     * arguments; the page title comes from strRes.
     */
    public static synchronized OptionPanelFactory getFactory(AsyncRequestService asyncRequestService, StringResource strRes, AdvancedCommunicationsUiModel uiModel, UiSettingsTransaction settings, EventBus eventBus) {
        return new AbstractOptionPageFactory(CONNECTION_PAGE, strRes.getString("ui.connection.page.title")) {
            @Override
            public AdvancedCommunicationsPage createPanel() {
                return new AdvancedCommunicationsPage(asyncRequestService, strRes, uiModel, settings, eventBus);
            }
        };
    }

    /**
     * Writes only spinners whose text commits to a value, so an entry that can't be committed
     * leaves the old setting unchanged and is then rejected by validateUiModel. Durations are
     * multiplied back by 1000, so 3 seconds is stored as 3000.
     */
    @Override
    protected void saveContentsToUiModel() {
        retriesSpinner.commitAndGetOptionalValue().ifPresent(n -> {
            settings.setInteger(BACKUP_MAX_RETRY.getKey(), n.intValue());
        });

        durationSpinner.commitAndGetOptionalValue().ifPresent(n -> {
            settings.setInteger(CONNECTION_RETRIES_DELAY.getKey(), n.intValue() * 1000);
        });

        socketTimeoutSpinner.commitAndGetOptionalValue().ifPresent(n -> {
            settings.setInteger(CONNECTION_TIMEOUT.getKey(), n.intValue() * 1000);
        });

        // Proxy values go into the UI model through the controller, and validateUiModel checks
        // that model last.
        proxyViewController.saveToUiModel();
    }

    /**
     * Checks the spinners in display order and stops at the first one that can't commit. It moves
     * focus there and throws an error whose text quotes that model's minimum and maximum. The UI
     * model is validated only when all three spinners commit.
     */
    @Override
    protected void validateUiModel() throws ValidationException {
        if (!retriesSpinner.commitAndGetOptionalValue().isPresent()) {
            retriesSpinner.getComponent().requestFocus();
            throw new CouldNotSaveOptionsException(new ErrorInfo(
                    $S("ACP_invalid_connection_retry_count_title"),
                    $S("ACP_invalid_connection_retry_count", retriesModel.getMinimum(), retriesModel.getMaximum())
            ));
        }

        if (!durationSpinner.commitAndGetOptionalValue().isPresent()) {
            durationSpinner.getComponent().requestFocus();
            throw new CouldNotSaveOptionsException(new ErrorInfo(
                    $S("ACP_duration_before_connection_retries_title"),
                    $S("ACP_duration_before_connection_retries", durationModel.getMinimum(), durationModel.getMaximum())
            ));
        }

        if (!socketTimeoutSpinner.commitAndGetOptionalValue().isPresent()) {
            socketTimeoutSpinner.getComponent().requestFocus();
            throw new CouldNotSaveOptionsException(new ErrorInfo(
                    $S("ACP_socket_timeout_title"),
                    $S("ACP_socket_timeout", socketTimeoutModel.getMinimum(), socketTimeoutModel.getMaximum())
            ));
        }

        uiModel.validate();
    }

}
