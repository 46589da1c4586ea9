/*
 * Tests PreOrderIterator and Trees against a small fixed tree, given as a parent-to-children map
 * whose nodes are their own suids. Each iterator is built through a builder (of, options, then
 * build) and drained into a list, so every test compares the full visiting order. The options
 * covered are caching, a start node, a yield condition and a descend condition. A last test walks
 * a chain of 100,000 links to check that a long run of non-yielded nodes does not exhaust the
 * stack.
 */
package com.jalvelio.util.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TreesTest {

    //        a
    //      / | \
    //     b  e  f
    //    / \     \
    //   c   d     g
    private static final Map<String, List<String>> CHILDREN = Map.of(
            "a", List.of("b", "e", "f"), "b", List.of("c", "d"), "f", List.of("g"));

    /**
     * Leaves have no map entry, so they give an empty child iterator and canHaveChildren is false
     * for them. getChild returns the suid only when it is a listed child of that parent.
     */
    private static final TreeI<String> TREE = new TreeI<>() {
        public String getRoot() { return "a"; }
        public Iterator<String> getChildIterator(String parent) {
            return CHILDREN.getOrDefault(parent, List.of()).iterator();
        }
        public String getChild(String parent, String childSuid) {
            return CHILDREN.getOrDefault(parent, List.of()).contains(childSuid) ? childSuid : null;
        }
        public boolean canHaveChildren(String n) { return CHILDREN.containsKey(n); }
        public String getSuid(String n) { return n; }
    };

    @Test
    void visitsParentsBeforeChildren() {
        // Turning caching on must not change the order.
        assertEquals(List.of("a", "b", "c", "d", "e", "f", "g"), collect(PreOrderIterator.of(TREE).build()));
        assertEquals(List.of("a", "b", "c", "d", "e", "f", "g"),
                collect(PreOrderIterator.of(TREE).setCaching(true).build()));
    }

    @Test
    void startsAtTheGivenNode() {
        // Starting at b yields only b's subtree, not its later siblings e and f.
        assertEquals(List.of("b", "c", "d"), collect(PreOrderIterator.of(TREE).setStartNode("b").build()));
    }

    @Test
    void yieldAndDescendConditions() {
        // A yield condition that rejects a still visits a's children.
        assertEquals(List.of("b", "c", "d", "e", "f", "g"),
                collect(PreOrderIterator.of(TREE).setYieldCondition(n -> !n.equals("a")).build()));
        // A descend condition false for b drops b together with c and d, while e, f and g are
        // visited as usual.
        assertEquals(List.of("a", "e", "f", "g"),
                collect(PreOrderIterator.of(TREE).setDescendCondition(n -> !n.equals("b")).build()));
    }

    @Test
    void transformedTreeAndDirectChildren() {
        // String::toLowerCase is passed as the reverse of String::toUpperCase, and every node
        // comes out in upper case.
        TreeI<String> upper = Trees.transform(TREE, String::toUpperCase, String::toLowerCase);
        assertEquals(List.of("A", "B", "C", "D", "E", "F", "G"), collect(PreOrderIterator.of(upper).build()));
        // Only a's own children, not grandchildren; where filters them, and a leaf such as g gives
        // none.
        assertEquals(List.of("b", "e", "f"), Trees.directChildrenOf(TREE, "a").toList());
        assertEquals(List.of("e"), Trees.directChildrenOf(TREE, "a").where(n -> n.equals("e")).toList());
        assertFalse(Trees.directChildrenOf(TREE, "g").iterator().hasNext());
    }

    /** A chain of 100,000 nodes of which only the last is yielded. */
    @Test
    void longRunsOfSkippedNodesDoNotExhaustTheStack() {
        // Node n has the single child n + 1 up to 100,000, so the nodes run from 0 to 100,000;
        // getChild always returns null here.
        TreeI<Integer> chain = new TreeI<>() {
            public Integer getRoot() { return 0; }
            public Iterator<Integer> getChildIterator(Integer n) {
                return n < 100_000 ? List.of(n + 1).iterator() : Collections.emptyIterator();
            }
            public Integer getChild(Integer parent, String childSuid) { return null; }
            public boolean canHaveChildren(Integer n) { return n < 100_000; }
            public String getSuid(Integer n) { return n.toString(); }
        };
        // Only 100,000 passes the yield condition, so every node before it is skipped in one
        // unbroken run.
        assertEquals(List.of(100_000), collect(PreOrderIterator.of(chain).setYieldCondition(n -> n == 100_000).build()));
    }

    /**
     * Drains the iterator into a new list in visiting order.
     */
    private static <T> List<T> collect(Iterator<T> it) {
        List<T> nodes = new ArrayList<>();
        it.forEachRemaining(nodes::add);
        return nodes;
    }
}
