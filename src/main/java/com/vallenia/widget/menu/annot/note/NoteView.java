/*
 * Builds a note-editing panel from an inflated layout. The panel holds a text field that takes
 * focus and asks for the soft keyboard on creation, and a single row of seven color swatches
 * followed by a clear-text entry. The constructor stores the mode and starting color before init
 * runs, because the swatch setup reads that color to preselect an entry. A swatch click moves the
 * nested adapter's selection. Once a dialog has been supplied, the click also recolors that dialog
 * and passes the new color to AnnotationTaskTool.
 */
package com.vallenia.widget.menu.annot.note;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.vallenia.R;
import com.vallenia.widget.menu.CheckableImageView;
import com.vallenia.widget.menu.annot.markup.annote.AnnotateColor;
import com.kongzue.dialog.v3.FullScreenDialog;

import java.util.ArrayList;
import java.util.List;

public class NoteView extends RelativeLayout {
    private AppCompatEditText editText;
    private Context context;
    private LinearLayout bg;
    private CheckImageViewAdapter adapter;
    private RecyclerView fontColorChoose;
    private List<AnnotateColor> colorRes;
    /**
     * Set from outside through setDialog; while it is null, swatch clicks only move the selection
     * and never recolor anything or reach AnnotationTaskTool.
     */
    private FullScreenDialog dialog;
    private AnnotationMode annotationMode;
    /**
     * Starting color as a packed ARGB int, compared channel by channel against each swatch when
     * the strip is built; swatch clicks do not update it.
     */
    private int annotateColor;
    private long annotation;
    private long annotationList;
    private NestedScrollView nest_ed;

    /**
     * Fields are assigned before init because initColorChoose reads annotateColor to choose the
     * preselected swatch.
     */
    public NoteView(Context context, AnnotationMode annotationMode, int annotateColor, long annotation, long annotationList) {
        super(context);
        this.annotationMode = annotationMode;
        this.annotateColor = annotateColor;
        this.annotation = annotation;
        this.annotationList = annotationList;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // With attachToRoot true the inflater returns this layout itself, so the lookups below
        // search its newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_annotate_note, this, true);
        editText = view.findViewById(R.id.annotate_note_text);
        nest_ed = view.findViewById(R.id.nest_ed);
        bg = view.findViewById(R.id.annotate_note_bg);
        fontColorChoose = view.findViewById(R.id.annotate_color_choose);
        //界面初始化后自动弹出键盘
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The field already holds focus at this point, which showSoftInput needs because it
        // targets the given view; flag 0 requests no special show mode.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
        initColorChoose();
    }

