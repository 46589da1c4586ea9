/*
 * Builds GridBagConstraints fluently without changing the receiver: every setter clones the
 * current builder, changes one field on the copy and returns it. A base builder can therefore be
 * shared and specialised per component, for example base.west().width(2). The shortcut methods at
 * the end delegate to anchor and size.
 */
package com.jalvelio.agentconsole.legacy.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Used for {@link LayoutManager} from package {@link java.awt}.
 * Lets you configure a {@link GridBagConstraints} using inline methods that all return a new instance.
 */
public class GridBagConstraintsBuilder extends GridBagConstraints {
  
  @Override
  public GridBagConstraintsBuilder clone() {
    // Copies each layout field into a new builder. Insets get their own object, so editing a
    // derived builder's insets leaves this one untouched.
    GridBagConstraintsBuilder result = new GridBagConstraintsBuilder();
    result.anchor = anchor;
    result.fill = fill;
    result.gridheight = gridheight;
    result.gridwidth = gridwidth;
    result.gridx = gridx;
    result.gridy = gridy;
    result.insets = insets != null ? new Insets(insets.top, insets.left, insets.bottom, insets.right) : null;
    result.ipadx = ipadx;
    result.ipady = ipady;
    result.weightx = weightx;
    result.weighty = weighty;
    return result;
  }
  
  public GridBagConstraintsBuilder anchor(int value) {
    GridBagConstraintsBuilder result = clone();
    result.anchor = value;
    return result;
  }

  public GridBagConstraintsBuilder fill(int value) {
    GridBagConstraintsBuilder result = clone();
    result.fill = value;
    return result;
  }

  public GridBagConstraintsBuilder size(int width, int height) {
    GridBagConstraintsBuilder result = clone();
    // A negative argument leaves that field as it is, so size(2, -1) sets gridwidth to 2 and keeps
    // gridheight.
    if ( width >= 0 )
      result.gridwidth = width;
    if ( height >= 0 )
      result.gridheight = height;
    return result;
  }

  /**
   * Unlike size, any value is stored, including negative constants such as RELATIVE.
   */
  public GridBagConstraintsBuilder width(int width) {
    GridBagConstraintsBuilder result = clone();
    result.gridwidth = width;
    return result;
  }

  public GridBagConstraintsBuilder weight(double x, double y) {
    GridBagConstraintsBuilder result = clone();
    // Negative weights are skipped the same way, so weight(-1, 0.5) only changes weighty.
    if ( x >= 0 )
      result.weightx = x;
    if ( y >= 0 )
      result.weighty = y;
    return result;
  }

  public GridBagConstraintsBuilder weightX(double x) {
    GridBagConstraintsBuilder result = clone();
    result.weightx = x;
    return result;
  }

  public GridBagConstraintsBuilder weightY(double y) {
    GridBagConstraintsBuilder result = clone();
    result.weighty = y;
    return result;
  }

  /** Equivalent to anchor( WEST ) */
  public GridBagConstraintsBuilder west() {
    return anchor( GridBagConstraints.WEST );
  }

  /** Equivalent to anchor( CENTER ) */
  public GridBagConstraintsBuilder center() {
    return anchor( GridBagConstraints.CENTER );
  }

  /** Equivalent to size( REMAINDER, RELATIVE ) */
  public GridBagConstraintsBuilder eoln() {
    // REMAINDER is 0 and passes size's test; RELATIVE is -1 and fails it, so gridheight keeps its
    // current value.
    return size( GridBagConstraints.REMAINDER, GridBagConstraints.RELATIVE );
  }

} // class

// EOF
