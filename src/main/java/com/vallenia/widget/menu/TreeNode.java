/*
 * Node of a menu tree holding content, a parent link, a child list and an expand flag. The flag
 * only records state; the adapter reads it to decide which nodes are shown.
 */
package com.vallenia.widget.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单树节点
 */
public class TreeNode<T extends LayoutItemType> {
    private T content;
    private TreeNode parent;
    private List<TreeNode> childList = new ArrayList<>();
    private boolean isExpand;

    public TreeNode(T content) {
        this.content = content;
    }

    /**
     * Sets the child's parent and returns this, so calls can be chained; duplicates are not
     * checked, and a node added twice appears twice.
     */
    public TreeNode<T> addChild(TreeNode node) {
        node.parent = this;
        childList.add(node);
        return this;
    }

    public T getContent() {
        return content;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    /**
     * A node with no children counts as a leaf, whatever its expand flag says.
     */
    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Only flips the flag; nothing changes on screen unless the adapter rebuilds or inserts rows.
     */
    public void expand() {
        isExpand = true;
    }

    public void collapse() {
        isExpand = false;
    }

}
