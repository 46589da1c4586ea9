package com.jalvelio.ui.options;

import javax.swing.tree.DefaultMutableTreeNode;

class CategoryTreeNode extends DefaultMutableTreeNode {
	private final String title;

	CategoryTreeNode(String title) {
		super();
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** Return true if the PageTreeNode links to this CategoryTreeNode. */
	boolean contains(PageTreeNode node) {
		// Identity comparison: only this exact node matches. A page without a category never
		// matches.
		return node.hasCategory() && node.getCategory() == this;
	}
}
