/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.ui.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header of its own (always at position 0, collapsed when idle)
 * and a load-more footer, both built in code. Load-more fires when the last item shows, and again
 * once the list has changed or stopLoadMore() was called. The app's scroll listener is kept and
 * fed from the view's own one.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final int refreshHeight;
    private final LinearLayout headerContent;
    private final ProgressBar headerBar;
    private final TextView headerText;
    private final TextView footerText;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener appScrollListener;
    private boolean loadMoreEnabled, loadingMore, refreshing, pulling;
    private int loadCount = -1;
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerText.setPadding(refreshHeight / 4, 0, 0, 0);
        headerContent.addView(headerBar);
        headerContent.addView(headerText);
        headerContent.setVisibility(GONE);
        header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setText("加载中...");
        footerText.setGravity(Gravity.CENTER);
        footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** Shows the refreshing header and calls the refresh listener, if one is set. */
    public void autoRefresh() {
        setSelection(0);
        startRefresh();
    }

    /** Collapses the header. */
    public void stopRefresh() {
        refreshing = false;
        headerContent.setVisibility(GONE);
    }

    public void setOnLoadMoreListener(boolean enable, OnLoadMoreListener listener) {
        loadMoreEnabled = enable;
        loadMoreListener = listener;
        loadingMore = false;
    }

    /** Ends the loading state, so reaching the bottom loads again. */
    public void stopLoadMore() {
        loadingMore = false;
    }

    public void showOrHideFooter(boolean show) {
        footerText.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        appScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (appScrollListener != null) {
            appScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (appScrollListener != null) {
            appScrollListener.onScroll(view, first, visible, total);
        }
        if (total != loadCount) {
            loadingMore = false;
        }
        // Only with at least one data row, when the last item (the footer) shows.
        if (loadMoreEnabled && loadMoreListener != null && !loadingMore && visible > 0
                && first + visible >= total && total > getHeaderViewsCount() + getFooterViewsCount()) {
            loadingMore = true;
            loadCount = total;
            post(new Runnable() {
                @Override
                public void run() {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                int pull = (int) ((ev.getY() - downY) / 2);
                if (refreshListener != null && !refreshing && atTop() && pull > 0) {
                    pulling = true;
                    showHeader(pull, pull >= refreshHeight ? "松开刷新" : "下拉刷新", false);
                    return true;
                }
                if (pulling) {
                    pulling = false;
                    stopRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (pulling) {
                    pulling = false;
                    if (ev.getAction() == MotionEvent.ACTION_UP
                            && headerContent.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                    } else {
                        stopRefresh();
                    }
                    // The list itself sees a cancel, so no row gets clicked.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(ev);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** The list shows its top; the idle header has no height, so position 1 may be the first shown. */
    private boolean atTop() {
        int first = getFirstVisiblePosition();
        return first == 0 || (first == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void startRefresh() {
        refreshing = true;
        showHeader(refreshHeight, "正在刷新...", true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void showHeader(int height, String text, boolean busy) {
        headerContent.getLayoutParams().height = height;
        headerContent.setVisibility(VISIBLE);
        headerBar.setVisibility(busy ? VISIBLE : GONE);
        headerText.setText(text);
        headerContent.requestLayout();
    }
}
