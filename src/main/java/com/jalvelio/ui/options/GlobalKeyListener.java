package com.jalvelio.ui.options;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Runs an action when the given key is pressed on any component of the hierarchy. 
 */
class GlobalKeyListener extends KeyAdapter implements ContainerListener {

	private final int keyCode;
	private final Runnable action;

	GlobalKeyListener(int keyCode, Component component, Runnable action) {
		this.keyCode = keyCode;
		this.action = action;

		// Handle the currently present components
		if (component instanceof Container) {
			((Container) component).addContainerListener(this);
		}
		registerKeyAction(component, true);
	}

	protected void performAction() {
		action.run();
	}

	/** Component added - handle. */
	@Override
	public void componentAdded(ContainerEvent event) {
		registerKeyAction(event.getChild(), true);
	}

	/** Component removed - handle. */
	@Override
	public void componentRemoved(ContainerEvent event) {
		registerKeyAction(event.getChild(), false);
	}

	/** Handles keyboard events */
	@Override
	public void keyPressed(KeyEvent event) {
		// The event is not consumed, so other listeners still receive it.
		if (event.getKeyCode() == keyCode) {
			performAction();
		}
	}

	/** 
	 * Register this key listener for the current component
	 * and if it is a Container also to all of its components recursively 
	 */
	private void registerKeyAction(Component component, boolean add) {
		// A Window gets no key listener of its own, only its children do. It still gets the
		// container listener below.
		if (!(component instanceof Window)) {
			/* we start with our current remove ourselves first, and add to component again, if needed. 
			 * This way we make sure that when we perform a diff update, we don't add listeners two times 
			 * in case of components already in the parent hierarchy of the added component  */
			component.removeKeyListener(this);

			if (add) {
				component.addKeyListener(this);
			}
		}

		// Remove-then-add keeps one registration even when a subtree is visited twice. Removing a
		// child unregisters its whole subtree.
		if (component instanceof Container) {
			Container container = (Container) component;
			container.removeContainerListener(this);
			if (add) {
				container.addContainerListener(this);
			}
			Component[] children = container.getComponents();
			for (int i = 0; i < children.length; i++) {
				// recursive call
				registerKeyAction(children[i], add);
			}
		}
	}
}
