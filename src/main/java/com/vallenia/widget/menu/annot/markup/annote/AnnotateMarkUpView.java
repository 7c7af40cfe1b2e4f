/*
 * A bottom-sheet panel for choosing the annotation colour of one AnnotationMode. initView inflates
 * the layout, sets the panel's title, builds a single-row grid of seven preset swatches plus one
 * custom swatch, preselects the swatch that matches the starting colour, and wires the colour
 * picker. Tapping a preset sends its resolved colour to AnnotationTaskTool straight away. Tapping
 * the custom swatch slides the swatch panel out and the ColorPickerView in; each colour picked
 * there is written into the custom swatch and sent the same way. After each change, the attached
 * AnnotationMenu, if one is set, is refreshed for the mode.
 */
package com.vallenia.widget.menu.annot.markup.annote;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.vallenia.R;
import com.vallenia.widget.menu.AnnotationMenu;
import com.vallenia.widget.menu.CheckableImageView;
import com.vallenia.widget.menu.annot.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

public class AnnotateMarkUpView extends RelativeLayout {

    private Context context;
    private RecyclerView fontColorChoose;
    private LinearLayout annotationInfoCheck;
    private TextView propName;
    private List<AnnotateColor> colorRes;
    private CheckImageViewAdapter adapter;
    /**
     * The mode whose colour this panel edits; every colour change is passed to AnnotationTaskTool
     * under this mode, and it also picks the title text.
     */
    private AnnotationMode annotationMode;

    private LinearLayout annotationCustomColor;
    private ColorPickerView colorPickerView;
    private long oldTimeColor;
    /**
     * Last colour applied, as a raw ARGB int rather than a resource id; it seeds the custom swatch
     * and is shown in the picker whenever that opens.
     */
    private int annotateColor = Color.WHITE;
    /**
     * Optional; each use is null-checked, so without it colour changes still reach
     * AnnotationTaskTool but no menu is refreshed.
     */
    private AnnotationMenu annotationMenu;

    public AnnotateMarkUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnnotateMarkUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Mode and colour are stored before initView because initPropInfo and initColorChoose read
     * them while building the panel.
     */
    public AnnotateMarkUpView(Context context, AnnotationMode annotationMode, int annotateColor) {
        super(context);
        this.annotationMode = annotationMode;
        this.annotateColor = annotateColor;
        initView(context);
    }

    public AnnotationMenu getAnnotationMenu() {
        return annotationMenu;
    }

    public void setAnnotationMenu(AnnotationMenu annotationMenu) {
        this.annotationMenu = annotationMenu;
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.bottom_sheet_fragment_color, this, true);

