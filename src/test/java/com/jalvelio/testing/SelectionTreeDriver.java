package com.jalvelio.testing;

import static com.jalvelio.testing.TestAgent.await;
import static com.jalvelio.testing.TestAgent.onEdt;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Drives the backup selection tree (ui.backup.SelectionTree) the way a user does: expand folders, click check boxes. */
public final class SelectionTreeDriver {

    private SelectionTreeDriver() {
    }

    /** Expands the folders down to the file (each listed by the agent), and answers its tree path. */
    public static TreePath show(JTree tree, Path file) throws Exception {
        // Root first: for /a/b the chain is /, /a, /a/b, so each folder is expanded before its
        // children are looked for.
        List<Path> chain = new ArrayList<>();
        for (Path p = file; p != null; p = p.getParent()) {
            chain.add(0, p);
        }
        TreePath at = onEdt(() -> new TreePath(tree.getModel().getRoot()));
        for (Path p : chain) {
            TreePath parent = at;
            onEdt(() -> {
                tree.expandPath(parent);
                return null;
            });
            // The children show up only after the expansion is answered, so this polls for the
            // node and fails after 20 s.
            await(p.toString(), () -> child(parent, p) != null);
            at = onEdt(() -> child(parent, p));
        }
        return at;
    }

    private static TreePath child(TreePath parent, Path path) {
        for (Object node : Collections.list(((DefaultMutableTreeNode) parent.getLastPathComponent()).children())) {
            // Nodes are matched by their File's path; a node holding anything else never matches.
            if (((DefaultMutableTreeNode) node).getUserObject() instanceof File f && f.toPath().equals(path)) {
                return parent.pathByAddingChild(node);
            }
        }
        return null;
    }

    /** Clicks the check box of the file. */
    public static void click(JTree tree, Path file) throws Exception {
        TreePath path = show(tree, file);
        onEdt(() -> {
            Rectangle r = tree.getPathBounds(path);
            // Only a press is sent, 4 px into the row at half its height, aimed at the left of the
            // cell.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 4, r.y + r.height / 2, 1, false));
            return null;
        });
    }

    /** The check box as drawn for the node (on the EDT): "checked", "partly" or "unchecked". */
    public static String state(JTree tree, TreePath path) {
        // Renders the node as painted unselected, collapsed, as a leaf in row 0 without focus, and
        // takes the check box out of that component.
        JCheckBox box = TestAgent.find(tree.getCellRenderer().getTreeCellRendererComponent(tree,
                path.getLastPathComponent(), false, false, true, 0, false), JCheckBox.class, b -> true).get();
        // A partly selected folder is drawn as a selected but disabled box.
        return !box.isSelected() ? "unchecked" : box.isEnabled() ? "checked" : "partly";
    }
}
