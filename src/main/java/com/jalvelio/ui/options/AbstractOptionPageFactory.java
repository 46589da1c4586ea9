package com.jalvelio.ui.options;

/**
 * Base of the option page factories: the page's id and title; the page itself is created on first use.
 */
public abstract class AbstractOptionPageFactory implements OptionPanelFactory {

	private final OptionPageId id;
	private final String title;

	protected AbstractOptionPageFactory(OptionPageId id, String title) {
		this.id = id;
		this.title = title;
	}

	@Override
	public OptionPageId getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return title;
	}
}
