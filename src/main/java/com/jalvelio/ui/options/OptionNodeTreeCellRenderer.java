/*
 * Renders option tree nodes as fixed-width, colored rows without icons. Colors, width and left
 * inset come from Shortcuts lookups keyed by the resource id, each with a fallback. Two callbacks
 * decide, per node, the text shown and whether the row is drawn as selected.
 */
package com.jalvelio.ui.options;

import com.jalvelio.agentframework.util.Shortcuts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

class OptionNodeTreeCellRenderer<T> extends DefaultTreeCellRenderer  {
	private final int width;
	private final Function<T, String> titleTransform;
	private final Function<T, Boolean> selectedTransform;
	/**
	 * The foreground colors are kept here and reapplied after the superclass call, which sets its
	 * own foreground.
	 */
	private Color foregroundSelectionColor;
	private Color foregroundNonSelectionColor;

	OptionNodeTreeCellRenderer(String resourceId, Function<T, Boolean> selectedTransform, Function<T, String> titleTransform) {
		super();
		this.selectedTransform=selectedTransform;
		this.titleTransform=titleTransform;

		// Every row gets this width, 180 unless configured, whatever its text length.
		width = Shortcuts.$int("options.cell.width", 180);
		setForegroundSelectionColor(Shortcuts.$Clr(resourceId + ".foreground.selected", Color.BLACK));
		setForegroundNonSelectionColor(Shortcuts.$Clr(resourceId + ".foreground.deselected", Color.BLACK));

		setBackgroundSelectionColor(Shortcuts.$Clr(resourceId + ".background.selected", Color.decode("#5555CC")));
		setBackgroundNonSelectionColor(Shortcuts.$Clr(resourceId + ".background.deselected", Color.decode("#AAAAAA")));

		// A white 1-pixel outline separates the rows; the padding is 5 at the top, bottom and
		// right, and a configurable left inset that defaults to 10.
		Border border = BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.WHITE, 1),
				BorderFactory.createEmptyBorder(5, Shortcuts.$int(resourceId + ".inset.left", 10), 5, 5));
		setBorder(border);

		// With all icons null, each row shows only its text.
		setDisabledIcon(null);
		setLeafIcon(null);
		setClosedIcon(null);
		setOpenIcon(null);

		setOpaque(true);
		// The focus outline takes the selection background color, so it does not stand out on a
		// selected row.
		setBorderSelectionColor(getBackgroundSelectionColor());
	}

	private Color getForegroundSelectionColor() {
		return foregroundSelectionColor;
	}

	private void setForegroundSelectionColor(Color foregroundSelectionColor) {
		this.foregroundSelectionColor = foregroundSelectionColor;
	}

	private Color getForegroundNonSelectionColor() {
		return foregroundNonSelectionColor;
	}

	private void setForegroundNonSelectionColor(Color foregroundNonSelectionColor) {
		this.foregroundNonSelectionColor = foregroundNonSelectionColor;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		T node=(T)value;
		// The tree's own selection flag is replaced by the callback's answer, so highlighting
		// follows the node's state, not the row the tree has selected.
		selected=selectedTransform.apply(node);
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// Only the width is forced; the height stays as the superclass computed it, so a row 20
		// pixels high becomes 180 by 20.
		Dimension d=getPreferredSize();
		d.width=width;
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);

		// Set after the superclass call, which would otherwise leave the node's toString as the
		// text.
		setText(titleTransform.apply(node));

		if (selected) {
			setForeground(getForegroundSelectionColor());
			setBackground(getBackgroundSelectionColor());
		} else {
			setForeground(getForegroundNonSelectionColor());
			setBackground(getBackgroundNonSelectionColor());
		}
		return this;
	}
}
