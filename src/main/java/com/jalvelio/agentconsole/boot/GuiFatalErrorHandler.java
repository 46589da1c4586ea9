/*
 * Handles a fatal GUI startup failure by logging it, showing a modal error dialog with a text from
 * the properties resource, and then ending the JVM. The one-argument overload passes a null dialog
 * parent.
 */
package com.jalvelio.agentconsole.boot;

import com.jalvelio.common.ExceptionUtils;
import com.jalvelio.common.PropertiesStringResource;
import com.jalvelio.common.StringResource;
import com.jalvelio.ui.StartupFailedException;

import java.awt.Component;
import java.util.Optional;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuiFatalErrorHandler {

    private GuiFatalErrorHandler() {
    }

    public static void handleStartupException(Throwable t) {
        handleStartupException(null, t);
    }

    public static void handleStartupException(Component parent, Throwable t) {
        Logger log = LoggerFactory.getLogger("Startup");
        StringResource resource = new PropertiesStringResource();

        String title = resource.getString("ui.startup.failed.title");
        String message;
        // Searches the cause chain for a StartupFailedException; if one is found, its key picks a
        // specific message and that cause is what gets logged; otherwise the generic message is
        // used and the original throwable is logged.
        Optional<StartupFailedException> detail = ExceptionUtils.getCausalException(t, StartupFailedException.class);
        if (detail.isPresent()) {
            log.error("Error starting UI", detail.get());
            message = resource.getString(detail.get().getKey());
        }
        else {
            log.error("Error starting UI", t);
            message = resource.getString("ui.startup.failed.generic.message");
        }
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);

        // The dialog blocks until dismissed, so the process exits with status -2 only after the
        // user closes it, and the method never returns normally.
        System.exit(-2);
    }

}
