/*
 * Runs a server-side task while a progress dialog shows its progress. Callers set the runner up
 * through chained setters and then call run. run checks that a title and a task starter are set,
 * builds a GenericProgressDialog owned by the window around the popup location, and gives it a
 * RemoteTaskProgressMonitorTask. That task talks to the server through a RestRemoteTask built from
 * the shared endpoint and RestTemplate. The optional result handler, hide listener and cancel flag
 * are handed on to that task and dialog. An exception while building or showing the dialog is
 * logged and shown in an error message box instead of being thrown.
 */
package com.jalvelio.agentconsole.tasks;

import com.jalvelio.agentframework.locale.AppLocale;
import com.jalvelio.common.StringResource;
import com.jalvelio.ui.UiPreconditions;
import com.jalvelio.ui.model.UiGraphics;
import com.jalvelio.ui.rest.RestEndPoint;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

public class RemoteTaskRunner {

    private static final Logger log = LoggerFactory.getLogger(RemoteTaskRunner.class);

    private final RestEndPoint restEndPoint;
    private final RestTemplate restTemplate;
    private final UiGraphics uiGraphics;
    private final StringResource strRes;

    /**
     * These settings are filled by the chained setters; run requires only the title and the
     * starter to be non-null.
     */
    private RemoteTaskStarter remoteTaskStarter;
    private TaskResultHandler resultHandler;
    private Component popupLocation;
    private String dialogTitle;
	/**
	 * Cancel is allowed unless setCancelAllowed(false) is called, and run passes the inverse of
	 * this flag to setCannotCancel.
	 */
	private boolean cancelAllowed = true;
    private HideListener hideListener;

	public RemoteTaskRunner(RestEndPoint restEndPoint, RestTemplate restTemplate, UiGraphics uiGraphics,
                            StringResource stringResource) {
		this.restEndPoint = restEndPoint;
		this.restTemplate = restTemplate;
        this.uiGraphics = uiGraphics;
        this.strRes = stringResource;
	}

    public RemoteTaskRunner setRemoteTaskStarter(RemoteTaskStarter remoteTaskStarter) {
        this.remoteTaskStarter = remoteTaskStarter;
        return this;
    }

    public RemoteTaskRunner setPopupLocation(Component popupLocation) {
        this.popupLocation = popupLocation;
        return this;
    }

    public RemoteTaskRunner setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public RemoteTaskRunner setResultHandler(TaskResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    public RemoteTaskRunner setCancelAllowed(boolean cancelAllowed) {
         this.cancelAllowed = cancelAllowed;
         return this;
    }

    /** Offers Hide, which calls the listener and leaves the task running. */
    public RemoteTaskRunner setHideListener(HideListener hideListener) {
        this.hideListener = hideListener;
        return this;
    }

    /**
     * Picks the dialog owner from popupLocation. A JDialog or JFrame is used directly. Any other
     * component uses its nearest enclosing JDialog, then its nearest enclosing JFrame. With no
     * location, or no such ancestor, the dialog gets no owner. The Hide option is offered only
     * when a hide listener is set.
     */
    private GenericProgressDialog createProgressDialog() {
        if (popupLocation == null) {
            return new GenericProgressDialog((JDialog) null, dialogTitle, hideListener != null, uiGraphics, strRes);
        } else if (popupLocation instanceof JDialog) {
            return new GenericProgressDialog((JDialog) popupLocation, dialogTitle, hideListener != null, uiGraphics,
                    strRes);
        } else if (popupLocation instanceof JFrame) {
            return new GenericProgressDialog((JFrame) popupLocation, dialogTitle, hideListener != null, uiGraphics,
                    strRes);
        } else {
            // A JDialog ancestor is tried before a JFrame one, so a panel inside a dialog inside a
            // frame ends up owned by the dialog.
            final JDialog parentDialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, popupLocation);

            if (parentDialog != null) {
                return new GenericProgressDialog(parentDialog, dialogTitle, hideListener != null, uiGraphics,
                        strRes);
            }

            final JFrame parentFrame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, popupLocation);

            if (parentFrame != null) {
                return new GenericProgressDialog(parentFrame, dialogTitle, hideListener != null, uiGraphics,
                        strRes);
            }

            return new GenericProgressDialog((JDialog) null, dialogTitle, hideListener != null, uiGraphics,
                    strRes);
        }
    }

    /**
     * Fails with IllegalStateException if the title or starter is missing. These two checks sit
     * outside the try, so they reach the caller rather than the error box.
     */
    public void run() {
        if (dialogTitle == null) {
            throw new IllegalStateException("The dialog title needs to be set");
        }

        if (remoteTaskStarter == null) {
            throw new IllegalStateException("The remote task starter needs to be set");
        }

        try {
            final GenericProgressDialog dialog = createProgressDialog();
            final RemoteTaskProgressMonitorTask task = new RemoteTaskProgressMonitorTask(dialog.getLogger(), AppLocale
                    .getCurrent().getLogRes(), new RestRemoteTask(new UiPreconditions(), restEndPoint, restTemplate), remoteTaskStarter, resultHandler);
            // The size is fixed at 400 by 500 pixels and auto close is turned on; the dialog is
            // made visible only after the task and listeners are attached.
            dialog.setCannotCancel(!cancelAllowed);
            dialog.addHideListener(hideListener);
            dialog.setTask(task);
            dialog.setSize(400, 500);
            dialog.setAutoClose(true);
            dialog.setVisible(true);
        } catch (Exception e) {
            log.error("Error running remote task.", e);
            JOptionPane.showMessageDialog(popupLocation, "Error performing task: " + e.getMessage(),
                    strRes.getString("ui.tasks.error"), JOptionPane.ERROR_MESSAGE);
        }
    }

}
