/*
 * Lets the user pick a folder and then start an agent task with it. A click reads the saved folder
 * through the async service and opens a directory chooser at that folder in the result handler. An
 * approved choice goes to the subclass's folderChosen. The subclass then calls startTask in the
 * background, which stores the folder unless profiled and POSTs it. Failures of either request end
 * in showError with the same parent window.
 */
package com.jalvelio.ui.snapshot;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.rest.RestEndPoint;
import com.jalvelio.ui.settings.ConnectedUiSettings;
import com.jalvelio.ui.settings.UiSettings;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/** Asks for a folder on the agent's machine, starting from the one a setting keeps, then does the job with it. */
abstract class SnapshotFolderAction implements ActionListener {

    protected final RestEndPoint restEndPoint;
    protected final RestTemplate restTemplate;
    private final FileChooserFactory fileChooserFactory;
    protected final AsyncRequestService async;
    protected final StringResource strRes;
    private final String titleKey;
    private final ConnectedUiSettings settings;
    private final Function<UiSettings, String> savedFolder;
    private final Predicate<UiSettings> profiled;
    private final BiConsumer<UiSettings, String> saveFolder;

    /** The folder setting is read with savedFolder and, unless profiled, written with saveFolder (off the EDT). */
    SnapshotFolderAction(RestEndPoint restEndPoint, RestTemplate restTemplate, FileChooserFactory fileChooserFactory,
            AsyncRequestService async, StringResource strRes, String titleKey, ConnectedUiSettings settings,
            Function<UiSettings, String> savedFolder, Predicate<UiSettings> profiled,
            BiConsumer<UiSettings, String> saveFolder) {
        this.restEndPoint = restEndPoint;
        this.restTemplate = restTemplate;
        this.fileChooserFactory = fileChooserFactory;
        this.async = async;
        this.strRes = strRes;
        this.titleKey = titleKey;
        this.settings = settings;
        this.savedFolder = savedFolder;
        this.profiled = profiled;
        this.saveFolder = saveFolder;
    }

    /** Does the job with the chosen folder (on the EDT). */
    protected abstract void folderChosen(Component parent, String folder);

    @Override
    public void actionPerformed(ActionEvent e) {
        // Taken at click time, so the chooser and any error dialog are parented to the window
        // active when the action fired, not when the background read returns.
        Component parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // The chooser is built only in the result handler, so it opens once the saved folder is
        // known; a failed read shows the error instead of a chooser.
        async.doRequestForObject(() -> savedFolder.apply(settings), saved -> {
            JFileChooser chooser = fileChooserFactory.createFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setDialogTitle(strRes.getString(titleKey));
            // Preselects the saved folder so the dialog opens where the previous choice was made.
            fileChooserFactory.selectFile(chooser, saved);
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                // Only an approved choice reaches the subclass; cancelling or closing the dialog
                // ends the action here.
                folderChosen(parent, chooser.getSelectedFile().getPath());
            }
        }, error -> showError(parent, error));
    }

    /** Saves the folder and posts it to the endpoint, which answers a task id (off the EDT). */
    protected String startTask(String endpoint, String folder) {
        // A profiled folder is left as the profile sets it; the task still starts with the folder
        // the user chose.
        if (!profiled.test(settings)) {
            saveFolder.accept(settings, folder);
        }
        // The folder goes in as a template variable and is encoded on expansion, so a path such as
        // C:\Data\A&B reaches the agent as one path value instead of splitting the query at the
        // ampersand; the response body is the task id.
        return restTemplate.postForObject(UriComponentsBuilder.fromHttpUrl(restEndPoint.getBaseUri() + endpoint)
                .queryParam("path", "{path}").encode().buildAndExpand(folder).toUri(), null, String.class);
    }

    protected void showError(Component parent, Throwable error) {
        // The message is ui.snapshot.failed formatted with the error's message, and the dialog is
        // titled like the chooser.
        JOptionPane.showMessageDialog(parent, strRes.format("ui.snapshot.failed", error.getMessage()),
                strRes.getString(titleKey), JOptionPane.ERROR_MESSAGE);
    }
}
