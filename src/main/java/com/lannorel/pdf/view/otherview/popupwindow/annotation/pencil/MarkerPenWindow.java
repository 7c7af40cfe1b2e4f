/*
 * Shows a small popup menu beside the selected marker-pen annotation in a PDFView, with buttons
 * that delete the annotation or open its note or properties through AnnotationTaskTool.
 * showOrUpdate turns the annotation's screen rectangle into a point centred over it, shifted up by
 * the bar heights when the view has no top margin. show or update then clamps that point inside
 * the view. The window registers itself as the view's page-scroll listener, so every
 * onViewScrolled runs updateView, which repositions the popup or calls AnnotationTaskTool.clean
 * once the selected page is off screen. setAnnotationList and setAnnotation should be called
 * before a button is tapped, since onClick passes those handles straight through. The text
 * callbacks copy or share text, clear the selection and close the window.
 */
package com.lannorel.pdf.view.otherview.popupwindow.annotation.pencil;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lannorel.pdf.R;
import com.lannorel.pdf.tools.task.DocumentRenderTool;
import com.lannorel.pdf.tools.task.OnGetTextListener;
import com.lannorel.pdf.tools.task.SelectTextTaskTool;
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.BarTool;
import com.lannorel.pdf.utils.tool.IntentTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnPageScrollListener;

import java.util.List;

public class MarkerPenWindow implements OnGetTextListener, OnPageScrollListener, View.OnClickListener {

    private static final String TAG = MarkerPenWindow.class.getSimpleName();

    private Context context;
    private View contentView;
    private int mWidth, mHeight;
    /**
     * Margin in pixels used when clamping: kept from the right and bottom edges, put at the left,
     * and added below the popup height near the top.
     */
    private int offset = 10;
    private PopupWindow mWindow;
    private PDFView pdfView;
    private int[] mTempCoors = new int[2];
    /**
     * Both handles start at 0 and are only changed through the setters; every button action sends
     * them to AnnotationTaskTool unchanged.
     */
    private long annotationList;
    private long annotation;


    public MarkerPenWindow(PDFView pdfView) {
        this.pdfView = pdfView;
        this.context = pdfView.getContext();
        // The view is measured right away so mWidth and mHeight are ready before the first
        // positioning.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.layout_markup_pencil, null);
        reMeasureLayout();

        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Disabling clipping lets the popup be placed partly outside the screen bounds rather than
        // being pushed back by the framework.
        mWindow.setClippingEnabled(false);
        contentView.findViewById(R.id.tv_clean).setOnClickListener(this);
        contentView.findViewById(R.id.tv_note).setOnClickListener(this);
        contentView.findViewById(R.id.tv_prop).setOnClickListener(this);
    }


