package com.jalvelio.ui.options;

import com.jalvelio.ui.options.pages.AbstractOptionsPage;

/**
 * Abstraction for creation of option pages on first use of each option page.
 */
public interface OptionPanelFactory {

	/** Create the option panel on first use. */
	AbstractOptionsPage createPanel() throws Exception;

	/**
	 * Identifies the page this factory builds.
	 */
	OptionPageId getId();

	/** Title to appear above the panel when switching to this panel. */
	String getTitle();
}
