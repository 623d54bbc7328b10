/*
 * Tree node with three selection states: selected, unselected, and dirty, meaning partly selected.
 * setSelected sets a node and its whole subtree, then updateParent walks up through the ancestors.
 * At each step it adjusts the parent's count of selected children and works out the parent's state
 * from that count and from whether any child is dirty. The walk stops at the root, at a parent
 * whose propagates flag is false, or where a state does not change. Every child is cast to
 * SelectableTreeNode.
 */
package com.lantelio.java2com;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

class SelectableTreeNode extends DefaultMutableTreeNode {

    // selection state
    public static final int NODE_SELECTED = 0;
    public static final int NODE_UNSELECTED = 1;
    public static final int NODE_DIRTY = 2;

    // point toggle state
    private int state = NODE_UNSELECTED;

    // whether our children's states should propagate up to parent
    boolean propagates = true;

    // number of our selected children
    int selectedChildCount = 0;

    // whether the node is selected/unselected/dirty
    public boolean isSelected() {
        return (state == NODE_SELECTED);
    }

    public boolean isDirty() {
        return (state == NODE_DIRTY);
    }


    public SelectableTreeNode(Object object) {
        super(object, true);
    }

    /**
     * Recursive: a child's subtree is set before the child itself, and each child's count becomes
     * its child count or 0. This node's own state is left to the caller.
     */
    private void setChildrenSelected(boolean selected) {

        if (this.children == null) {
            return;
        }
        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            SelectableTreeNode node = (SelectableTreeNode) e.nextElement();
            node.setChildrenSelected(selected);
            node.state = (selected ? NODE_SELECTED : NODE_UNSELECTED);
            if (selected) {
                node.selectedChildCount = node.getChildCount();
            } else {
                node.selectedChildCount = 0;
            }
        }
    }

    /**
     * if a child has changed state, update count of selected children search should backtrack to root of tree
     */
    private void updateParent(int state, int oldState) {
        // Count changes: moving to SELECTED adds one; SELECTED to DIRTY or to UNSELECTED subtracts
        // one; moves between DIRTY and UNSELECTED leave the count alone. Example: three children,
        // two selected, the third becomes selected, so the count is 3 and the parent becomes
        // SELECTED. If one then becomes unselected, the count is 2 and the parent becomes DIRTY.
        SelectableTreeNode parent = (SelectableTreeNode) this.getParent();
        if ((parent == null) || !(parent.propagates) || (state == oldState)) {
            return;
        }
        if (state == NODE_SELECTED) {
            parent.selectedChildCount++;
        } else if ((state == NODE_DIRTY) || (oldState == NODE_DIRTY)) {
            if ((state == NODE_DIRTY) && (oldState == NODE_SELECTED)) {
                parent.selectedChildCount--;
            }
        } else {
            parent.selectedChildCount--;
        }
        int oldParentState = parent.state;
        boolean dirtyChild = false;
        for (Enumeration e = parent.children(); e.hasMoreElements();) {
            dirtyChild |= ((SelectableTreeNode) e.nextElement()).isDirty();
        }

        // set parent state to dirty
        if ((parent.selectedChildCount != parent.getChildCount()) && ((parent.selectedChildCount != 0) || (state == NODE_DIRTY))) {
            parent.state = NODE_DIRTY;
        }
        if (parent.selectedChildCount == parent.getChildCount()) {
            parent.state = NODE_SELECTED;
        } else {
            if ((parent.selectedChildCount == 0) && !dirtyChild) {
                parent.state = NODE_UNSELECTED;
            } else {
                parent.state = NODE_DIRTY;
            }
        }
        // propagate up through tree
        parent.updateParent(parent.state, oldParentState);
    }


    public void setSelected(boolean selected) {
        int oldState = state;
        // Sets this node and its subtree, resets its count to match, then reports the change
        // upward.
        state = (selected ? NODE_SELECTED : NODE_UNSELECTED);
        setChildrenSelected(selected);
        if (selected) {
            selectedChildCount = this.getChildCount();
        } else {
            selectedChildCount = 0;
        }
        updateParent(state, oldState);
    }


}
