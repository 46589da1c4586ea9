/*
 * Delegates tree cell rendering to one of three renderers chosen by node type: pages with no
 * category, pages inside a category, and category nodes.
 */
package com.jalvelio.ui.options;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Picks the cell renderer by node kind: category nodes, top-level pages and pages that belong to a category.
 */
class OptionsTreeCellRendererSelector implements TreeCellRenderer {
    private final TreeCellRenderer categoryTreeCellRenderer;
    private final TreeCellRenderer topPageTreeCellRenderer;
    private final TreeCellRenderer subPageTreeCellRenderer;

    OptionsTreeCellRendererSelector(
            TreeCellRenderer categoryTreeCellRenderer,
            TreeCellRenderer topPageTreeCellRenderer,
            TreeCellRenderer subPageTreeCellRenderer) {
        this.categoryTreeCellRenderer = categoryTreeCellRenderer;
        this.topPageTreeCellRenderer = topPageTreeCellRenderer;
        this.subPageTreeCellRenderer = subPageTreeCellRenderer;
    }

    /**
     * PageTreeNode is tested before CategoryTreeNode; each branch forwards every argument
     * unchanged to the chosen renderer.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        if (value instanceof PageTreeNode) {
            PageTreeNode node = (PageTreeNode) value;
            // A page built with a null category is a top-level entry, so it uses the top-page
            // renderer.
            if (!node.hasCategory()) {
                return topPageTreeCellRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                        hasFocus);
            }
            return subPageTreeCellRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                    hasFocus);
        }
        if (value instanceof CategoryTreeNode) {
            return categoryTreeCellRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                    hasFocus);
        }
        // Any other value, such as a plain root node, gets a new empty label and renders with no
        // text or icon.
        return new JLabel();
    }
}
