/*
 * RecyclerView adapter that shows one CheckableImageView per AnnotateColor entry and highlights at
 * most one of them. currentPosition is the highlighted index. Clicks are forwarded to
 * onItemClickListener with the holder and its live adapter position. The adapter never changes the
 * selection on a click, so the listener must call setCurrentPosition. The last entry's icon tint
 * is treated as a raw color value, while every other entry's tint is treated as a color resource
 * id.
 */
package com.vallenia.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenia.R;
import com.vallenia.widget.menu.CheckableImageView;
import com.vallenia.widget.menu.annot.markup.annote.AnnotateColor;

import java.util.List;

public class CheckImageViewAdapter extends RecyclerView.Adapter<CheckImageViewAdapter.CheckImageViewViewHolder> {

    private List<AnnotateColor> colorRes;
    private onItemClickListener itemClickListener;
    private Context context;
    /**
     * -1 means no selection: no row matches it, so every tinted background is transparent.
     */
    private int currentPosition = -1;

    public CheckImageViewAdapter(List<AnnotateColor> colorRes, Context context) {
        this.colorRes = colorRes;
        this.context = context;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * No range check is made. notifyDataSetChanged rebinds every row, which clears the previously
     * highlighted row as well as marking the new one.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    public onItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public CheckImageViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the item layout's own layout_ attributes are not applied
        // and the RecyclerView supplies default layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annotate_color, null);
        return new CheckImageViewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CheckImageViewViewHolder holder, final int position) {
        // A null entry skips all binding, so the holder keeps whatever it showed before.
        AnnotateColor colorInfo = colorRes.get(position);
        if (colorInfo != null) {
            holder.imageView.setImageResource(colorInfo.getSrc());
            // For a list of 5, indices 0 to 3 resolve getSrcTint as a color-state-list resource,
            // while index 4 wraps it with ColorStateList.valueOf as a packed ARGB color.
            if (position != colorRes.size() - 1) {
                holder.imageView.setImageTintList(ContextCompat.getColorStateList(context, colorInfo.getSrcTint()));
            } else {
                holder.imageView.setImageTintList(ColorStateList.valueOf(colorInfo.getSrcTint()));
            }
            holder.imageView.setBackgroundResource(colorInfo.getBackground());
            // A background tint of -1 means "leave untinted". Otherwise the selected row gets its
            // tint resource and every other row gets android transparent.
            if (colorInfo.getBackgroundTint() != -1) {
                holder.imageView.setBackgroundTintList(ContextCompat.getColorStateList(context,
                        currentPosition == position ?
                                colorInfo.getBackgroundTint()
                                : android.R.color.transparent));
            }
            final CheckImageViewViewHolder checkImageViewViewHolder = holder;
            checkImageViewViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition is read at click time, so it reflects later moves. It
                        // can be RecyclerView.NO_POSITION (-1) while a removal is pending layout.
                        itemClickListener.onItemClick(checkImageViewViewHolder, checkImageViewViewHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return colorRes.size();
    }

    public class CheckImageViewViewHolder extends RecyclerView.ViewHolder {
        private CheckableImageView imageView;

        public CheckImageViewViewHolder(View itemView) {
            super(itemView);
            // item_annotate_color must contain a CheckableImageView with this id, or imageView is
            // null and binding throws.
            imageView = itemView.findViewById(R.id.annotate_color_choose);
        }

        public CheckableImageView getImageView() {
            return imageView;
        }
    }

    public interface onItemClickListener {
        void onItemClick(CheckImageViewViewHolder holder, int position);
    }
}
