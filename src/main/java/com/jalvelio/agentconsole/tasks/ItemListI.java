package com.jalvelio.agentconsole.tasks;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * PopupListener's default methods cast the trigger component to this type and throw
 * IllegalArgumentException if it is not one.
 */
interface ItemListI<T>
{
	/**
	 * The list of currently selected items
	 *
	 * may be a copy!
	 */
	T[] getSelectedItems();

	/**
	 * Update the currently selected items using a point (mouse click)
	 *
	 * If the implementing class is a component: the offsets are relative to it (0/0 = top left)
	 */
	void updateSelectedItems(Point at);

	/**
	 *
	 * Return the currently selected item(s) bounds using a point
	 *
	 * If the implementing class is a component: the offsets are relative to it (0/0 = top left)
	 */
	Rectangle getSelectionBounds(Point center);
}
