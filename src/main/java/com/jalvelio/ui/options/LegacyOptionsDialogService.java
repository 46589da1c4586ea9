/*
 * Opens the options dialog at a chosen page as the Spring-managed OptionsDialogService. Each
 * public method names a page and delegates to openAt, which finds the source's window, gets a
 * dialog for it, attaches a close listener, selects the page and shows the dialog.
 */
package com.jalvelio.ui.options;

import com.jalvelio.ui.OptionsChangedEvent;
import com.jalvelio.ui.UiUtilities;
import com.jalvelio.ui.model.UiStyles;
import com.google.common.eventbus.EventBus;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LegacyOptionsDialogService implements OptionsDialogService {
	private final EventBus eventBus;
	private final UiStyles uiStyles;
	private final OptionsPageContextFactory optionsPageContextFactory;

	@Autowired
	LegacyOptionsDialogService(EventBus eventBus,
							   UiStyles uiStyles,
							   OptionsPageContextFactory optionsPageContextFactory) {
		this.eventBus = eventBus;
		this.uiStyles = uiStyles;
		this.optionsPageContextFactory = optionsPageContextFactory;
	}

	private void openAt(java.awt.Component source, OptionPageId pageId) {
		Window window = UiUtilities.getWindowAncestor(source);
		OptionsDialog dialog = OptionsDialog.getInstance(window, optionsPageContextFactory, eventBus, uiStyles);
		// A new listener is attached on every openAt call. AWT fires windowClosed once the dialog
		// is disposed, not merely hidden, and the listener then posts OptionsChangedEvent on the
		// bus.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent event) {
				super.windowClosed(event);
				eventBus.post(OptionsChangedEvent.INSTANCE);
			}
		});
		// The page is chosen before showing, so the dialog opens on it.
		dialog.setActivePage(pageId);
		dialog.setVisible(true);
	}

	@Override
	public void openAtBackupAccountPage(java.awt.Component source) {
		openAt(source, OptionPageId.BACKUP_ACCOUNT_PAGE);
	}

	@Override
	public void openAtBackupSchedulePage(java.awt.Component source) {
		openAt(source, OptionPageId.BACKUP_SCHEDULE_PAGE);
	}
}
