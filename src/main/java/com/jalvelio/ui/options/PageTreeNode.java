/*
 * Tree node that wraps an OptionPanelFactory and is itself a factory, creating its page on first
 * demand and caching it. The wrapped factory supplies the id, the title and the node's identity.
 * The optional category records the parent group, which the renderer selector checks.
 */
package com.jalvelio.ui.options;

import com.jalvelio.ui.options.pages.AbstractOptionsPage;
import com.google.common.base.Preconditions;

import java.util.Optional;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node in the options tree that represents an options page; the page is created lazily and cached
 */
class PageTreeNode extends DefaultMutableTreeNode implements OptionPanelFactory {
    private final OptionPanelFactory factory;
    private final CategoryTreeNode category;
    private AbstractOptionsPage component;

    PageTreeNode(CategoryTreeNode category, OptionPanelFactory factory) {
        // The factory becomes the node's user object.
        super(factory);
        this.category = category;
        this.factory = factory;
    }

    boolean hasCategory() {
        return this.category != null;
    }

    CategoryTreeNode getCategory() {
        return this.category;
    }

    /**
     * The first call invokes factory.createPanel and caches the page; later calls return that same
     * instance. If createPanel throws, nothing is cached and the next call tries again.
     */
    final AbstractOptionsPage createComponent() throws Exception {
        if (this.component == null) {
            this.component = this.factory.createPanel();
        }
        return this.component;
    }

    /**
     * Requires an earlier successful createComponent; otherwise checkNotNull throws
     * NullPointerException.
     */
    public final AbstractOptionsPage getComponent() {
        Preconditions.checkNotNull(this.component);
        return this.component;
    }

    /**
     * Returns the cached page without creating one, or empty if none exists yet.
     */
    final Optional<AbstractOptionsPage> peekComponent() {
        return Optional.ofNullable(this.component);
    }

    @Override
    public OptionPageId getId() {
        return this.factory.getId();
    }

    @Override
    public String getTitle() {
        return this.factory.getTitle();
    }

    /**
     * Routes through the cache, so using the node as a factory never builds a second page.
     */
    @Override
    public AbstractOptionsPage createPanel() throws Exception {
        return createComponent();
    }

    @Override
    public String toString() {
        // Default tree rendering uses toString, so the node shows the factory's title.
        return this.factory.getTitle();
    }

    /**
     * Equality depends only on the wrapped factory, not on the category or the cached page;
     * hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PageTreeNode that = (PageTreeNode) o;
        return this.factory.equals(that.factory);
    }

    @Override
    public int hashCode() {
        return this.factory.hashCode();
    }
}
