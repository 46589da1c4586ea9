/*
 * A help action that opens a plain message dialog listing seven icons, each beside its explanatory
 * text. The panel is rebuilt each time the action fires. Images come from the UiImages cache and
 * texts from StringResource keys.
 */
package com.jalvelio.ui.main;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.google.common.collect.ImmutableMap;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.beans.factory.annotation.Autowired;

/** Help's first item: what the icons of the file trees and the status bar mean. */
@org.springframework.stereotype.Component
class IconLegend extends AbstractAction {

  /**
   * ImmutableMap keeps insertion order, so the legend rows appear in exactly this order.
   */
  private static final ImmutableMap<UiImage, String> MEANINGS = ImmutableMap.of(
      UiImage.LOADING, "ui.icon.legend.loading",
      UiImage.SERVER, "ui.icon.legend.server",
      UiImage.SNAPSHOT, "ui.icon.legend.snapshot",
      UiImage.FOLDER, "ui.icon.legend.folder",
      UiImage.FILE, "ui.icon.legend.file",
      UiImage.SERVICE_CONNECTED, "ui.icon.legend.service.connected",
      UiImage.SERVICE_ERROR, "ui.icon.legend.service.error");

  private final StringResource strRes;
  private final UiImages uiImages;

  @Autowired
  IconLegend(StringResource strRes, UiImages uiImages) {
    super(strRes.getString("ui.icon.legend"));
    this.strRes = strRes;
    this.uiImages = uiImages;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // "wrap 1" gives one column, so each label gets its own row.
    JPanel legend = new JPanel(new MigLayout("wrap 1"));
    // Each label pairs the icon with its text; LEADING aligns the label's contents to the leading
    // edge.
    MEANINGS.forEach((image, key) -> legend.add(new JLabel(strRes.getString(key), uiImages.getIcon(image), JLabel.LEADING)));
    // The firing component becomes the dialog's parent; it must be a Component, or the cast
    // throws.
    JOptionPane.showMessageDialog((Component) e.getSource(), legend, strRes.getString("ui.icon.legend"),
        JOptionPane.PLAIN_MESSAGE);
  }
}
