/*
 * Keeps the backup selection as a sorted set of absolute paths, where each entry stands for itself
 * and everything beneath it, and draws a JTree of the file system against that set. load fetches
 * the roots and the selection together off the EDT; back on the EDT it adds the roots only the
 * first time and replaces the set. Expanding a folder swaps its placeholder child for a listing
 * fetched off the EDT. A click on a check box toggles the path in the set, repaints, and calls the
 * change listener. The renderer works out each row's tick from the set on every paint.
 */
package com.jalvelio.ui.backup;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.rest.RestEndPoint;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A check-box tree of the agent machine's files ({@link FileSystemView}, the agent's {@code /browse}); a folder is
 * listed when it is first expanded. Checking a file or folder selects it with all it holds; a folder with something
 * selected inside shows a greyed tick. The selection is the agent's ({@code GET/PUT /backup/selection}): load() reads
 * it, save() writes it. Swing methods on the EDT.
 */
public class SelectionTree {

    private static final Logger LOGGER = LoggerFactory.getLogger(SelectionTree.class);

    private enum State { NONE, PARTIAL, CHECKED }

    /**
     * Roots and selection come from one background call, so both are shown together.
     */
    private record Content(File[] roots, String[] selection) {
    }

    private final FileSystemView files;
    private final RestTemplate restTemplate;
    private final String url;
    private final AsyncRequestService async;
    private final UiImages uiImages;
    private final String loadingText;
    /**
     * The hidden root holds the file system roots as children, and its child count shows whether
     * they have been added yet.
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final DefaultTreeModel model = new DefaultTreeModel(root);
    private final JTree tree = new JTree(model);
    /**
     * toggle removes entries lying under a path before adding that path, so the entries it makes
     * are not nested and a path is covered by at most one of them. TreeSet keeps the entries
     * sorted, which fixes the order of getSelection.
     */
    private final Set<String> selection = new TreeSet<>();
    private final JScrollPane ui = new JScrollPane(tree);
    private final Renderer renderer = new Renderer();
    /**
     * This is a no-op until setChangeListener, so toggles before then are not reported.
     */
    private Runnable changeListener = () -> { };

