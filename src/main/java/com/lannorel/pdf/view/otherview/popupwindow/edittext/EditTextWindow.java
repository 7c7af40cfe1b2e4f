/*
 * Shows a floating popup of text-editing actions beside the text being edited in a PDFView, and
 * keeps it next to that text while the view scrolls. The constructor inflates and measures the
 * layout, then wires each action button to onClick, which passes editing, selection, copy and
 * clipboard-paste requests to the EditTextTaskTool singleton. show clamps the position and opens
 * the window; update then picks one of three button groups, remeasures, clamps again and registers
 * this object as the view's page-scroll listener. Each view scroll runs updateView, which either
 * moves the popup to the DrawEditTextTool rectangle or cleans the edit state once the selected
 * page is off screen.
 */
package com.lannorel.pdf.view.otherview.popupwindow.edittext;

import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lannorel.pdf.R;
import com.lannorel.pdf.tools.drawtool.DrawEditTextTool;
import com.lannorel.pdf.tools.task.DocumentRenderTool;
import com.lannorel.pdf.tools.task.EditTextTaskTool;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnPageScrollListener;

import java.util.List;

public class EditTextWindow implements OnPageScrollListener, View.OnClickListener {
    private static final String TAG = EditTextWindow.class.getSimpleName();
    private Context context;
    private View contentView;
    /**
     * Natural size of the content as last measured by reMeasureLayout; every clamp in show and
     * update uses it, so it must be refreshed after any change to which groups are visible.
     */
    private int mWidth;
    private int mHeight;
    private PopupWindow mWindow;
    private PDFView pdfView;

    private LinearLayout normalLayout;
    private LinearLayout noSelectLayout;
    private LinearLayout selectMultiLayout;

    /**
     * Each value selects exactly one of the three button groups that update makes visible: normal
     * shows normalLayout, noSelect shows noSelectLayout, selectMulti shows selectMultiLayout.
     */
    public enum Type {
        normal,
        noSelect,
        selectMulti
    }

    /**
     * 当前显示的图层
     */
    private Type currentType = Type.normal;

    private int[] mTempCoors = new int[2];

