/*
 * Walks a TreeI depth-first, returning each node before its children, using an explicit stack of
 * StackEl frames instead of recursion. A descend condition prunes a node together with its whole
 * subtree. A yield condition decides whether a kept node is returned or only passed through to
 * reach its children; both conditions default to always true. hasNext and next share getNext, so
 * hasNext can be called repeatedly without consuming a node.
 */
package com.jalvelio.util.tree;

import com.jalvelio.util.exceptions.ArgumentNullException;
import com.jalvelio.util.invoke.constructs.Transform;
import com.jalvelio.util.invoke.itql.IterableI;
import com.jalvelio.util.invoke.itql.NoRemoveIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
* Iterates over a tree in pre-order.
*
* The start node may be null, e.g. when the tree is empty.
*
*/
public class PreOrderIterator<E> extends NoRemoveIterator<E>
{
	
	/**
	 * Each frame holds a node still to be yielded (null once yielded) and that node's lazily
	 * opened child iterator. The top frame is the current position.
	 */
	private Stack<StackEl> stack = new Stack<>();
		
	private Transform<E, Boolean> yieldCondition;
	
	private Transform<E, Boolean> descendCondition;
	
	private final TreeI<E> tree;
	
	private boolean caching = false;
	
	public PreOrderIterator(TreeI<E> tree, E startNode, Transform<E, Boolean> yieldCondition, Transform<E, Boolean> descendCondition)
	{
		if(tree == null)
			throw new ArgumentNullException("tree");
		
		this.tree = tree;
		
		if(yieldCondition == null)
		{
			yieldCondition = new Transform<E, Boolean>()
			{
				public Boolean transform(E input) { return true; }
			};
		}
		
		this.yieldCondition = yieldCondition;	
		
		
		if(descendCondition == null)
		{
			descendCondition = new Transform<E, Boolean>()
			{
				public Boolean transform(E input) { return true; }
			};
		}
		
		this.descendCondition = descendCondition;
		
		stack.push(new StackEl(startNode));
	}
	
	@Override
	public boolean hasNext()
	{
		// May pop or push frames while skipping nodes, but the node it finds stays on the stack
		// for next.
		return this.getNext(false) != null;
	}
	
	/**
	* @param advance true = the returned node is consumed and its children are visited next
	* 		  false = just returns the next node
	*/
	private E getNext(boolean advance)
	{
		while(true)
		{
			if(stack.empty())
				return null;
		
			E node = stack.peek().node;
		
			if(node != null)
			{
				// Popping the frame skips this node and everything below it. Children are also
				// checked before being pushed, so this condition can run more than once per node.
				if(! descendCondition.transform(node))
				{
					stack.pop();
					continue;
				}
				
				// A kept node that fails this check falls through, so its children are still
				// visited but the node itself is not returned.
				if(yieldCondition.transform(node))
				{
					// descend nulls the frame's node so the following search starts on its
					// children. Example: for A with children B and C, next returns A, then B, then
					// C after B's childless frame is popped.
					if(advance)
						stack.peek().descend();
				
					return node;
				}
			}
		
		
			if(stack.peek().getChildIterator().hasNext())
			{
				Iterator<E> children = stack.peek().children;
				E nextNode;
			
				// Skips rejected and null children. If none remain, nothing is pushed, and a later
				// pass pops this frame once its iterator is empty.
				do
				{	
					nextNode =  (children.hasNext() ? children.next() : null);
				}
				while(nextNode != null && ! descendCondition.transform(nextNode));
			
				if(nextNode != null)
					stack.push(new StackEl(nextNode));
			}
			else
			{
				stack.pop();
			}
		}
	}
	
	
	@Override
	public E next()
	{
		E node = getNext(true);
		
		if(node == null)
			throw new NoSuchElementException();
		
		return node;
	}
	
	/**
	* @param caching default is false. If true, the children of a node are read into a list when the node is first visited.
	*/
	public void setCaching(boolean caching)
	{
		// Read only when a frame first opens its child iterator, so a change during iteration
		// affects only frames not yet expanded.
		this.caching = caching;
	}
	
	public boolean isCaching()
	{
		return caching;
	}
	
	private class StackEl
	{
		private E node;
		
		private Iterator<E> children;
		
		public StackEl(E node)
		{
			this.node = node;
		}
		
		public Iterator<E> getChildIterator()
		{
			if(children == null)
			{
				IterableI<E> it = Trees.directChildrenOf(tree, node);
				
				children = (caching ? it.toList().iterator() : it.iterator());
			}
			
			return children;
		}
		
		public void descend()
		{
			getChildIterator();
			this.node = null;
		}
	}
	
	
	public static <T> Builder<T> of(TreeI<T> tree)
	{
		return new Builder<T>(tree);
	}
	
	public static final class Builder<T>
	{
		private Transform<T, Boolean> yieldCondition;
		private Transform<T, Boolean> descendCondition;
		private TreeI<T> tree;
		private boolean caching;
		private T startNode;
		
		public Builder(TreeI<T> tree)
		{
			this.tree = tree;
		}
		
		public Builder<T> setCaching(boolean caching)
		{
			this.caching = caching;
			return this;
		}
		
		public Builder<T> setYieldCondition(Transform<T, Boolean> yieldCondition)
		{
			this.yieldCondition = yieldCondition;
			return this;
		}
		
		public Builder<T> setDescendCondition(Transform<T, Boolean> descendCondition)
		{
			this.descendCondition = descendCondition;
			return this;
		}
		
		public Builder<T> setStartNode(T startNode)
		{
			this.startNode = startNode;
			return this;
		}
		
		public PreOrderIterator<T> build()
		{
			// A null start node falls back to the tree's root. Null conditions are passed on and
			// become always-true in the constructor.
			PreOrderIterator<T> r = new PreOrderIterator<>(tree, (startNode != null ? startNode : tree.getRoot()),
			yieldCondition, descendCondition);
			r.setCaching(caching);
			return r;
		}
	}
	
}
