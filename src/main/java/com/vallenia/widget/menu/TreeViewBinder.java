/*
 * Abstract binder for one item layout: it builds a RecyclerView ViewHolder from an item view and
 * fills it from a TreeNode at a list position.
 */
package com.vallenia.widget.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 把某种布局的节点绑定到 ViewHolder
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements LayoutItemType {

    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(VH holder, int position, TreeNode node);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
