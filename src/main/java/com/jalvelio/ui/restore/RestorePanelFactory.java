/*
 * Builds the restore tab for a window from services that Spring injects once into this component.
 * Each create call gives the panel its own new RestoreModel and RestoreTree, while every panel
 * shares the injected services. The model gets the endpoint, HTTP client, JSON mapper and settings
 * it needs to talk to the agent. The panel gets the tree, the async runner, the file chooser
 * factory and the event bus.
 */
package com.jalvelio.ui.restore;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.RestoreDefaultPathSetting;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;

import javax.swing.JFrame;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/** Makes the My Backups tab of a window. */
@Component
public class RestorePanelFactory {

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final ObjectMapper objectMapper;
    private final ConnectedUiSettings settings;
    private final RestoreDefaultPathSetting defaultPathSetting;
    private final AsyncRequestService async;
    private final FileChooserFactory fileChooserFactory;
    private final UiImages uiImages;
    private final EventBus eventBus;
    private final StringResource strRes;

    /**
     * Spring calls this with the shared beans; the factory only stores them for later create
     * calls.
     */
    @Autowired
    RestorePanelFactory(RestEndPoint restEndPoint, RestTemplate restTemplate, ObjectMapper objectMapper,
            ConnectedUiSettings settings, RestoreDefaultPathSetting defaultPathSetting, AsyncRequestService async,
            FileChooserFactory fileChooserFactory, UiImages uiImages, EventBus eventBus, StringResource strRes) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.objectMapper = objectMapper;
        this.settings = settings;
        this.defaultPathSetting = defaultPathSetting;
        this.async = async;
        this.fileChooserFactory = fileChooserFactory;
        this.uiImages = uiImages;
        this.eventBus = eventBus;
        this.strRes = strRes;
    }

    /** The panel's dialogs open over owner. Call on the EDT. */
    public RestorePanel create(JFrame owner) {
        // A fresh model per call, so panels made by separate calls do not share browse results or
        // restore state.
        RestoreModel model = new RestoreModel(restEndPoint, restTemplate, objectMapper, settings, defaultPathSetting);
        // The tree is also new per panel, because it holds the checked state of its own nodes.
        return new RestorePanel(owner, model, new RestoreTree(strRes, uiImages), async, fileChooserFactory, eventBus,
                strRes);
    }
}
