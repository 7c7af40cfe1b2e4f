/*
 * Shows a small floating action menu over a strikeout annotation on a PDFView and keeps it over
 * that annotation while the view scrolls. showOrUpdate turns the annotation's page rectangle into
 * a window position. Then show or update clamps that position to the view bounds and places the
 * PopupWindow. Each placement registers the window for scroll callbacks, and onViewScrolled
 * re-runs updateView, which moves the window while the selected page is visible and otherwise
 * calls clean on AnnotationTaskTool. Button clicks act on the annotation and list handles set
 * beforehand through the setters, then dismiss the menu.
 */
package com.lannorel.pdf.view.otherview.popupwindow.annotation.strikeout;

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
import com.lannorel.pdf.tools.task.annotation.StrikeThroughTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.BarTool;
import com.lannorel.pdf.utils.tool.IntentTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnPageScrollListener;

import java.util.List;

public class StrikeoutMarkupWindow implements OnGetTextListener, OnPageScrollListener, View.OnClickListener {
    private static final String TAG = StrikeoutMarkupWindow.class.getSimpleName();
    private PDFView pdfView;
    /**
     * Anchor position last computed by showOrUpdate, before any clamping; the translate action
     * passes these values on.
     */
    private int x;
    private int y;
    private int mWidth;
    private int mHeight;
    private PopupWindow mWindow;
    private int[] mTempCoors = new int[2];
    private Context context;
    /**
     * Pixel gap kept between the window and the view edge whenever a position is clamped.
     */
    private int offset = 10;
    private View contentView;
    /**
     * Handles passed to AnnotationTaskTool by the clean, color and note actions; onClick uses them
     * as they stand, so set them through the setters before the menu can be clicked.
     */
    private long annotationList;
    private long annotation;

    /**
     * The content is measured before the PopupWindow is built so that mWidth and mHeight are ready
     * for the first placement. The window takes no focus, and clipping is off so it may extend
     * past the screen bounds.
     */
    public StrikeoutMarkupWindow(PDFView pdfView) {
        this.pdfView = pdfView;
        this.context = pdfView.getContext();
        this.contentView = LayoutInflater.from(context).inflate(R.layout.layout_markup_windows, null);
        reMeasureLayout();

        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mWindow.setClippingEnabled(false);
        this.contentView.findViewById(R.id.tv_copy).setOnClickListener(this);
        this.contentView.findViewById(R.id.tv_color).setOnClickListener(this);
        this.contentView.findViewById(R.id.tv_clean).setOnClickListener(this);
        this.contentView.findViewById(R.id.tv_note).setOnClickListener(this);
        this.contentView.findViewById(R.id.tv_translate).setOnClickListener(this);
    }

