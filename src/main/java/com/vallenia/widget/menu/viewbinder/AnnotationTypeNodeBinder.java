/*
 * Binds a menu-tree type row. bindView casts the node's content to AnnotationType and fills the
 * icon, label and icon background from its annotation. Unlike the property binder, this binder
 * applies the annotation color to the icon's background drawable rather than to the image.
 */
package com.vallenia.widget.menu.viewbinder;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.R;
import com.vallenia.widget.menu.Annotation;
import com.vallenia.widget.menu.TreeNode;
import com.vallenia.widget.menu.TreeViewBinder;
import com.vallenia.widget.menu.bean.AnnotationType;

/**
 * 菜单树节点ViewBinder
 */
public class AnnotationTypeNodeBinder extends TreeViewBinder<AnnotationTypeNodeBinder.ViewHolder> {


    @Override
    public AnnotationTypeNodeBinder.ViewHolder provideViewHolder(View itemView) {
        return new AnnotationTypeNodeBinder.ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        // The cast throws ClassCastException for nodes whose content isn't an AnnotationType.
        AnnotationType dirNode = (AnnotationType) node.getContent();
        Annotation annotation = dirNode.getAnnotation();
        holder.ivArrow.setImageResource(annotation.getImage());
        holder.text.setText(annotation.getText());
        holder.ivArrow.setBackgroundResource(annotation.getBackground());
        // The drawable is fetched after setBackgroundResource so the filter lands on the new
        // background; SRC_IN keeps the drawable's shape and fills it with the color.
        holder.ivArrow.getBackground().setColorFilter(annotation.getColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_annotation_type;
    }

    /**
     * Caches the arrow icon, the row's RelativeLayout and the label, all found once by ID when the
     * holder is created.
     */
    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        private ImageView ivArrow;
        private RelativeLayout bg;
        private TextView text;

        public ViewHolder(View rootView) {
            super(rootView);
            this.ivArrow = (ImageView) rootView.findViewById(R.id.iv_annotation_expand);
            this.bg = (RelativeLayout) rootView.findViewById(R.id.rl_type_bg);
            this.text = rootView.findViewById(R.id.rl_type_text);
        }

        public ImageView getIvArrow() {
            return ivArrow;
        }

        public RelativeLayout getBg() {
            return bg;
        }

        public TextView getText() {
            return text;
        }

        /**
         * Replaces the held TextView reference, not its text, so later binds write into the new
         * view.
         */
        public void setText(TextView text) {
            this.text = text;
        }

        public void setBackgroundColor(boolean selected) {

        }

        /**
         * Changes the whole row's background rather than the icon's, which bindView sets
         * separately.
         */
        public void setBackground(int backgroundResId) {
            bg.setBackgroundResource(backgroundResId);
        }
    }
}
