/*
 * Builds the email notifications options page as a thin shell. Its constructor creates an
 * EmailPageController and an EmailPageView, registers the view as the controller's property change
 * listener, and then lets the view build itself. The page lifecycle calls (load, save, validate)
 * are passed on to the controller, so data flows from the model context through controller events
 * into the view. Instances are only made through the factory from getFactory, which hands each new
 * page the same collaborators.
 */
package com.jalvelio.ui.options.pages.email;

import com.jalvelio.agentconsole.legacy.gui.JComponentBuilder;
import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.pages.AbstractOptionsPage;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.UiSettings;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.web.client.RestTemplate;

/**
 * GUI container class for the options form for the Email Notifications component.
 * In typical OptionPage implementation style, only creation, delegation and cohesion
 * logic is added; all data and view logic is implemented by collaborating classes.
 * <br>
 * To create a new instance of this class, use the factory returned from
 * {@link #getFactory(com.jalvelio.ui.AsyncRequestService, com.jalvelio.ui.rest.RestEndPoint, org.springframework.web.client.RestTemplate, com.jalvelio.common.StringResource, EmailPageModelContext, com.jalvelio.ui.images.UiImages, com.jalvelio.ui.settings.UiSettings)}.
 */
public class EmailPage extends AbstractOptionsPage {
    private final StringResource strRes;
    private final EmailPageModelContext modelContext;
    private final UiImages uiImages;
    private final UiSettings settings;

    /**
     * Set once by build() during construction, so it is non-null for every page the factory
     * returns.
     */
    private EmailPageController controller;
    private EmailPageView view;

    private EmailPage(AsyncRequestService asyncRequestService,
                      RestEndPoint restEndPoint,
                      RestTemplate restTemplate,
                      StringResource strRes,
                      EmailPageModelContext modelContext,
                      UiImages uiImages,
                      final UiSettings settings)
    {
        super(asyncRequestService);
        this.strRes = strRes;
        this.modelContext = modelContext;
        this.uiImages = uiImages;
        this.settings = settings;
        // Must stay after the field assignments, since build() reads strRes, modelContext,
        // settings and uiImages.
        build(restEndPoint, restTemplate);
    }

    private void build(final RestEndPoint restEndpoint, final RestTemplate restTemplate) {
        controller = new EmailPageController(strRes, restTemplate, restEndpoint, modelContext, settings);
        view = new EmailPageView(new JComponentBuilder<>(this), controller, strRes, uiImages);
        // The view is registered here, before load() can run, so the forced events from
        // controller.loadModel() reach it.
        controller.addPropertyChangeListener(view);
        view.build();
    }

    @Override
    protected void saveContentsToUiModel() {
        // The UI model is updated every time a value is changed by the user,
        // so there is nothing to do here; see EmailPageController.
        controller.saveToUiModel();
    }

    @Override
    protected void validateUiModel() throws Exception {
        controller.validateUiModel();
    }

    @Override
    public void load() {
        controller.loadModel();
    }

    @Override
    public void enableControls() {
        final EmailPageModelContext.LocalCopyModel localCopyModel = modelContext.localCopyModel();
        // Starts from the model's local copy flag, and a profiled LOCALCOPY_ENABLED setting
        // overrides it in either direction. For example, a model that is enabled with the setting
        // profiled as false gives view.enableControls(false), and a disabled model with the
        // setting profiled as true gives true.
        final AtomicBoolean enabled = new AtomicBoolean(localCopyModel.isLocalCopyEnabled());
        if(settings.isProfiled(EmailPageController.LOCALCOPY_ENABLED)) {
            enabled.getAndSet(settings.getBoolean(EmailPageController.LOCALCOPY_ENABLED));
        }
        view.enableControls(enabled.get());
    }

    /**
     * Synchronized on the class. The page title is looked up once, when the factory is made, while
     * each createPanel() call builds a fresh page, and so a fresh controller and view, over the
     * shared model context.
     */
    public static synchronized OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                             final RestEndPoint restEndPoint,
                                                             final RestTemplate restTemplate,
                                                             final StringResource strRes,
                                                             final EmailPageModelContext  modelContext,
                                                             final UiImages uiImages,
                                                             final UiSettings settings) {
        return new AbstractOptionPageFactory(OptionPageId.EMAIL_NOTIFICATIONS_PAGE,
                                             strRes.getString("ui.email.page.title"))
        {
            @Override
            public EmailPage createPanel() {
                return new EmailPage(asyncRequestService, restEndPoint, restTemplate, strRes, modelContext, uiImages, settings);
            }
        };
    }
}
