/*
 * Shows a floating toolbar for an image being edited, anchored at the right edge of
 * DrawEditImageTool's ourRect. A button either swaps between two panels, operate_1 and operate_2,
 * or forwards rotate, clip, copy, delete and layer-order commands to EditImageTaskTool. The window
 * stays open after these actions. On view scroll it repositions while the selected page is visible
 * and otherwise calls cleanInfo. update registers this object as the page-scroll listener, so
 * scroll tracking starts only after show or update has run.
 */
package com.lannorel.pdf.view.otherview.popupwindow.editimage;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lannorel.pdf.R;
import com.lannorel.pdf.tools.drawtool.DrawEditImageTool;
import com.lannorel.pdf.tools.task.DocumentRenderTool;
import com.lannorel.pdf.tools.task.EditImageTaskTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnPageScrollListener;

import java.util.List;

public class EditImageWindow implements OnPageScrollListener, View.OnClickListener {
    private final static String TAG = EditImageWindow.class.getSimpleName();
    private Context context;
    private PDFView pdfView;


    private View contentView;
    private PopupWindow mWindow;

    private int mWidth;
    private int mHeight;


    private int[] mTempCoors = new int[2];


    public EditImageWindow(PDFView pdfView) {
        context = pdfView.getContext();

        this.pdfView = pdfView;


        contentView = LayoutInflater.from(context).inflate(R.layout.layout_edite_image, null);
        // Measuring first fills mWidth and mHeight before the popup is built and positioned.
        reMeasureLayout();

        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mWindow.setClippingEnabled(false);

        contentView.findViewById(R.id.tv_left).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_right).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_rotate).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_copy_info).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_delete).setOnClickListener(this::onClick);

        contentView.findViewById(R.id.tv_clip).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_up_top).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_down_bottom).setOnClickListener(this::onClick);


    }

    /**
     * isFirst true shows operate_2 and hides operate_1, then re-measures because the bar's size
     * changes, and re-anchors it.
     */
    public void changeLayout(boolean isFirst) {
        //更换操作界面

        contentView.findViewById(R.id.operate_1).setVisibility(isFirst ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.operate_2).setVisibility(isFirst ? View.VISIBLE : View.GONE);

        reMeasureLayout();
        updateView();
    }


    public void dismiss() {
        mWindow.dismiss();
    }


    public int getmHeight() {
        return mHeight;
    }

    public int getmWidth() {
        return mWidth;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    @Override
    @SuppressWarnings("all")
    public void onClick(View v) {
        int id = v.getId();
        // tv_left brings up operate_2 and tv_right brings back operate_1.
        if (id == R.id.tv_left) {
            changeLayout(true);
        } else if (id == R.id.tv_right) {
            //跳到左边
            changeLayout(false);
        } else if (id == R.id.tv_rotate) {
            EditImageTaskTool.getInstance().rotateImage();
        } else if (id == R.id.tv_clip) {
            EditImageTaskTool.getInstance().clipImage();
        } else if (id == R.id.tv_copy_info) {
            EditImageTaskTool.getInstance().copyImage();
        } else if (id == R.id.tv_delete) {
            EditImageTaskTool.getInstance().deleteImage();
        } else if (id == R.id.tv_down_bottom) {
            EditImageTaskTool.getInstance().sendImageToBottom();
        } else if (id == R.id.tv_up_top) {
            EditImageTaskTool.getInstance().sendImageToTop();
        }
    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {

    }

    @Override
    public void onPageStartScrolled() {

    }

    @Override
    public void onPageEndScrolled() {

    }

    @Override
    public void onViewScrolled(float xOffset, float yOffset) {

        // flag ends true if the selected page is among the visible pages; once set, it stays set
        // for the rest of the loop.
        List<DocumentRenderTool.RenderRange> renderRanges = pdfView.pageLoaderTool.getVisiblePage(true);
        boolean flag = false;
        if (renderRanges != null && renderRanges.size() > 0) {
            for (int i = 0; i < renderRanges.size(); i++) {
                DocumentRenderTool.RenderRange renderRange = renderRanges.get(i);
                if (pdfView.getSelectPage() == renderRange.getPage() || flag) {
                    flag = true;
                }
            }
        }

        if (flag) {
            updateView();
        } else {
            // Selected page is off screen: edit info is cleared instead of repositioning. The
            // window is not dismissed here.
            EditImageTaskTool.getInstance().cleanInfo();
        }
    }


    public void reMeasureLayout() {
        if (contentView != null) {
            // UNSPECIFIED on both axes gives the content's natural size.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            mWidth = contentView.getMeasuredWidth();
            mHeight = contentView.getMeasuredHeight();

        }
    }

    public void show(PDFView pdfView, int x, int y) {
        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindow.setElevation(8);
        }

        int width = pdfView.getWidth();
        int high = pdfView.getHeight();

        // Overflow centres the bar instead of pinning it to the edge. Example: width 1080, mWidth
        // 400 gives 340. No offset is used, and a negative x is not corrected.
        if (x + mWidth > width) {
            x = (width - mWidth) / 2;

        }

        // Unlike update, show adds nothing to y in the in-range case.
        if (y + mHeight > high) {
            //超出底部界面 将界面显示在上方
            y = high - mHeight;
        } else if (y < mHeight) {
            //超出顶部界面，将界面显示在下方
            y = mHeight;
        }
        if (mWindow != null) {
            mWindow.showAtLocation(pdfView,
                    Gravity.NO_GRAVITY, x,
                    y
            );
            // update applies its own clamping, sizes the window to the measured width and height,
            // and registers the scroll listener.
            update(pdfView, x, y);

        }
    }


    public void update(PDFView pdfView, int x, int y) {
        this.pdfView = pdfView;
        int width = pdfView.getWidth();
        int high = pdfView.getHeight();

        // Same centring rule as show. Example: width 720, mWidth 300, x 500 gives x = 210.
        if (x + mWidth > width) {
            x = (width - mWidth) / 2;
        }


        if (y + mHeight > high) {
            //超出底部界面 将界面显示在上方
            y = high - mHeight;
        } else if (y < mHeight) {
            //超出顶部界面，将界面显示在下方
            y = mHeight;
        } else {
            // In range, the bar is pushed down by half its height. Example: y 400, mHeight 120
            // gives 460.
            y = y + mHeight / 2;
        }

        this.pdfView.callbacks.setOnPageScroll(this);
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.update(x, y, mWidth,
                    mHeight);
        }
    }


    /**
     * Anchors at ourRect's right edge and its top plus the current vertical offset and half the
     * bar height. The horizontal offset is not added. Example: left 100, width 300, top 200,
     * yOffset -50, mHeight 120 gives x 400 and y 210 before update's clamping.
     */
    public void updateView() {
        RectF ourRect = DrawEditImageTool.getInstance().ourRect;
        if (pdfView != null && ourRect != null && !ourRect.isEmpty()) {
            update(pdfView, (int) (ourRect.left + ourRect.width()),
                    (int) (ourRect.top + this.pdfView.getCurrentYOffset() + (float) (mHeight / 2)));
        }
    }
}