    private void initColorChoose() {
        // The seven fill swatches share the same drawables and a white selected-border tint; the
        // eighth entry uses the delete drawable for both image and background with a transparent
        // border tint, and the click handler recognises it by that drawable.
        colorRes = new ArrayList<>();
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_1, R.drawable.thumbnail_custom_border_color_bg, R.color.white));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_2, R.drawable.thumbnail_custom_border_color_bg, R.color.white));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_3, R.drawable.thumbnail_custom_border_color_bg, R.color.white));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_4, R.drawable.thumbnail_custom_border_color_bg, R.color.white));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_5, R.drawable.thumbnail_custom_border_color_bg, R.color.white));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_6, R.drawable.thumbnail_custom_border_color_bg, R.color.white));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_7, R.drawable.thumbnail_custom_border_color_bg, R.color.white));
        colorRes.add(new AnnotateColor(R.drawable.note_delete, R.color.red, R.drawable.note_delete, android.R.color.transparent));

        adapter = new CheckImageViewAdapter(colorRes, getContext());
        // The span count equals the list size (eight), so every entry sits in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, colorRes.size());
        fontColorChoose.setLayoutManager(gridLayoutManager);
        fontColorChoose.setAdapter(adapter);

        // Each swatch's resource color is resolved and compared with annotateColor on red, green
        // and blue, ignoring alpha. For example, 0xFF3366CC against a swatch of 0xFF3467CB differs
        // by 1, 1 and 1, so that swatch is selected; against 0xFF3369CC the green channel differs
        // by 3, so it is not. Each match overwrites the position, so the last matching index wins;
        // with no match, currentPosition stays -1 and no swatch shows a border.
        for (int i = 0; i < colorRes.size(); i++) {
            AnnotateColor data = colorRes.get(i);
            int srcTint = data.getSrcTint();
            int rgb = ContextCompat.getColor(context, srcTint);
            //提取rgb
            int r1 = Color.red(rgb);
            int g1 = Color.green(rgb);
            int b1 = Color.blue(rgb);
            int r2 = Color.red(annotateColor);
            int g2 = Color.green(annotateColor);
            int b2 = Color.blue(annotateColor);
            //算RGB差值
            int d1 = Math.abs(r1 - r2);
            int d2 = Math.abs(g1 - g2);
            int d3 = Math.abs(b1 - b2);
            //容差
            int tolerance = 2;
            if (d1 <= tolerance && d2 <= tolerance && d3 <= tolerance) {
                adapter.setCurrentPosition(i);
                adapter.notifyDataSetChanged();
            }
        }

        //监听
        adapter.setItemClickListener(new CheckImageViewAdapter.onItemClickListener() {
            @Override
            public void onItemClick(CheckImageViewAdapter.CheckImageViewViewHolder holder, int position) {
                // This local shadows the annotateColor field, so a click never changes what
                // getAnnotateColor returns.
                AnnotateColor annotateColor = colorRes.get(position);
                // The delete entry only clears the text; the selection and the dialog color stay
                // as they were.
                if (annotateColor.getSrc() == R.drawable.note_delete) {
                    editText.setText("");
                } else {
                    /*设置属性*/
                    int colorTemp = dialog != null ? dialog.getBackgroundColor() : 0;
                    adapter.setCurrentPosition(position);
                    adapter.notifyDataSetChanged();
                    int color = annotateColor.getSrcTint();
                    if (dialog != null) {
                        // The swatch holds a color resource ID, so it is resolved to an ARGB int
                        // before it is used as a background.
                        int rsColor = ContextCompat.getColor(context, color);
                        dialog.setBackgroundColor(rsColor);
                        // Clicking the color already applied skips the AnnotationTaskTool call.
                        // Otherwise the value sent is read back from the dialog and paired with
                        // the mode current at click time, which setAnnotationMode can change.
                        if (rsColor != colorTemp) {
                            AnnotationMode annotationMode = NoteView.this.annotationMode;
                            int rsColor1 = dialog.getBackgroundColor();
                            AnnotationTaskTool.getInstance().setAnnotateColor(annotationMode, rsColor1, true);
                        }
                    }
                }
            }
        });
    }

    public void ClickDone(long annotationId, long docInfo) {
        if (annotationId == 0 || docInfo == 0) {
            return;
        }
        switch (annotationMode) {
            case none:
                if (editText != null && editText.getText() != null) {
                    "".equals(editText.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Takes a color resource ID, not a packed color, and applies it as a tint list over the
     * background layer's drawable.
     */
    public void setBackground(int color) {
        bg.setBackgroundTintList(ContextCompat.getColorStateList(context, color));
    }

    public FullScreenDialog getDialog() {
        return dialog;
    }

    public void setDialog(FullScreenDialog dialog) {
        this.dialog = dialog;
    }

    public LinearLayout getBg() {
        return bg;
    }

    public AppCompatEditText getEditText() {
        return editText;
    }

    public String getInputText() {
        return editText.getText().toString();
    }


    /**
     * Changes the mode sent to AnnotationTaskTool on later swatch clicks.
     */
    public void setAnnotationMode(AnnotationMode annotationMode) {
        this.annotationMode = annotationMode;
    }

    public int getAnnotateColor() {
        return annotateColor;
    }

    /**
     * Only changes the stored value; the swatch preselection already read it during construction
     * and is not redone.
     */
    public void setAnnotateColor(int annotateColor) {
        this.annotateColor = annotateColor;
    }

    /**
     * Adapter over the same list object NoteView fills. currentPosition marks the single selected
     * swatch, with -1 meaning none, and every bind derives the border tint from it; clicks go to
     * one listener installed by the owner.
     */
    public static class CheckImageViewAdapter extends RecyclerView.Adapter<CheckImageViewAdapter.CheckImageViewViewHolder> {
        private List<AnnotateColor> colorRes;
        private int currentPosition = -1;
        private onItemClickListener itemClickListener;
        private Context context;

        public CheckImageViewAdapter(List<AnnotateColor> colorRes, Context context) {
            this.colorRes = colorRes;
            this.context = context;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        /**
         * Rebinds all items, so the old selection loses its border tint and the new one gains it.
         */
        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
            notifyDataSetChanged();
        }

        public CheckImageViewAdapter.onItemClickListener getItemClickListener() {
            return itemClickListener;
        }

        public void setItemClickListener(CheckImageViewAdapter.onItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @NonNull
        @Override
        public CheckImageViewAdapter.CheckImageViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_annotate_color, null);
            CheckImageViewAdapter.CheckImageViewViewHolder holder = new CheckImageViewAdapter.CheckImageViewViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CheckImageViewAdapter.CheckImageViewViewHolder holder, int position) {
            AnnotateColor data = colorRes.get(position);
            if (data != null) {
                //设置图片
                holder.imageView.setImageResource(data.getSrc());
                //设置前景色
                if (position != colorRes.size() - 1) {
                    // The last position is skipped so the delete icon keeps its own colors; this
                    // relies on the delete entry staying at the end of the list.
                    holder.imageView.setImageTintList(ContextCompat.getColorStateList(context, data.getSrcTint()));
                }
                //设置背景色
                if (data.getBackgroundTint() != -1) {
                    // The selected swatch gets its entry's border tint (white for colors,
                    // transparent for delete) and every other swatch gets transparent, so at most
                    // one border shows.
                    holder.imageView.setBackgroundTintList(ContextCompat.getColorStateList(context, currentPosition == position ? data.getBackgroundTint() : android.R.color.transparent));
                    holder.imageView.setBackgroundResource(data.getBackground());
                }
                //设置点击事件
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // The position is read when the click happens rather than captured at
                            // bind time, so it reflects the holder's current place; without a
                            // listener the click is ignored.
                            itemClickListener.onItemClick(holder, holder.getAdapterPosition());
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

            public CheckImageViewViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.annotate_color_choose);
            }

            public CheckableImageView getImageView() {
                return imageView;
            }
        }

        /**
         * Receives the holder and the adapter position; NoteView uses the position to index the
         * shared color list.
         */
        public interface onItemClickListener {
            void onItemClick(CheckImageViewViewHolder holder, int position);
        }
    }
}
