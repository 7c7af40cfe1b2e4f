/*
 * RecyclerView adapter that shows a tree as a flat list. roots holds the top-level nodes, and
 * displayNodes holds every node now visible, in depth-first order, rebuilt by addVisible from each
 * node's expand flag. Expanding inserts a node's visible descendants right after it, and
 * collapsing removes exactly that many rows, so displayNodes and the notify calls stay in step.
 * Each row's view type is its content's layout id, which selects both the layout to inflate and
 * the TreeViewBinder that binds it. A click first goes to the optional listener, which can claim
 * it; otherwise a non-leaf node toggles.
 */
package com.vallenia.widget.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单树Adapter：显示根节点和已展开节点的子节点，点击节点时展开/收起
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Copied from the caller's list in refresh.
     */
    private final List<TreeNode> roots = new ArrayList<>();
    /**
     * Flattened visible rows; positions in this list are adapter positions.
     */
    private final List<TreeNode> displayNodes = new ArrayList<>();
    /**
     * Must contain a binder for every layout id any content returns, or binderOf throws.
     */
    private final List<? extends TreeViewBinder> viewBinders;
    private OnTreeNodeListener onTreeNodeListener;

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> viewBinders) {
        this.viewBinders = viewBinders;
        refresh(nodes);
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so rows with the same layout share holders.
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is used directly as the layout resource to inflate.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderOf(viewType).provideViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        binderOf(holder.getItemViewType()).bindView(holder, position, node);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current position at click time, because expanding or collapsing
                // earlier rows shifts the position that was bound.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                TreeNode selected = displayNodes.get(pos);
                // Short-circuit: onClickImage runs only when onClick returns false; if either
                // returns true, the toggle is skipped.
                if (onTreeNodeListener != null && (onTreeNodeListener.onClick(pos, selected, holder)
                        || onTreeNodeListener.onClickImage(selected, holder))) {
                    return;
                }
                // Leaves have nothing to show or hide.
                if (selected.isLeaf()) return;
                // Looks the node up again in case the listener changed displayNodes.
                pos = displayNodes.indexOf(selected);
                if (selected.isExpand()) collapseAt(pos);
                else expandAt(pos);
                // Reports the state after the toggle, so true means the node was just expanded.
                if (onTreeNodeListener != null) onTreeNodeListener.onToggle(selected.isExpand(), holder);
            }
        });
    }

    private TreeViewBinder binderOf(int layoutId) {
        for (TreeViewBinder binder : viewBinders) {
            if (binder.getLayoutId() == layoutId) return binder;
        }
        // Fails fast when a layout id has no binder.
        throw new IllegalStateException("no binder for layout " + layoutId);
    }

    /**
     * 收起同级的其它节点
     */
    public void collapseBrotherNode(TreeNode node) {
        // Top-level nodes have no parent, so their siblings are the roots.
        List<TreeNode> brothers = node.getParent() == null ? roots : node.getParent().getChildList();
        for (TreeNode brother : brothers) {
            // An expanded sibling of a shown node is itself shown, so indexOf finds its row.
            if (brother != node && brother.isExpand()) collapseAt(displayNodes.indexOf(brother));
        }
    }

    public void collapseAll() {
        for (TreeNode root : roots) {
            if (root.isExpand()) collapseAt(displayNodes.indexOf(root));
        }
    }

    public void refresh(List<TreeNode> nodes) {
        // When roots itself is passed in, clearing it first would also empty the source, so the
        // copy is skipped.
        if (nodes != roots) {
            roots.clear();
            roots.addAll(nodes);
        }
        displayNodes.clear();
        // Rebuilds the rows from the expand flags, so nodes keep their open or closed state across
        // a refresh.
        addVisible(roots, displayNodes);
        notifyDataSetChanged();
    }

    private void expandAt(int position) {
        TreeNode node = displayNodes.get(position);
        node.expand();
        List<TreeNode> children = new ArrayList<>();
        addVisible(node.getChildList(), children);
        // Inserts after the node: a node at 2 with 3 visible descendants fills rows 3 to 5, and
        // later rows move down by 3.
        displayNodes.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());
    }

    private void collapseAt(int position) {
        TreeNode node = displayNodes.get(position);
        List<TreeNode> children = new ArrayList<>();
        // Counted before collapse clears the flags, so expanded grandchildren are included in the
        // rows to remove.
        addVisible(node.getChildList(), children);
        collapse(node);
        // For a node at 2 with 5 visible descendants, rows 3 to 7 are removed.
        displayNodes.subList(position + 1, position + 1 + children.size()).clear();
        notifyItemRangeRemoved(position + 1, children.size());
    }

    private void collapse(TreeNode node) {
        node.collapse();
        // Clears the flags through the whole subtree, so expanding again shows only direct
        // children.
        for (Object child : node.getChildList()) collapse((TreeNode) child);
    }

    /**
     * Depth-first: each node is followed by its visible descendants, and only expanded nodes are
     * descended into.
     */
    private void addVisible(List<TreeNode> nodes, List<TreeNode> out) {
        for (TreeNode node : nodes) {
            out.add(node);
            if (node.isExpand()) addVisible(node.getChildList(), out);
        }
    }

    /**
     * Callbacks for row clicks; onClick and onClickImage can each claim a click by returning true.
     */
    public interface OnTreeNodeListener {
        /**
         * @return true 表示已处理，不再展开/收起
         */
        boolean onClick(int position, TreeNode node, RecyclerView.ViewHolder holder);

        /**
         * Called after a toggle with the new expanded state.
         */
        void onToggle(boolean isExpanded, RecyclerView.ViewHolder holder);

        boolean onClickImage(TreeNode node, RecyclerView.ViewHolder holder);
    }
}