    public SelectionTree(FileSystemView files, RestTemplate restTemplate, RestEndPoint restEndPoint,
            AsyncRequestService async, UiImages uiImages, StringResource strRes) {
        this.files = files;
        this.restTemplate = restTemplate;
        // load reads and save writes through this same URL.
        this.url = restEndPoint.getBaseUri() + "/backup/selection";
        this.async = async;
        this.uiImages = uiImages;
        this.loadingText = strRes.getString("ui.backup.selection.loading");
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(renderer);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                list((DefaultMutableTreeNode) event.getPath().getLastPathComponent());
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The path is null when the click misses every row. The placeholder and the hidden
                // root hold no File and are skipped.
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                // Only clicks left of the check box's right edge, measured from the row's left
                // bound, toggle the entry. The shared renderer's check box gives the width,
                // because it is a painting stamp and not a live component in the row.
                if (path != null && file(path.getLastPathComponent()) != null
                        && e.getX() < tree.getPathBounds(path).x + renderer.check.getPreferredSize().width) {
                    toggle(path);
                }
            }
        });
    }

    public JComponent getUI() {
        return ui;
    }

    /** Runs on the EDT after each check or uncheck. */
    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    /** Reads the agent's selection (and, the first time, its roots) off the EDT, then shows them. */
    public void load(Runnable onLoaded, Consumer<Throwable> onFailed) {
        async.doRequestForObject(() -> new Content(files.getRoots(), restTemplate.getForObject(url, String[].class)),
                content -> {
                    // Roots are added only on the first successful load. Later loads keep the
                    // expanded tree and replace only the selection.
                    if (root.getChildCount() == 0) {
                        Arrays.stream(content.roots()).forEach(file -> root.add(node(file)));
                        model.reload();
                    }
                    selection.clear();
                    // The agent's list replaces the set as received, without merging nested
                    // entries.
                    selection.addAll(Arrays.asList(content.selection()));
                    tree.repaint();
                    onLoaded.run();
                }, onFailed);
    }

    /** The selected absolute paths. */
    public List<String> getSelection() {
        return new ArrayList<>(selection);
    }

    /** Writes the selection to the agent; off the EDT. */
    public void save(List<String> paths) {
        // This is a blocking PUT of the whole list, and a failure reaches the caller as a
        // RestTemplate exception.
        restTemplate.put(url, paths);
    }

    private DefaultMutableTreeNode node(File file) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(file);
        // A folder starts with one placeholder child so the tree shows an expand handle before its
        // contents are known; list replaces it.
        if (file.isDirectory()) {
            node.add(new DefaultMutableTreeNode(loadingText));
        }
        return node;
    }

    private static File file(Object node) {
        Object value = ((DefaultMutableTreeNode) node).getUserObject();
        // Gives null both for the placeholder, whose user object is the loading text, and for the
        // hidden root, whose user object is null.
        return value instanceof File file ? file : null;
    }

    /** Replaces the placeholder of a folder not listed yet by its files. */
    private void list(DefaultMutableTreeNode folder) {
        // The folder is treated as already listed unless its only child is the placeholder. That
        // includes a listed folder with zero children or with one file.
        if (folder.getChildCount() != 1 || file(folder.getFirstChild()) != null) {
            return;
        }
        // With useFileHiding false, getFiles also lists hidden files.
        async.doRequestForObject(() -> files.getFiles(file(folder), false), children -> {
            folder.removeAllChildren();
            Arrays.stream(children).forEach(child -> folder.add(node(child)));
            model.nodeStructureChanged(folder);
        }, e -> LOGGER.warn("Could not list {}", file(folder), e));
    }

    private void toggle(TreePath path) {
        String selected = file(path.getLastPathComponent()).getPath();
        // The covering entry is the clicked path itself or a folder above it.
        Optional<String> covering = selection.stream().filter(s -> s.equals(selected) || isUnder(selected, s)).findFirst();
        // Example: with the set {C:\A}, unchecking C:\A\B\f removes C:\A, adds f's siblings in B
        // and then B's siblings in A, and stops at A. Everything in A except f stays selected.
        // Unchecking C:\A itself just removes it.
        if (covering.isPresent()) {
            selection.remove(covering.get());
            // the rest of the covering folder stays selected: the siblings on the way down to the unchecked one
            for (int i = path.getPathCount() - 1; isUnder(file(path.getPathComponent(i)).getPath(), covering.get()); i--) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPathComponent(i);
                for (Object sibling : Collections.list(node.getParent().children())) {
                    if (sibling != node) {
                        selection.add(file(sibling).getPath());
                    }
                }
            }
        } else {
            // Entries under the checked path are dropped because the new entry covers them; for
            // example, {C:\A\B\x} followed by checking C:\A gives {C:\A}.
            selection.removeIf(s -> isUnder(s, selected));
            selection.add(selected);
        }
        tree.repaint();
        changeListener.run();
    }

    private State state(String path) {
        // CHECKED means the path or a folder above it is selected. PARTIAL means only something
        // below it is; for example, {C:\A\B} makes C:\A partial and C:\A\B\x checked.
        if (selection.stream().anyMatch(s -> s.equals(path) || isUnder(path, s))) {
            return State.CHECKED;
        }
        return selection.stream().anyMatch(s -> isUnder(s, path)) ? State.PARTIAL : State.NONE;
    }

    private static boolean isUnder(String path, String folder) {
        // The separator is added so that C:\Ab does not count as under C:\A, and roots such as C:\
        // already end with one. A folder is never under itself.
        String prefix = folder.endsWith(File.separator) ? folder : folder + File.separator;
        return path.startsWith(prefix) && !path.equals(folder);
    }

    /** A check box (greyed tick: partly selected) and the file's name with the look and feel's file or folder icon. */
    private class Renderer extends JPanel implements TreeCellRenderer {

        private final JCheckBox check = new JCheckBox();
        private final JLabel label = new JLabel();

        Renderer() {
            super(new FlowLayout(FlowLayout.LEFT, 2, 0));
            setOpaque(false);
            check.setOpaque(false);
            label.setOpaque(true);
            add(check);
            add(label);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            File file = file(value);
            // Placeholder rows show no check box.
            check.setVisible(file != null);
            if (file != null) {
                State state = state(file.getPath());
                check.setSelected(state != State.NONE);
                // A partial row is ticked but disabled, which gives the greyed tick.
                check.setEnabled(state != State.PARTIAL);
                label.setIcon(files.getSystemIcon(file));
                label.setText(files.getSystemDisplayName(file));
            } else {
                label.setIcon(uiImages.getIcon(UiImage.LOADING));
                label.setText(String.valueOf(((DefaultMutableTreeNode) value).getUserObject()));
            }
            // Only the label is opaque, so the selection colours cover the name and icon but not
            // the check box.
            label.setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
            label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
            return this;
        }
    }
}
