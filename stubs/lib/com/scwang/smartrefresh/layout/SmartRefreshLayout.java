// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by any registry:
// only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view (its first child from XML). Pulling the content down past the header's
 * height when it is scrolled to the top calls onRefresh; pulling it up past the footer's height
 * when it is scrolled to the end calls onLoadMore. finishRefresh/finishLoadMore put it back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;
    private static DefaultRefreshInitializer defaultInitializer;

    private final int touchSlop;
    private View header, footer;
    private float dragRate = 0.5f;
    private boolean enableRefresh = true, enableLoadMore = true, autoLoadMore = true, disableWhenRefresh, disableWhenLoading;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int state = IDLE;
    private float downY, offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (defaultInitializer != null) defaultInitializer.initialize(context, this);
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        defaultInitializer = initializer;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    /** Shown pull distance / finger distance. */
    public SmartRefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    /** On: any upward pull at the end loads more when let go, however short (off: past the footer only). */
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        // In the library, auto load more starts a load as soon as the content is scrolled to its
        // end, with no pull. This stub only loads after an upward pull at the end, and then also
        // when the touch is cancelled.
        autoLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        header = replace(header, (View) refreshHeader);
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        footer = replace(footer, (View) refreshFooter);
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableWhenRefresh = disable;
        return this;
    }

    public SmartRefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableWhenLoading = disable;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /**
     * Sets the header, footer and content straight back with no animation or delay, unlike the
     * library, which animates the finish. finishLoadMore below does the same.
     */
    public SmartRefreshLayout finishRefresh() {
        if (state == REFRESHING) settle(IDLE, 0);
        return this;
    }

    public SmartRefreshLayout finishLoadMore() {
        if (state == LOADING) settle(IDLE, 0);
        return this;
    }

    private View replace(View old, View view) {
        if (old != null) removeView(old);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private void settle(int newState, float newOffset) {
        state = newState;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(newOffset);
    }

    /** Distance to pull past before letting go starts a refresh or a load. */
    private float threshold(View view) {
        // With no header or footer set, this stub uses a fixed 60 dp as the pull distance, while
        // the library adds a default header and footer of its own.
        return view != null && view.getHeight() > 0 ? view.getHeight() : 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(0, widthMeasureSpec), h = getDefaultSize(0, heightMeasureSpec);
        int exactW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child == footer) {
                child.measure(exactW, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(exactW, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) child.layout(0, -child.getMeasuredHeight(), w, 0);
            else if (child == footer) child.layout(0, h, w, h + child.getMeasuredHeight());
            else child.layout(0, 0, w, h);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // while refreshing or loading the content may be kept from the user's touches
        if (state == REFRESHING && disableWhenRefresh || state == LOADING && disableWhenLoading) return true;
        return super.dispatchTouchEvent(event);
    }

    private boolean startPull(float dy) {
        View c = content();
        if (state == IDLE && dy > touchSlop && enableRefresh && (c == null || !c.canScrollVertically(-1))) state = PULL_DOWN;
        else if (state == IDLE && dy < -touchSlop && enableLoadMore && (c == null || !c.canScrollVertically(1))) state = PULL_UP;
        return state == PULL_DOWN || state == PULL_UP;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) return startPull(event.getY() - downY);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                startPull(dy);
                if (state == PULL_DOWN) settle(state, Math.max(0, dy * dragRate));
                else if (state == PULL_UP) settle(state, Math.min(0, dy * dragRate));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (up && state == PULL_DOWN && offset >= threshold(header)) {
                    settle(REFRESHING, threshold(header));
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else if (state == PULL_UP && (autoLoadMore || up && -offset >= threshold(footer))) {
                    settle(LOADING, -threshold(footer));
                    if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
                } else if (state == PULL_DOWN || state == PULL_UP) {
                    settle(IDLE, 0);
                }
                break;
        }
        return true;
    }
}
