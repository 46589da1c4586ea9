package com.jalvelio.agentconsole.tasks;

import com.jalvelio.ui.model.UiGraphics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A helper class that (de)activates popup menus based on mouse events trigger
 *
 * You can either assign a JPopupMenu to this listener OR (by default) override any of the protected methods
 * to implement any popup logic.
 *
 * Note:
 * With the current implementation it is not possible to have multiple instances triggered by the same component
 * and - at the same time - share the same logic of popup locationing. You can either:
 * - activate multiple PopupListeners for (different) components or
 * - implement a sophisticated popupListener that either positions it in the correct (calling) component
 *   or correctly positions it with a null component
 *
 */
class PopupListener extends MouseAdapter {

	/** listeners notified when the popup is shown or hidden */
	private final Set<MenuListener> listeners = new LinkedHashSet<MenuListener>(5);
	private final UiGraphics graphics;
	private final JPopupMenu popup;
	private final boolean changeSelection;

	/**
	 * Set to the mouse point on each trigger, then to the location the popup was shown at.
	 */
	protected Point lastTriggerPos = new Point();;

	/**
	 * Default constructor for non constant popups
	 *
	 * If you use this constructor you ***MUST*** overwrite the method {@link #showPopupAt(Component, Point)}
	 */
	public PopupListener(UiGraphics graphics)
	{
		// Selection is updated before showing, so the trigger component must be an ItemListI
		// unless the methods are overridden.
		this(graphics, null, true);
		// This constructor has no menu and the default showPopupAt would throw, so only subclasses
		// may use it.
		if (this.getClass() == PopupListener.class) throw new IllegalStateException("Use new PopupListener(JPopupMenu[, JComponent...]) constructor if class is not overwritten");
	}

	/**
	 * Create a new popup listener on a menu that optionally selects items under the mouse event position
	 *
	 * @param graphics instance so that the popup will appear on the correct monitor (e.g. position relative to mouse position)
	 * @param popup menu to show when triggered (popup) mouse events are generated
	 * @param changeSelection true: update the selection of the triggering component before showing the popup
	 */
	public PopupListener(UiGraphics graphics, JPopupMenu popup, boolean changeSelection)
	{
		this.graphics = graphics;
		this.popup = popup;
		this.changeSelection = changeSelection;

		if (this.popup != null)
		{
			// Hiding the menu is reported to listeners as menuDeselected. Showing is reported in
			// showPopupAt.
			this.popup.addComponentListener(new ComponentAdapter() {
				public void componentHidden(ComponentEvent e) {
					for (MenuListener l : listeners)
					{
						l.menuDeselected(new MenuEvent(this));
					}
				};
			});
		}
	}

	/** attach listener to components */
	public void activate(JComponent... components)
	{
		if (components == null) return;
		for (JComponent c : components)
			c.addMouseListener(this);
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e)
	{
		// Both press and release are checked because platforms differ in which of them is the
		// popup trigger.
		if (e.isPopupTrigger())
		{
			lastTriggerPos = e.getPoint();
			popupTrigger(e);
		}
	}

	/**
	 * Called when popup trigger is fired
	 *
	 * @param e
	 */
	protected void popupTrigger(MouseEvent e)
	{
		if (changeSelection) updateSelection(e);

		popupTrigger(e.getComponent(), e.getPoint());
	}

	/**
	 * Called when popup trigger is fired
	 *
	 * @param component Component triggered the popup
	 * @param preferred Point to show popup
	 */
	protected void popupTrigger(Component component, Point preferred)
	{
		// By default this needs the component to be an ItemListI, for the selection bounds.
		showPopupAt(component, getBestPopupLocation(component, preferred, getSelectedItemBounds(component, preferred)));
	}

