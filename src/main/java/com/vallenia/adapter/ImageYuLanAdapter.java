/*
 * RecyclerView adapter that lists BitMapImageBean bitmaps as numbered, checkable tiles. Each bind
 * copies the bean's check flag into the CheckBox, switches the tile background to match and stores
 * the position in the item's tag. The adapter itself is the click listener for every row. onClick
 * reads the tag back and passes that position to OnItemClickListener. setMlist replaces the list
 * without notifying, so the caller must trigger a refresh.
 */
package com.vallenia.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.R;
import com.vallenia.bean.BitMapImageBean;

import java.util.List;

public class ImageYuLanAdapter extends RecyclerView.Adapter<ImageYuLanAdapter.ViewHolder> implements View.OnClickListener {
    List<BitMapImageBean> mlist;
    private boolean isGuaduan = false;

    /**
     * The list is kept by reference, so changes to it show up on the next bind.
     */
    public ImageYuLanAdapter(Context context, List<BitMapImageBean> mlist) {
        this.mlist = mlist;
        this.context = context;
    }

    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_image_yulan_image;
        TextView item_image_yulan_pos;
        CheckBox item_image_yulan_ck;
        RelativeLayout item_image_yulan_layout;

        public ViewHolder(View view) {
            super(view);
            item_image_yulan_image = view.findViewById(R.id.item_image_yulan_image);
            item_image_yulan_pos = view.findViewById(R.id.item_image_yulan_pos);
            item_image_yulan_ck = view.findViewById(R.id.item_image_yulan_ck);
            item_image_yulan_layout = view.findViewById(R.id.item_image_yulan_layout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false honours the item's layout params and
        // leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_yulan, parent, false);
        ViewHolder holder = new ViewHolder(view);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.item_image_yulan_ck.setChecked(mlist.get(position).isCheck());
        // The checked flag drives both the CheckBox and the background: the first drawable when
        // checked, the second when not.
        if (mlist.get(position).isCheck()) {
            holder.item_image_yulan_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_3c76f8_bk_5));
        } else {
            holder.item_image_yulan_layout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_eee_bk_5));
        }
        holder.item_image_yulan_image.setImageBitmap(mlist.get(position).getBitmap());
        // One-based label padded to two digits. Position 0 gives "01", 8 gives "09", 9 gives "10"
        // and 99 gives "100".
        holder.item_image_yulan_pos.setText(position + 1 > 9 ? (position + 1) + "" : ("0" + (position + 1)));
        //将position保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(position);
    }

    private OnItemClickListener mItemClickListener;

    @Override
    public void onClick(View view) {
        // The tag is the position from the last bind, so after list changes it is current only
        // once rows have been rebound. Clicks made before a listener is set are ignored.
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((Integer) view.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setGuaduan(boolean guaduan) {
        isGuaduan = guaduan;
    }

    /**
     * Nothing is refreshed here. Call a notify method afterwards so the rows show the new list.
     */
    public void setMlist(List<BitMapImageBean> mlist) {
        this.mlist = mlist;
    }

    @Override
    public int getItemCount() {
        // mlist must be non-null. A null list passed to the constructor or to setMlist throws
        // here.
        return mlist.size();
    }
}
