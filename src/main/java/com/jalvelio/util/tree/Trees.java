package com.jalvelio.util.tree;

import com.jalvelio.util.invoke.constructs.Transform;
import com.jalvelio.util.invoke.itql.IterableI;
import com.jalvelio.util.invoke.itql.Itq;

import java.util.Iterator;

/**
 * Helper methods for trees.
 */
public class Trees
{
	/**
	 * Runs the data through {@link Itq#from(Iterator)} via {@link TreeI#getChildIterator(Object)}.
	 */
	public static <T> IterableI<T> directChildrenOf(final TreeI<T> tree, T node)
	{
		// Creates a new wrapper over a fresh child iterator on every call.
		return Itq.from(tree.getChildIterator(node));
	}
	
	/**
	 * By using this method, you create a new tree which is a shallow view of the original tree, with every element being passed
	 * though the transformation functions automatically. The second transformation function does the reverse transformation
	 * and should basically perform the "undo" of the {@code xfI2O} function.
	 * @return A view over the tree where the member objects are
	 * transformed using the transform functions. 
	 */
	public static <I, O> TreeI<O> transform(final TreeI<I> input, final Transform<I,O> xfI2O, final Transform<O,I> xfO2I)
	{
		// This is a live view: every call delegates to input and nothing is cached. For each node
		// xfI2O produces, xfO2I must return the matching input node, or lookups will reach the
		// wrong node.
		return new TreeI<O>()
			{
				public O getRoot()
				{
					return xfI2O.transform(input.getRoot());
				}

				public boolean canHaveChildren(O n)
				{
					return input.canHaveChildren(xfO2I.transform(n));
				}

				public String getSuid(O n)
				{
					// Since we need to transform the input of typed O, we go backwards
					return input.getSuid(xfO2I.transform(n));
				}

				@Override
				public O getChild(O parent, String childSuid) {
					// Whatever input returns, including null, is passed through xfI2O.
					return xfI2O.transform(input.getChild(xfO2I.transform(parent), childSuid));
				}

				public Iterator<O> getChildIterator(O parent)
				{
					// Children are converted lazily as the returned iterator advances.
					return Itq.from(input.getChildIterator(xfO2I.transform(parent))).select(xfI2O).iterator();
				}
			};
	}
}
