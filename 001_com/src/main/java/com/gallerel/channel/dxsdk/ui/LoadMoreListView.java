package com.gallerel.channel.dxsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its listener for the next page when it is scrolled to the last row, with a
 * progress footer while that page loads. Paging stops once loadMoreComplete reports the data
 * finished.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onLoadMoreData();
    }

    private OnLoadMoreListener loadMoreListener;
    private boolean isLoadMore = false;
    private boolean isLoading = false;
    private boolean isFinished = false;
    private ProgressBar footerProgress;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout footer = new FrameLayout(context);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footer.addView(footerProgress, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Ends the page in progress; isFinished true means there is nothing more to load.
     */
    public void loadMoreComplete(boolean isFinished) {
        this.isFinished = isFinished;
        isLoading = false;
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Called after the first page: nothing loaded means nothing more to load, and a page that
     * does not fill the list loads the next one, since no scroll will ask for it.
     */
    public void checkDataFinish() {
        post(new Runnable() {
            @Override
            public void run() {
                if (getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0) {
                    isFinished = true;
                } else if (isAtLastRow()) {
                    loadMore();
                }
            }
        });
    }

    private boolean isAtLastRow() {
        return getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
    }

    private void loadMore() {
        if (!isLoadMore || isLoading || isFinished || loadMoreListener == null) {
            return;
        }
        isLoading = true;
        footerProgress.setVisibility(View.VISIBLE);
        loadMoreListener.onLoadMoreData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (loadMoreListener != null) {
            loadMoreListener.onScrollStateChanged(view, scrollState);
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isAtLastRow()) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreListener != null) {
            loadMoreListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
