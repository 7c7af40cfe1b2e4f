/*
 * Feeds a RecyclerView with one swatch cell per color string and tracks a single selected index.
 * Each bind parses the cell's string, paints the inner view with it, and paints the surrounding
 * frame either in that same color or in a highlight when the cell is selected. A click stores the
 * new index through setCurrentColor, which redraws every cell, and then reports the parsed color
 * to the registered ColorPicker.
 */
package com.vallenia.widget.menu.annot.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallenia.R;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerViewHolder> {

    private String[] colorRes;
    private ColorPicker colorPicker;
    private Context context;
    /**
     * Index of the highlighted cell; -1 matches no position, so nothing is highlighted until
     * setCurrentColor runs.
     */
    private int selectPosition = -1;

    static class ColorPickerViewHolder extends RecyclerView.ViewHolder {

        public ColorPickerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ColorPickerAdapter(final String[] colorStrRes,Context context) {
        this.colorRes = colorStrRes;
        this.context = context;
    }

    public ColorPicker getColorPicker() {
        return colorPicker;
    }

    public void setColorPicker(ColorPicker colorPicker) {
        this.colorPicker = colorPicker;
    }

    @Override
    public ColorPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_styling_color, parent, false);
        return new ColorPickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ColorPickerViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        FrameLayout frameLayout = holder.itemView.findViewById(R.id.selectBg);
        final View selectClr = holder.itemView.findViewById(R.id.selectClr);
        final int selectColorInt = Color.parseColor(colorRes[adapterPosition]);
        // The selected frame gets a color that differs from the swatch: light gray for the first
        // cell, white for the others. An unselected frame takes the swatch color, so no ring shows
        // around it.
        if(position == 0){
            if(selectPosition == adapterPosition){
                frameLayout.setBackgroundColor(Color.LTGRAY);
            }else{
                frameLayout.setBackgroundColor(selectColorInt);
            }
        }else{
            if(selectPosition == adapterPosition){
                frameLayout.setBackgroundColor(Color.WHITE);
            }else{
                frameLayout.setBackgroundColor(selectColorInt);
            }
        }
        selectClr.setBackgroundColor(selectColorInt);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is ignored entirely, including the highlight.
                if (colorPicker != null) {
                    setCurrentColor(adapterPosition);
                    colorPicker.onColorSelect(selectColorInt);
                }
            }
        });
    }

    /**
     * Rebinds all cells, because both the old and the new highlighted cell must be redrawn; an
     * index outside the list highlights nothing.
     */
    public void setCurrentColor(int position){
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return colorRes.length;
    }

    public interface ColorPicker {
        void onColorSelect(int color);
    }
}