    /**
     * canEdit true shows operate_2 and hides operate_1. The popup's size changes, so it is
     * re-measured before updateView moves it using the new width and height.
     */
    public void changeLayout(boolean canEdit) {
        contentView.findViewById(R.id.operate_1).setVisibility(canEdit ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.operate_2).setVisibility(canEdit ? View.VISIBLE : View.GONE);
        reMeasureLayout();
        updateView();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    @Override
    public void getAllText(String text) {
        if (context != null) {
            Util.copyToClipboard(context, text);
            SelectTextTaskTool.getInstance().clean();
            dismiss();
        }
    }

    public long getAnnotation() {
        return annotation;
    }

    public long getAnnotationList() {
        return annotationList;
    }

    @Override
    public void getSelectText(String text) {
        if (context != null) {
            LogTool.d(TAG, "getSelectText: ");
            Util.copyToClipboard(context, text);
            SelectTextTaskTool.getInstance().clean();
            dismiss();
        }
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
    public void onClick(View v) {

        // tv_note and tv_prop both call getContent and differ only in the last flag, false for
        // note and true for properties. The window is dismissed after any click, even for an id
        // that matches no branch.
        int id = v.getId();
        if (id == R.id.tv_clean) {
            AnnotationTaskTool.getInstance().deleteAnnotation(annotationList, new Long[]{annotation});
        } else if (id == R.id.tv_note) {
            AnnotationTaskTool.getInstance().getContent(AnnotationMode.markerPen, annotationList, annotation, false);
        } else if (id == R.id.tv_prop) {
            AnnotationTaskTool.getInstance().getContent(AnnotationMode.markerPen, annotationList, annotation, true);
        }

        dismiss();
    }

    @Override
    public void onPageEndScrolled() {

    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {

    }

    @Override
    public void onPageStartScrolled() {

    }

    @Override
    public void onViewScrolled(float dx, float dy) {
        // Each view scroll re-checks whether the selected page is still visible, and then either
        // moves the popup or clears the annotation state.
        updateView();
    }


    public void reMeasureLayout() {
        if (contentView != null) {
            // UNSPECIFIED specs let the content take its natural size, which becomes mWidth and
            // mHeight for all later clamping and window sizing.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mWidth = contentView.getMeasuredWidth();
            mHeight = contentView.getMeasuredHeight();
        }
    }

    public void setAnnotation(long annotation) {
        this.annotation = annotation;
    }

    public void setAnnotationList(long annotationList) {
        this.annotationList = annotationList;
    }

    @Override
    public void shareText(String text) {
        if (context != null) {
            LogTool.d(TAG, "getSelectText: ");
            IntentTool.shareMsg(text, context);
            SelectTextTaskTool.getInstance().clean();
            dismiss();
        }
    }

    @Override
    public void getTranslateText(String text) {

    }

    public void show(PDFView pdfView, int x, int y) {
        mWindow.setElevation(8);
        int pdfViewWidth = pdfView.getWidth();
        int pdfViewHeight = pdfView.getHeight();


        // Example: in a 1080-wide view with mWidth 300, x 900 overflows because 900 + 300 > 1080,
        // so x becomes 1080 - 300 - 10 = 770.
        if (x + mWidth > pdfViewWidth) {
            x = pdfViewWidth - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }
        // Three vertical cases. Overflowing the bottom pins the popup 10 px above it. A y above
        // mHeight drops it to mHeight + 10. Otherwise it moves down by half its height, so with
        // mHeight 120, y 500 becomes 560.
        if (y + mHeight > pdfViewHeight) {
            y = pdfViewHeight - mHeight - offset;
        } else if (y < mHeight) {
            y = mHeight + offset;
        } else {
            y += mHeight / 2;
        }

        if (mWindow != null) {
            mWindow.showAtLocation(pdfView, Gravity.NO_GRAVITY, x, y);

            // update runs on the coordinates already clamped here. It also registers this window
            // as the scroll listener and sets the popup size to the measured one.
            update(pdfView, x, y);
        }


    }

    public void showOrUpdate(PDFView pdfView, RectF rectF, boolean isShow) {
        if (pdfView == null || rectF == null) {
            return;
        }
        this.pdfView = pdfView;
        Util.normalRect(rectF);
        // Registering here makes later scrolls of the view call onViewScrolled on this window.
        pdfView.callbacks.setOnPageScroll(this);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pdfView.getLayoutParams();
        // Both casts require the view's context to be an Activity; any other context throws
        // ClassCastException.
        int statusBarHeight = BarTool.getStatusBarHeight((Activity) pdfView.getContext());
        int actionBarHeight = BarTool.getActionBarHeight((Activity) pdfView.getContext());
        int height = 0;
        // The bar heights are subtracted only when the view has no positive top margin.
        if (layoutParams.topMargin <= 0) {
            height = statusBarHeight + actionBarHeight;
        }
        if (isShow) {
            // x centres the popup on the rectangle. Example: left 200, width 100, mWidth 300, x
            // offset -50 gives 200 + (50 - 150) - 50 = 50. y is the rectangle top plus the y
            // offset, minus the bar height.
            show(pdfView, (int) (rectF.left + (rectF.width() / 2 - mWidth / 2) + pdfView.getCurrentXOffset()), (int) (rectF.top + pdfView.getCurrentYOffset()) - height);
        } else {
            update(pdfView, (int) (rectF.left + (rectF.width() / 2 - mWidth / 2) + pdfView.getCurrentXOffset()), (int) (rectF.top + pdfView.getCurrentYOffset()) - height);
        }

    }

    /**
     * Uses the same clamping as show, but moves the window only if it is already showing;
     * otherwise it just records the view and re-registers the listener.
     */
    public void update(PDFView pdfView, int x, int y) {
        this.pdfView = pdfView;

        int pdfViewWidth = pdfView.getWidth();
        int pdfViewHeight = pdfView.getHeight();


        if (x + mWidth > pdfViewWidth) {
            x = pdfViewWidth - mWidth - offset;
        }

        if (x < 0) {
            x = offset;
        }

        if (y + mHeight > pdfViewHeight) {
            y = pdfViewHeight - mHeight - offset;
        } else if (y < mHeight) {
            y = mHeight + offset;
        } else {
            y += mHeight / 2;
        }

        this.pdfView.callbacks.setOnPageScroll(this);

        if (mWindow != null && mWindow.isShowing()) {
            mWindow.update(x, y, mWidth, mHeight);
        }
    }

    public void updateView() {
        // The loop does not stop early, so isVisible is true when any visible range's page equals
        // the selected page.
        List<DocumentRenderTool.RenderRange> visiblePage = pdfView.pageLoaderTool.getVisiblePage(true);
        boolean isVisible = false;
        if (visiblePage != null && visiblePage.size() > 0) {
            for (DocumentRenderTool.RenderRange visible : visiblePage) {
                if (pdfView.getSelectPage() == visible.getPage()) {
                    isVisible = true;
                }
            }
        }

        if (isVisible) {
            RectF rectF = AnnotationTaskTool.getInstance().getScreenAnnotationRect(pdfView);
            showOrUpdate(pdfView, rectF, false);
        } else {
            // When the selected page has scrolled out of view, the annotation state in
            // AnnotationTaskTool is cleared instead of repositioning; dismiss is not called here.
            AnnotationTaskTool.getInstance().clean();
        }
    }
}
