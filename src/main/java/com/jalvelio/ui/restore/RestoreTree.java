/*
 * Builds and drives a check-box JTree of restore sources, folders and files. show turns each
 * RestoreSource into a source node, derives folder nodes from each file's path and adds the file
 * as a leaf. A mouse listener and a space-key action both call toggle, which sets the whole
 * subtree and then recomputes every ancestor below the hidden root. checkedFiles reads the marks
 * back per source. The checked state lives in each node's Item, and the renderer only draws it, so
 * the tree must be repainted after a change.
 */
package com.jalvelio.ui.restore;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.format.BytesToSize;
import com.jalvelio.dto.browse.BrowseEntry;
import com.jalvelio.dto.restore.RestoreSource;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The check-box tree of the files of each restore source (sources, then folders, then files). A click on a check box
 * or the space key checks or unchecks a node with all under it; a folder is checked when all in it are.
 */
class RestoreTree {

    /** What a node shows; path is the original path of a file, null for a source or a folder. */
    private static final class Item {
        final String text;
        final UiImage image;
        final String path;
        /**
         * Mutable, and the only place a node's check state is kept.
         */
        boolean checked;

        Item(String text, UiImage image, String path) {
            this.text = text;
            this.image = image;
            this.path = path;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private final StringResource strRes;
    private final UiImages uiImages;
    private final JTree tree = new JTree(new DefaultMutableTreeNode());
    private final CheckRenderer renderer = new CheckRenderer();
    /**
     * Kept in the same order as the root's children, which lets checkedFiles map child i back to
     * its source name.
     */
    private List<RestoreSource> sources = List.of();

    RestoreTree(StringResource strRes, UiImages uiImages) {
        this.strRes = strRes;
        this.uiImages = uiImages;
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Zero makes the tree ask the renderer for each row's height, so the check box and icon
        // are not clipped.
        tree.setRowHeight(0);
        tree.setCellRenderer(renderer);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                // Only a press within the check box's width from the row's left edge toggles; a
                // press on the icon or text just selects the row.
                if (path != null && e.getX() < tree.getPathBounds(path).x + renderer.check.getPreferredSize().width) {
                    toggle(path);
                }
            }
        });
        // Bound in the tree's focused input map, so space works only while the tree has focus and
        // acts on the selected row.
        tree.getInputMap().put(KeyStroke.getKeyStroke("SPACE"), "check");
        tree.getActionMap().put("check", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (tree.getSelectionPath() != null) {
                    toggle(tree.getSelectionPath());
                }
            }
        });
    }

    JComponent getUI() {
        return tree;
    }

    /** Shows the sources unchecked, each one expanded. */
    void show(List<RestoreSource> sources) {
        this.sources = sources;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (RestoreSource source : sources) {
            // The backup source is recognised by its name; every other source is labelled as a
            // snapshot using its own name.
            boolean backup = RestoreSource.BACKUP.equals(source.getName());
            DefaultMutableTreeNode sourceNode = new DefaultMutableTreeNode(backup
                    ? new Item(strRes.getString("ui.restore.source.backup"), UiImage.SERVER, null)
                    : new Item(strRes.format("ui.restore.source.snapshot", source.getName()), UiImage.SNAPSHOT, null));
            root.add(sourceNode);
            // A new map per source, so the same folder path under two sources yields two separate
            // folder nodes.
            Map<String, DefaultMutableTreeNode> folders = new HashMap<>();
            for (BrowseEntry file : source.getFiles()) {
                add(sourceNode, folders, file);
            }
        }
        tree.setModel(new DefaultTreeModel(root));
        // Rows are expanded from last to first because expanding a row inserts its children below
        // it. With sources A and B, expanding row 0 first would push B past row 1, whereas going
        // backwards keeps rows 0..n-1 pointing at the source nodes.
        for (int row = sources.size() - 1; row >= 0; row--) {
            tree.expandRow(row);
        }
    }

    private void add(DefaultMutableTreeNode sourceNode, Map<String, DefaultMutableTreeNode> folders, BrowseEntry file) {
        // Leading separators are dropped, then the path is split on either slash. For example,
        // "/docs/a.txt" gives ["docs","a.txt"]: one folder, then the file.
        String[] names = file.getPath().replaceFirst("^[/\\\\]+", "").split("[/\\\\]");
        DefaultMutableTreeNode parent = sourceNode;
        String folder = "";
        for (int i = 0; i < names.length - 1; i++) {
            // The lookup key always uses "/", so "docs\\a" and "docs/b" land in the same "docs"
            // folder node.
            folder += "/" + names[i];
            DefaultMutableTreeNode node = folders.get(folder);
            if (node == null) {
                node = new DefaultMutableTreeNode(new Item(names[i], UiImage.FOLDER, null));
                parent.add(node);
                folders.put(folder, node);
            }
            parent = node;
        }
        String text = names[names.length - 1] + " (" + BytesToSize.format(file.getLength()) + ")";
        // Passing false for allowsChildren marks the file node as a leaf. The original path, not
        // the display text, is kept for checkedFiles.
        parent.add(new DefaultMutableTreeNode(new Item(text, UiImage.FILE, file.getPath()), false));
    }

    /** Source name to the original paths of its checked files, for the sources that have any. */
    Map<String, List<String>> checkedFiles() {
        Map<String, List<String>> checked = new LinkedHashMap<>();
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            List<String> paths = new ArrayList<>();
            // Preorder also visits the source and folder nodes, but their path is null, so only
            // file paths are collected.
            Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) root.getChildAt(i)).preorderEnumeration();
            while (nodes.hasMoreElements()) {
                Item item = item(nodes.nextElement());
                if (item.path != null && item.checked) {
                    paths.add(item.path);
                }
            }
            if (!paths.isEmpty()) {
                checked.put(sources.get(i).getName(), paths);
            }
        }
        return checked;
    }

    private void toggle(TreePath path) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // The new state is the opposite of the clicked node's state and is forced onto everything
        // under it, whatever their mixed states were.
        boolean checked = !item(node).checked;
        Enumeration<TreeNode> all = node.preorderEnumeration();
        while (all.hasMoreElements()) {
            item(all.nextElement()).checked = checked;
        }
        // The loop stops below the root, because the root holds no Item. For a folder with two
        // files, checking one leaves the folder unchecked; checking the second checks it.
        for (TreeNode parent = node.getParent(); parent.getParent() != null; parent = parent.getParent()) {
            boolean allChecked = true;
            for (int i = 0; i < parent.getChildCount(); i++) {
                allChecked &= item(parent.getChildAt(i)).checked;
            }
            item(parent).checked = allChecked;
        }
        // Only the user objects changed and the model fires no event, so the rows are redrawn
        // explicitly.
        tree.repaint();
    }

    private static Item item(TreeNode node) {
        return (Item) ((DefaultMutableTreeNode) node).getUserObject();
    }

    /** A check box and the node's icon and text. */
    private final class CheckRenderer extends JPanel implements TreeCellRenderer {

        private static final long serialVersionUID = 1L;

        /**
         * Package-visible so the mouse listener can use its width as the click zone.
         */
        final JCheckBox check = new JCheckBox();
        private final JLabel label = new JLabel();

        CheckRenderer() {
            super(new BorderLayout());
            setOpaque(false);
            check.setOpaque(false);
            add(check, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            Item item = (Item) ((DefaultMutableTreeNode) value).getUserObject();
            // The hidden root has no Item, so its check and text are left untouched.
            if (item != null) {
                check.setSelected(item.checked);
                label.setText(item.text);
                label.setIcon(uiImages.getIcon(item.image));
            }
            // Only the label paints the selection background, so the check box never gets the
            // highlight.
            label.setOpaque(selected);
            label.setBackground(UIManager.getColor("Tree.selectionBackground"));
            label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
            return this;
        }
    }
}