        fontColorChoose = v.findViewById(R.id.annotate_color_choose1);
        annotationInfoCheck = v.findViewById(R.id.annotation_info_check1);
        annotationCustomColor = v.findViewById(R.id.annotation_color_control1);
        colorPickerView = v.findViewById(R.id.colorPickerView1);
        // The back control inside the custom-colour panel slides the swatch panel back in.
        v.findViewById(R.id.annotation_color_back1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomColor(false);
            }
        });

        propName = v.findViewById(R.id.bottom_sheet_color_name1);
        // The call order matters: initColorChoose creates colorRes and the adapter, and
        // initFontColor's picker callback writes into both.
        initPropInfo();
        initColorChoose();
        initFontColor(v);
    }

    private void initPropInfo() {
        // Highlight and markerPen both show "Marker"; a mode not listed here leaves the title as
        // the layout set it.
        switch (annotationMode) {
            case Highlight:
                propName.setText("Marker");
                break;
            case underline:
                propName.setText("Underline");
                break;
            case strikeout:
                propName.setText("Strikethrough");
                break;
            case note:
                propName.setText("Note");
                break;
            case eraser:
                propName.setText("Eraser");
                break;
            case pencil:
                propName.setText("Pencil");
                break;
            case markerPen:
                propName.setText("Marker");
                break;
            case areaHighlight:
                propName.setText("Area Highlight");
                break;
            case text:
                propName.setText("Enter Text");
                break;
        }
    }

    private void initColorChoose() {
        colorRes = new ArrayList<>();
        // Each preset holds colour resource ids: the fill tint, and the border tint drawn when the
        // swatch is selected.
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_1, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_2, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_3, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_4, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_5, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_6, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, R.color.annotate_color_7, R.drawable.thumbnail_custom_border_color_bg, R.color.mainColorBlueDark));
        // The custom swatch stores annotateColor as a raw ARGB int and uses -1 as its border tint;
        // elsewhere that -1 is how this entry is told apart from the presets.
        colorRes.add(new AnnotateColor(R.drawable.thumbnail_custom_fill_color_bg, annotateColor, R.drawable.thumbnail_custom_none_fill_color_bg, -1));

        adapter = new CheckImageViewAdapter(colorRes, getContext());

        // Span count equals the number of entries, so all eight swatches sit in a single row.
        GridLayoutManager glm = new GridLayoutManager(context, colorRes.size());
        fontColorChoose.setLayoutManager(glm);
        fontColorChoose.setAdapter(adapter);

        //默认状态
        int r = Color.red(annotateColor);
        // Only red, green and blue are compared, so alpha is ignored.
        int g = Color.green(annotateColor);
        int b = Color.blue(annotateColor);
        for (int i = 0; i < colorRes.size(); i++) {
            int src = colorRes.get(i).getSrcTint();
            // Presets hold resource ids that must be resolved to colours, while the custom entry
            // already holds a colour.
            if (colorRes.get(i).getBackgroundTint() != -1) {
                src = ContextCompat.getColor(context, src);
            }
            int r1 = Color.red(src);
            int g1 = Color.green(src);
            int b1 = Color.blue(src);

            int dy1 = Math.abs(r1 - r);
            int dy2 = Math.abs(g1 - g);
            int dy3 = Math.abs(b1 - b);
            // A swatch matches when every channel is within 2. For example, 0xFF0A0B0C matches a
            // preset of 0xFF0C0A0D, since the differences are 2, 1 and 1. The first match wins, so
            // presets come before the custom swatch. The custom swatch holds annotateColor itself,
            // so when no preset matches it always matches and gets selected.
            if (dy1 <= 2 && dy2 <= 2 && dy3 <= 2) {
                adapter.setCurrentPosition(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        adapter.setItemClickListener(new CheckImageViewAdapter.onItemClickListener() {
            @Override
            public void onItemClick(CheckImageViewAdapter.CheckImageViewViewHolder holder, int position) {
                // The position comes from getAdapterPosition, which can be -1 (NO_POSITION) while
                // the list is changing; such taps are dropped here.
                if (position < 0 || position >= colorRes.size()) {
                    return;
                }
                AnnotateColor color = colorRes.get(position);
                if (color != null) {
                    // The custom swatch only opens the picker; the colour is applied later, when
                    // the picker reports a choice.
                    if (color.getBackgroundTint() == -1) {
                        showCustomColor(true);
                    } else {
                        // The srcTint == -1 branch falls back to white, but every preset here
                        // holds a resource id, so presets resolve through ContextCompat.
                        AnnotationTaskTool.getInstance().setAnnotateColor(annotationMode, color.getSrcTint() == -1 ? Color.WHITE : ContextCompat.getColor(context, color.getSrcTint()), true);
                        if (annotationMenu != null) {
                            annotationMenu.refreshSelectItem(annotationMode);
                        }
                    }
                    // Both branches move the highlight, so after opening the picker the custom
                    // entry is the current position, even though that entry never draws a border.
                    adapter.setCurrentPosition(position);
                }
            }
        });
    }

    private void showCustomColor(boolean isShow) {
        if (isShow) {
            // Both panels move by the view's full width over 300 ms: the swatch panel slides off
            // to the left while the custom panel starts at the right edge and slides to 0.
            annotationInfoCheck.animate().x(-getWidth()).setDuration(300);
            annotationCustomColor.setX(getWidth());
            annotationCustomColor.setVisibility(VISIBLE);
            annotationCustomColor.animate().x(0).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The picker is set to the current colour only after the slide ends, and the
                    // swatch panel is hidden only then so it stays visible while moving.
                    colorPickerView.setSelectColor(annotateColor);
                    annotationInfoCheck.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // The swatch panel is made visible before it slides back, because showing the picker
            // left it GONE.
            annotationInfoCheck.setVisibility(VISIBLE);
            annotationInfoCheck.animate().x(0).setDuration(300);
            annotationCustomColor.animate().x(getWidth()).setDuration(300).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The custom panel is hidden once it is off-screen to the right, which makes
                    // the view state match what opening the picker expects.
                    annotationCustomColor.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void initFontColor(View v) {
        colorPickerView.setColorSelect(new ColorPickerView.ColorSelect() {
            @Override
            public void onColorSelect(int color) {
                // The picked raw colour replaces the custom swatch's tint. Because the entry is
                // shared with the adapter, notifying only the last item is enough to repaint it.
                colorRes.get(colorRes.size() - 1).setSrcTint(color);
                setColorCustom(color);
                adapter.notifyItemChanged(colorRes.size() - 1);
            }
        });
    }

    /**
     * Applies the colour to the mode and keeps it in annotateColor, so the picker reopens on this
     * colour.
     */
    public void setColorCustom(int color) {
        AnnotationTaskTool.getInstance().setAnnotateColor(annotationMode, color, true);
        annotateColor = color;
        if (annotationMenu != null) {
            annotationMenu.refreshSelectItem(annotationMode);
        }
    }

    public static class CheckImageViewAdapter extends RecyclerView.Adapter<CheckImageViewAdapter.CheckImageViewViewHolder> {
        /**
         * -1 means no swatch is highlighted; it stays -1 until initColorChoose or a tap sets it.
         */
        private int currentPosition = -1;
        private onItemClickListener itemClickListener;
        /**
         * The same list object as the outer view's colorRes, so changes made there are seen here
         * after a notify.
         */
        private List<AnnotateColor> colorRes;
        private Context context;

        public CheckImageViewAdapter(List<AnnotateColor> colorRes, Context context) {
            this.colorRes = colorRes;
            this.context = context;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        /**
         * The whole list is rebound because the old and new highlighted swatches both need
         * repainting.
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
        public CheckImageViewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_annotate_color, null);
            CheckImageViewViewHolder viewHolder = new CheckImageViewViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final CheckImageViewViewHolder holder, int position) {
            AnnotateColor color = colorRes.get(position);
            if (color != null) {
                holder.imageView.setImageResource(color.getSrc());
                // The last entry holds a raw colour and is wrapped with ColorStateList.valueOf;
                // all other entries hold colour resource ids.
                if (position != colorRes.size() - 1) {
                    holder.imageView.setImageTintList(ContextCompat.getColorStateList(context, color.getSrcTint()));
                } else {
                    holder.imageView.setImageTintList(ColorStateList.valueOf(color.getSrcTint()));
                }
                holder.imageView.setBackgroundResource(color.getBackground());
                // Only presets get a border tint: the selected one gets its border colour and the
                // rest get transparent, so the custom swatch never shows the selection border.
                if (color.getBackgroundTint() != -1) {
                    holder.imageView.setBackgroundTintList(ContextCompat.getColorStateList(context, currentPosition == position ? color.getBackgroundTint() : android.R.color.transparent));
                }
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            // The holder's current adapter position is read at tap time, not the
                            // position captured at bind time, so the value is right after items
                            // move.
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

        /**
         * Reports taps on a swatch; the outer view uses it to apply a preset or open the picker.
         */
        public interface onItemClickListener {
            void onItemClick(CheckImageViewViewHolder holder, int position);
        }

        public class CheckImageViewViewHolder extends RecyclerView.ViewHolder {
            private CheckableImageView imageView;

            public CheckImageViewViewHolder(View inflate) {
                super(inflate);
                // The cast requires the item layout's view with this id to be a
                // CheckableImageView.
                imageView = (CheckableImageView) inflate.findViewById(R.id.annotate_color_choose);
            }

            public CheckableImageView getImageView() {
                return imageView;
            }
        }
    }
}
