/*
 * Abstracts a tree over any node type: its root, child iteration and lookup, and each node's suid
 * string.
 */
package com.jalvelio.util.tree;

import java.util.Iterator;

/**
 * A representation of a tree.
 */
public interface TreeI<N>
{
	N getRoot();
	
	Iterator<N> getChildIterator(N parent);
	
	N getChild(N parent, String childSuid);
	
	boolean canHaveChildren(N n);
	
	String getSuid(N n);
}
