/*
 * Closes a window on Escape: GlobalKeyListener watches the window's whole component tree and runs
 * the close action built here.
 */
package com.jalvelio.ui.options;

import java.awt.Window;
import java.awt.event.KeyEvent;

class GlobalEscapeListener extends GlobalKeyListener {
	GlobalEscapeListener(Window windowToClose, boolean disposeOnClose) {
		super(KeyEvent.VK_ESCAPE, windowToClose, createCloseAction(windowToClose, disposeOnClose));
	}

	private static Runnable createCloseAction(Window windowToClose, boolean disposeOnClose) {
		return () ->
		{
			// Hiding always happens; disposing follows only when the caller asked for it.
			windowToClose.setVisible(false);

			// for optional disposing of the window
			if (disposeOnClose) {
				windowToClose.dispose();
			}
		};
	}
}