	/**
	 * Override for custom positions of the popup
	 *
	 * If component and preferred are not null, preferred is expecting the locationOnScreen + popup position
	 * otherwise screen center position is calculated.
	 *
	 * @param component
	 * @param preferred
	 * @param selectedItemBounds target bounds to center
	 *
	 * @return
	 *
	 */
	protected Point getBestPopupLocation(Component component, Point preferred, Rectangle selectedItemBounds)
	{
		// Without a menu the size is 0x0, so only the point itself is kept on screen.
		Dimension size = popup != null ? popup.getSize() : new Dimension(0, 0);
		if (preferred != null && component != null)
		{
			Point offset = component.getLocationOnScreen();
			Point scrPoint = new Point(preferred.x + offset.x, preferred.y + offset.y);
			// With no selection, a 5x5 box around the click is used. A click at (10,20) gives the
			// box (8,18) to (13,23).
			if (selectedItemBounds == null) selectedItemBounds =
					new Rectangle(preferred.x - 2, preferred.y - 2, 5, 5);
			// The rectangle passed in is moved in place to screen coordinates.
			selectedItemBounds.setLocation(selectedItemBounds.x + offset.x, selectedItemBounds.y + offset.y);
			Rectangle bounds = graphics.getGraphicsDeviceBounds(scrPoint);

			// If no screen bounds are found, the point is returned unchanged in component
			// coordinates.
			if (bounds == null) return preferred;

			int x = scrPoint.x;
			int y = scrPoint.y;
			// The popup starts at the click, moves left to fit the right screen edge, and never
			// goes past the left edge.
			if (x + size.width > bounds.getMaxX()) x = (int)bounds.getMaxX() - size.width;
			if (x < bounds.getMinX()) x = (int)bounds.getMinX();
			// The popup goes below the selection, or above it if it would overflow the bottom.
			// Example: bottom edge 1080, selection maxY 1000, height 200 gives 1200, so it goes
			// above. It never goes above the top edge.
			y = (int)selectedItemBounds.getMaxY();
			if (y + size.height > bounds.getMaxY()) y = (int)selectedItemBounds.getMinY() - size.height;
			if (y < bounds.y) y = bounds.y;
			// Converted back to component coordinates, as JPopupMenu.show expects.
			return new Point(x - offset.x, y - offset.y);
		}

		// Without a component or point, the popup is centred on the bounds returned for a null
		// point. With no bounds it goes to 0/0.
		Rectangle dev = graphics.getGraphicsDeviceBounds(null);

		if (dev == null) return new Point(0, 0);

		//center popup on the screen
		return new Point((int)dev.getCenterX() - size.width / 2, (int)dev.getCenterY() - size.height / 2);
	}

	/**
	 * Procedure that displays the popup.
	 *
	 * @param component
	 * @param at
	 */
	protected void showPopupAt(Component component, Point at)
	{
		if (popup == null) throw new IllegalStateException(PopupListener.class.getName() + ".showPopupAt(Point): No popup to display. Use correct constructor or overwrite methods");
		for (MenuListener l : listeners)
		{
			l.menuSelected(new MenuEvent(this));
		}
		popup.show(component, at.x, at.y);

		// After showing, this holds the popup location rather than the mouse point.
		lastTriggerPos = at;
	}

	/**
	 * Returns the bounds of all selected elements
	 * It is expected by default, that the component is an {@link ItemListI}
	 *
	 * @param component selection source
	 * @param center the point / position that triggered the popup
	 *
	 * @return
	 */
	protected Rectangle getSelectedItemBounds(Component component, Point center)
	{
		return getItemList(component).getSelectionBounds(center);
	}

	/**
	 * Helper method to get the {@link ItemListI} interface of the trigger source
	 *
	 * @param source trigger source
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	protected ItemListI getItemList(Object source)
	{
		if (source == null) throw new IllegalArgumentException("Source object is expected");
		if (source instanceof ItemListI)
		{
			return (ItemListI)source;
		} else
		{
			throw new IllegalArgumentException("Cannot get " + ItemListI.class.getName() + " interface for source of type " + source.getClass().getName());
		}
	}

	/**
	 * Mark selections for the given event
	 * The default implementation updates the selection of the {@link ItemListI} component
	 *
	 *
	 * @param event
	 */
	protected void updateSelection(MouseEvent event)
	{
		getItemList(event.getComponent()).updateSelectedItems(event.getPoint());
	}
}