    /**
     * When isOne is true, operate_2 is shown and operate_1 hidden, and false does the reverse. The
     * content is measured again because the visible group changes the window size, and updateView
     * then places the window using that new size.
     */
    public void changeLayout(boolean isOne) {
        this.contentView.findViewById(R.id.operate_1).setVisibility(isOne ? View.GONE : View.VISIBLE);
        this.contentView.findViewById(R.id.operate_2).setVisibility(isOne ? View.VISIBLE : View.GONE);
        reMeasureLayout();
        updateView();
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    @Override
    public void getAllText(String text) {
        // Copies the text, clears the text selection and closes the menu; nothing happens once
        // context is null.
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

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Every branch falls through to dismiss, so each button closes the menu after its action;
        // tv_copy does nothing else.
        int id = v.getId();
        if (id == R.id.tv_copy) {
            // nothing to do besides dismissing
        } else if (id == R.id.tv_clean) {
            AnnotationTaskTool.getInstance().deleteAnnotation(annotationList, new Long[]{annotation});
        } else if (id == R.id.tv_color) {
            // The color and note buttons both request the annotation content; the last flag is
            // true for color and false for note.
            AnnotationTaskTool.getInstance().getContent(AnnotationMode.strikeout, annotationList, annotation, true);
        } else if (id == R.id.tv_note) {
            AnnotationTaskTool.getInstance().getContent(AnnotationMode.strikeout, annotationList, annotation, false);
        } else if (id == R.id.tv_translate) {
            // Translate takes its text and whole selection rectangle from StrikeThroughTaskTool
            // rather than from the stored annotation, and it passes the unclamped anchor fields x
            // and y.
            String selectText = StrikeThroughTaskTool.getInstance().getSelectText();
            if (pdfView != null) {
                RectF rectF = StrikeThroughTaskTool.getInstance().getOriginSelectRectFWhole();
                pdfView.callbacks.callOnTranslateText(AnnotationMode.strikeout, selectText, rectF, x, y);
            }
        }
        dismiss();
    }

    @Override
    public void onPageEndScrolled() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {

    }

    @Override
    public void onPageStartScrolled() {

    }

    @Override
    public void onViewScrolled(float xOffset, float yOffset) {
        // Only view scrolling moves the window; the page scroll callbacks above are left empty.
        updateView();
    }

    public void reMeasureLayout() {
        if (this.contentView != null) {
            // UNSPECIFIED specs give the content's natural size, which the clamping in show and
            // update and the explicit size passed to PopupWindow.update rely on.
            this.contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.mWidth = contentView.getMeasuredWidth();
            this.mHeight = contentView.getMeasuredHeight();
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

    public void show(PDFView pdfView, int x, int y) {
        this.mWindow.setElevation(8);
        // The unclamped y is kept because update clamps again and its last branch adds mHeight /
        // 2; passing the clamped y would move the window down twice.
        int originY = y;
        int screenWidth = pdfView.getWidth();
        int screenHeight = pdfView.getHeight();
        // A window that would pass the right edge is set offset pixels inside it, and a negative x
        // goes to offset. For screenWidth 1080 and mWidth 300, x 900 becomes 770.
        if (x + mWidth > screenWidth) {
            x = screenWidth - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }

        // With screenHeight 1000 and mHeight 100, y 950 becomes 890, y 50 becomes 110 and y 400
        // becomes 450.
        if (y + mHeight > screenHeight) {
            y = screenHeight - mHeight - offset;
        } else if (y < mHeight) {
            y = mHeight + offset;
        } else {
            y = y + mHeight / 2;
        }

        if (mWindow != null) {
            mWindow.showAtLocation(pdfView, Gravity.NO_GRAVITY, x, y);
            update(pdfView, x, originY);
        }
    }

    public void showOrUpdate(PDFView pdfView, RectF rect, boolean isShow) {
        if (pdfView != null && rect != null) {
            this.pdfView = pdfView;
            Util.normalRect(rect);
            pdfView.callbacks.setOnPageScroll(this);

            // These casts require MarginLayoutParams on the view and an Activity as its context.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pdfView.getLayoutParams();
            int barHeight = BarTool.getStatusBarHeight((Activity) pdfView.getContext());
            int actionBarHeight = BarTool.getActionBarHeight((Activity) pdfView.getContext());
            int dy = 0;
            // With no positive top margin, the bar heights are taken off y. For example, rect.top
            // 300, y offset -100 and bars of 24 and 56 give y = 300 - 100 - 80 = 120.
            if (params.topMargin <= 0) {
                dy = barHeight + actionBarHeight;
            }
            // Centres the window over the rectangle. With left 100, width 200, mWidth 150 and x
            // offset 0, x = 100 + (100 - 75) = 125. mWidth / 2 is integer division.
            x = (int) (rect.left + (rect.width() / 2f - mWidth / 2) + pdfView.getCurrentXOffset());
            y = (int) (rect.top + pdfView.getCurrentYOffset()) - dy;
            // isShow opens the window; otherwise update only moves it, which has no effect while
            // it is hidden.
            if (isShow) {
                show(pdfView, (int) (rect.left + (rect.width() / 2f - mWidth / 2) + pdfView.getCurrentXOffset()), (int) (rect.top + pdfView.getCurrentYOffset()) - dy);
            } else {
                update(pdfView, (int) (rect.left + (rect.width() / 2f - mWidth / 2) + pdfView.getCurrentXOffset()), (int) (rect.top + pdfView.getCurrentYOffset()) - dy);
            }
        }
    }

    public void update(PDFView pdfView, int x, int y) {
        this.pdfView = pdfView;
        int screenWidth = pdfView.getWidth();
        int screenHeight = pdfView.getHeight();
        if (x + mWidth > screenWidth) {
            x = screenWidth - mWidth - offset;
        }
        if (x < 0) {
            x = offset;
        }

        if (y + mHeight > screenHeight) {
            y = screenHeight - mHeight - offset;
        } else if (y < mHeight) {
            y = mHeight + offset;
        } else {
            y = y + mHeight / 2;
        }

        // Registers again on every update so scroll events keep reaching this window.
        this.pdfView.callbacks.setOnPageScroll(this);
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.update(x, y, mWidth, mHeight);
        }
    }

    public void updateView() {
        List<DocumentRenderTool.RenderRange> pages = pdfView.pageLoaderTool.getVisiblePage(true);
        // follow the annotation only while its page is among the visible pages
        boolean needUpdate = false;
        if (pages != null && pages.size() > 0) {
            for (DocumentRenderTool.RenderRange page : pages) {
                // needUpdate turns true once any visible page equals the selected page and then
                // stays true.
                if (pdfView.getSelectPage() == page.getPage() || needUpdate) {
                    needUpdate = true;
                }
            }
        }

        if (needUpdate) {
            // The rectangle is fetched again after scrolling so the window follows the
            // annotation's new screen position.
            RectF originListRect = AnnotationTaskTool.getInstance().getScreenAnnotationRect(pdfView);
            showOrUpdate(pdfView, originListRect, false);
        } else {
            // When the selected page is not among the visible pages, the window is not moved and
            // clean is called instead.
            AnnotationTaskTool.getInstance().clean();
        }
    }

    @Override
    public void getTranslateText(String text) {

    }
}
