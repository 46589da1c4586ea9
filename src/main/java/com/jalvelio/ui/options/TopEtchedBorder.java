/*
 * Draws an etched rule only across a component's top: a shadow line with a highlight line just
 * below it.
 */
package com.jalvelio.ui.options;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

/**
 * An etched line along the top edge only.
 */
class TopEtchedBorder extends EtchedBorder {

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(getShadowColor(c));
		g.drawLine(x, y, x + width - 1, y);
		g.setColor(getHighlightColor(c));
		g.drawLine(x, y + 1, x + width - 1, y + 1);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// Two pixels on top match the two drawn lines; the other sides get none.
		insets.set(2, 0, 0, 0);
		return insets;
	}
}
