package com.jalvelio.util.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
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
        assertEquals(List.of("a", "b", "c", "d", "e", "f", "g"), collect(PreOrderIterator.of(TREE).build()));
        assertEquals(List.of("a", "b", "c", "d", "e", "f", "g"),
                collect(PreOrderIterator.of(TREE).setCaching(true).build()));
    }

    @Test
    void startsAtTheGivenNode() {
        assertEquals(List.of("b", "c", "d"), collect(PreOrderIterator.of(TREE).setStartNode("b").build()));
    }

    @Test
    void yieldAndDescendConditions() {
        assertEquals(List.of("b", "c", "d", "e", "f", "g"),
                collect(PreOrderIterator.of(TREE).setYieldCondition(n -> !n.equals("a")).build()));
        assertEquals(List.of("a", "e", "f", "g"),
                collect(PreOrderIterator.of(TREE).setDescendCondition(n -> !n.equals("b")).build()));
    }

    @Test
    void transformedTreeAndDirectChildren() {
        TreeI<String> upper = Trees.transform(TREE, String::toUpperCase, String::toLowerCase);
        assertEquals(List.of("A", "B", "C", "D", "E", "F", "G"), collect(PreOrderIterator.of(upper).build()));
        assertEquals(List.of("b", "e", "f"), Trees.directChildrenOf(TREE, "a").toList());
        assertEquals(List.of("e"), Trees.directChildrenOf(TREE, "a").where(n -> n.equals("e")).toList());
        assertFalse(Trees.directChildrenOf(TREE, "g").iterator().hasNext());
    }

    private static List<String> collect(Iterator<String> it) {
        List<String> nodes = new ArrayList<>();
        it.forEachRemaining(nodes::add);
        return nodes;
    }
}
