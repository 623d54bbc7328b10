/*
 * Builds a two-level tree and checks how a parent's dirty and selected states follow the selection
 * of its children.
 */
package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SelectableTreeNodeTest {

    @Test
    void parentStatesFollowTheirChildren() {
        SelectableTreeNode root = new SelectableTreeNode("root");
        SelectableTreeNode a = new SelectableTreeNode("a");
        SelectableTreeNode b = new SelectableTreeNode("b");
        SelectableTreeNode a1 = new SelectableTreeNode("a1");
        root.add(a);
        root.add(b);
        a.add(a1);
        a.add(new SelectableTreeNode("a2"));

        // Selecting the same child twice changes nothing; with one of a's two children selected, a
        // and root both count as dirty.
        a1.setSelected(true);
        a1.setSelected(true);
        assertTrue(a.isDirty());
        assertTrue(root.isDirty());

        b.setSelected(true);
        b.setSelected(false);
        // root stays dirty after b toggles back, because a1 under a is still selected.
        assertTrue(root.isDirty());

        a.setSelected(false);
        // After a is deselected root is neither dirty nor selected, so deselecting a reaches its
        // selected child a1.
        assertFalse(root.isDirty());
        assertFalse(root.isSelected());
        b.setSelected(true);
        // One selected child out of two makes root dirty again.
        assertTrue(root.isDirty());
    }
}