    public EditTextWindow(PDFView view) {
        context = view.getContext();
        pdfView = view;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_edite_text, null);
        // Measuring before the PopupWindow exists means mWidth and mHeight are already valid for
        // the first call to show.
        reMeasureLayout();
        // The last argument makes the popup non-focusable, and clipping is turned off so the
        // window can extend past the screen edges.
        mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mWindow.setClippingEnabled(false);
        mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogTool.d(TAG, "showPauseText dismiss");
            }
        });
        normalLayout = contentView.findViewById(R.id.ll_edit_common);
        noSelectLayout = contentView.findViewById(R.id.ll_edit_no_select);
        selectMultiLayout = contentView.findViewById(R.id.ll_edit_select_multi);

        // The method reference behaves the same as passing this, so every button goes through the
        // single id switch in onClick.
        contentView.findViewById(R.id.tv_edit).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_select_all).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_copy_all).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_delete).setOnClickListener(this::onClick);

        contentView.findViewById(R.id.tv_no_select_paste).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_no_select_select_all).setOnClickListener(this::onClick);

        contentView.findViewById(R.id.tv_select_multi_cut).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_select_multi_copy).setOnClickListener(this::onClick);
        contentView.findViewById(R.id.tv_select_multi_paste).setOnClickListener(this::onClick);
    }

    /**
     * Swaps the operate_1 and operate_2 sections, then remeasures so the new size is used when
     * updateView repositions the popup. Note that updateView also cleans the edit state if the
     * selected page is no longer visible.
     */
    public void changeLayout(boolean isOperate2) {
        contentView.findViewById(R.id.operate_1).setVisibility(isOperate2 ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.operate_2).setVisibility(isOperate2 ? View.VISIBLE : View.GONE);
        reMeasureLayout();
        updateView();
    }

    /**
     * Registers this window for scroll callbacks, so that onViewScrolled drives updateView.
     */
    public void controlPDFView() {
        pdfView.callbacks.setOnPageScroll(this);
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
    public void onClick(View v) {
        int i = v.getId();
        // 开始编辑
        if (i == R.id.tv_edit) {
            EditTextTaskTool.getInstance().startEdit();
        }
        // 全选并且复制
        else if (i == R.id.tv_copy_all) {
            EditTextTaskTool.getInstance().copyAllText();
        }
        // 删除
        else if (i == R.id.tv_delete) {
            EditTextTaskTool.getInstance().delete();
        }
        // 全选
        else if (i == R.id.tv_select_all) {
            EditTextTaskTool.getInstance().selectAll();
        }
        // 无内容 粘贴
        else if (i == R.id.tv_no_select_paste) {
            // The window is dismissed whether or not the clipboard holds text, but text is
            // inserted only when the clipboard is non-empty.
            String clipboardText = Util.getClipboardText(contentView.getContext());
            dismiss();
            if (!TextUtils.isEmpty(clipboardText)) {
                EditTextTaskTool.getInstance().paraInsertChar(clipboardText);
            }
        }
        //无内容全选
        else if (i == R.id.tv_no_select_select_all) {
            EditTextTaskTool.getInstance().selectAll();
        }
        //有内容 复制
        else if (i == R.id.tv_select_multi_copy) {

        }
        // 有内容剪切
        else if (i == R.id.tv_select_multi_cut) {
            EditTextTaskTool.getInstance().copySelectText();
        }
        // 有内容粘贴
        else if (i == R.id.tv_select_multi_paste) {
            // Unlike the no-selection paste, this branch leaves the popup open.
            String clipboardText = Util.getClipboardText(contentView.getContext());
            if (!TextUtils.isEmpty(clipboardText)) {
                EditTextTaskTool.getInstance().paraInsertChar(clipboardText);
            }
        }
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
    public void onViewScrolled(float xOffset, float yOffset) {
        updateView();
    }

    public void reMeasureLayout() {
        if (contentView != null) {
            // An UNSPECIFIED spec lets the content take its natural size. Children set to GONE add
            // nothing, so the result changes whenever update switches groups.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthSpec, heightSpec);
            mWidth = contentView.getMeasuredWidth();
            mHeight = contentView.getMeasuredHeight();
        }
    }

    public void show(PDFView view, int x, int y, Type showType) {
        // PopupWindow.setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindow.setElevation(8);
        }
        int pdfViewWidth = view.getWidth();
        int pdfViewHeight = view.getHeight();
        // Overflowing the right edge recentres the window horizontally. For example, with a 1080
        // px view, a 400 px window and x = 900, the sum 1300 exceeds 1080, so x becomes 340.
        if (x + mWidth > pdfViewWidth) {
            x = (pdfViewWidth - mWidth) / 2;
        }
        // Keeps the bottom edge inside the view, and keeps the top at least one window height
        // below the view's top.
        if (y + mHeight > pdfViewHeight) {
            y = pdfViewHeight - mHeight;
        }else if (y < mHeight){
            y = mHeight;
        }

        if (mWindow != null) {
            mWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
            // update clamps again and may add mHeight/2. With mHeight 120 and y 300, show opens
            // the window at 300 and update then moves it to 360. It may also resize the window
            // after switching button groups.
            update(view, x, y, showType);
        }
    }

    /**
     * @param view           PDF视图
     * @param x              横坐标
     * @param selectTextRect 纵坐标
     * @param showType       模式切换
     */
    public void update(PDFView view, int x, int selectTextRect, Type showType) {

        switch (showType) {
            case normal:
                if (normalLayout != null) {
                    // Visibility is changed and the layout remeasured only when the requested
                    // group is not already showing, so repeated scroll updates skip the measure
                    // pass.
                    if (normalLayout.getVisibility() != View.VISIBLE) {
                        normalLayout.setVisibility(View.VISIBLE);
                        noSelectLayout.setVisibility(View.GONE);
                        selectMultiLayout.setVisibility(View.GONE);
                        reMeasureLayout();
                    }
                }
                break;
            case noSelect:
                if (noSelectLayout != null) {
                    if (noSelectLayout.getVisibility() != View.VISIBLE) {
                        normalLayout.setVisibility(View.GONE);
                        noSelectLayout.setVisibility(View.VISIBLE);
                        selectMultiLayout.setVisibility(View.GONE);
                        reMeasureLayout();
                    }
                }
                break;
            case selectMulti:
                if (selectMultiLayout != null) {
                    if (selectMultiLayout.getVisibility() != View.VISIBLE) {
                        normalLayout.setVisibility(View.GONE);
                        noSelectLayout.setVisibility(View.GONE);
                        selectMultiLayout.setVisibility(View.VISIBLE);
                        reMeasureLayout();
                    }
                }
                break;
            default:
                break;
        }

        // Stored so that updateView keeps the same button group while it follows scrolling.
        currentType = showType;

        pdfView = view;
        int pdfViewWidth = view.getWidth();
        int pdfViewHeight = view.getHeight();
        if (x + mWidth > pdfViewWidth) {
            x = (pdfViewWidth - mWidth) / 2;
        }
        // Worked cases with a 1600 px view and mHeight 120: y = 1550 clamps to 1480, y = 500
        // becomes 560, and y = 50 becomes 120.
        if (selectTextRect + mHeight > pdfViewHeight) {
            selectTextRect = pdfViewHeight - mHeight;
        }else if (selectTextRect >= mHeight){
            selectTextRect += mHeight/2 ;
        }else {
            selectTextRect = mHeight;
        }

        // Re-registering on every update makes this popup the view's scroll listener even when
        // another window registered after it.
        pdfView.callbacks.setOnPageScroll(this);
        if (mWindow != null && mWindow.isShowing()) {
            // The latest measured width and height are passed so that the window resizes when the
            // visible group changes. A window that is not showing is left untouched.
            mWindow.update(x, selectTextRect, mWidth, mHeight);
        }

    }

    public void updateView() {
        //判断window可见的时候选中区域是否可见
        List<DocumentRenderTool.RenderRange> visibleList = pdfView.pageLoaderTool.getVisiblePage(true);
        boolean selectVisible = false;
        // selectVisible ends up true if any visible range is on the selected page. A null or empty
        // list leaves it false.
        if (visibleList != null && visibleList.size() > 0) {
            for (DocumentRenderTool.RenderRange pageInfo : visibleList) {
                if (pdfView.getSelectPage() != pageInfo.getPage()) {
                    if (selectVisible) {
                        break;
                    }
                    continue;
                }
                selectVisible = true;
            }
        }
        //如果选中文字的页面可见，则更新popupWindow的位置
        if (selectVisible) {
            RectF selectRect = DrawEditTextTool.getInstance().ourRect;
            if (pdfView != null && selectRect != null && !selectRect.isEmpty()) {
                // x is the right edge of the edit rectangle. y is its top shifted by the view's
                // vertical scroll offset plus half the popup height, and update may add a further
                // half height to that.
                update(pdfView, (int) (selectRect.left + selectRect.width()), (int) (selectRect.top + pdfView.getCurrentYOffset() + mHeight / 2), currentType);
            }
        } else {
            // 选中页面不可见时清除编辑状态
            EditTextTaskTool.getInstance().clean();
        }

    }

}
