package com.jalvelio.ui.folders;

import static com.jalvelio.agentframework.util.Shortcuts.$$;
import static com.jalvelio.common.StringUtilities.isNotBlank;
import static com.jalvelio.util.invoke.itql.Itq.emptyIterator;
import static com.google.common.base.Preconditions.checkNotNull;

import com.jalvelio.util.invoke.itql.AbstractIndexBasedIterator;
import com.jalvelio.util.invoke.itql.IterableI;
import com.jalvelio.util.tree.PreOrderIterator;
import com.jalvelio.util.tree.TreeI;

import java.awt.Component;
import java.awt.Container;
import java.util.Iterator;

/**
 * JRE GUI components tree iterator. We are assuming no circular references in the contained
 * components.
 *
 */
final class GuiComponentTree implements TreeI<Component> {
    /**
     * Must be non-null; the constructor rejects null.
     */
    private final Component root;

    /**
     *
     * @param root the root component. A non-null component.
     */
    private GuiComponentTree(final Component root) {
        checkNotNull(root, "root");
        this.root = root;
    }

    @Override
    public boolean canHaveChildren(Component node) {

        // Any AWT Container counts as a possible parent, even with zero children.
        return node instanceof Container;
    }

    /**
     * Get the child component by the name string. The component name must be assigned in order to
     * to use it here. If the component has no name, then it is not possible to retrieve it by the
     * name.
     *
     * If the child has no name, then it is retrieved by the index instead.
     */
    @Override
    public Component getChild(Component parent, String childSuid) {
        int i;

        // A digits-only suid is read as a child index before any name match, so a child whose name
        // is all digits is never found by name; "2" means the third child.
        if (isNotBlank(childSuid) && parent instanceof Container) {

            try {
                i = Integer.parseUnsignedInt(childSuid);
                return ((Container) parent).getComponent(i);

            } catch (final NumberFormatException e) {}

            // Falls through to name matching only when the suid is not an unsigned integer.
            for (Component c : ((Container) parent).getComponents()) {
                if (childSuid.equals(c.getName())) {

                    return c;
                }
            }
        }

        return null;
    }

    @Override
    public Iterator<Component> getChildIterator(Component parent) {

        if (parent instanceof Container) {

            Container asContainer = (Container) parent;

            // The child count is read once here, so children added after the iterator is created
            // are not visited.
            return new AbstractIndexBasedIterator<Component>(asContainer.getComponentCount()) {

                @Override
                protected Component next(int index) {

                    return asContainer.getComponent(index);
                }
            };
        }

        return emptyIterator();
    }

    @Override
    public Component getRoot() {

        return root;
    }

    @Override
    public String getSuid(Component node) {
        // The name takes precedence, matching the lookup order in getChild; unnamed nodes get
        // their position among siblings, e.g. "0" for the first.
        String name = node.getName();

        if (name != null)
            return name;

        Component[] siblings = node.getParent().getComponents();
        final int len = siblings.length;

        for (int i = 0; i < len; ++i) {
            if (node == siblings[i])
                return String.valueOf(i);
        }

        // Reached only when the node is not among its parent's components.
        return "-1";
    }

    public IterableI<Component> getNamedComponentItr() {

        // Pre-order walk from the root that keeps only components with a non-null name; empty
        // names still pass.
        return $$(PreOrderIterator.of(this).build()).where(input -> input.getName() != null);
    }

    public IterableI<Component> getComponentItr() {

        return $$(PreOrderIterator.of(this).build());
    }

    public static GuiComponentTree from(Container c) {

        return new GuiComponentTree(c);
    }

    /**
     * Create named component iterator tree from the container.
     */
    public static IterableI<Component> createNamedComponentItr(Container c) {

        return from(c).getNamedComponentItr();
    }

    public static IterableI<Component> createComponentItr(Container c) {

        return from(c).getComponentItr();
    }
}
