/*
 * Binds a menu-tree property row. bindView takes a node whose content must be an AnnotationProp
 * and copies that annotation's image, color and background onto the row's single icon. The holder
 * also keeps the row's background layout for callers.
 */
package com.vallenia.widget.menu.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenia.R;
import com.vallenia.widget.menu.Annotation;
import com.vallenia.widget.menu.TreeNode;
import com.vallenia.widget.menu.TreeViewBinder;
import com.vallenia.widget.menu.bean.AnnotationProp;

/**
 * 菜单树属性ViewBinder(菜单树节点属性)
 */
public class AnnotationPropNodeBinder extends TreeViewBinder<AnnotationPropNodeBinder.ViewHolder> {

    @Override
    public AnnotationPropNodeBinder.ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        // The cast throws ClassCastException if the node holds any other content type, so this
        // binder must only receive nodes built from AnnotationProp.
        AnnotationProp treeNode = (AnnotationProp) node.getContent();
        Annotation annotation = treeNode.getAnnotation();
        holder.ivAround.setImageResource(annotation.getImage());
        // setColorFilter with a color int tints the icon image in SRC_ATOP mode; the background
        // set next stays untinted.
        holder.ivAround.setColorFilter(annotation.getColor());
        holder.ivAround.setBackgroundResource(annotation.getBackground());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_annotation_prop;
    }

    public class ViewHolder extends TreeViewBinder.ViewHolder {
        public ImageView ivAround;
        public RelativeLayout bg;

        public ViewHolder(View rootView) {
            super(rootView);
            ivAround = rootView.findViewById(R.id.iv_prop_expand);
            bg = rootView.findViewById(R.id.rl_prop_bg);
        }

        public ImageView getIvAround() {
            return ivAround;
        }

        public RelativeLayout getBg() {
            return bg;
        }
    }
}
