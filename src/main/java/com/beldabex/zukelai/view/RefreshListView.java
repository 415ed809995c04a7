/*
 * ListView with a pull-to-refresh header and a load-more footer, both built in code. The header
 * hides behind a negative top padding equal to its height. Touch moves it through NONE, PULL,
 * RELEASE and REFRESHING, and the refresh listener is called on release once pulled far enough.
 * The footer asks for the next page when scrolling stops on it or it is tapped. Callers reset
 * state with onRefreshComplete and onLoadComplete.
 */
package com.beldabex.zukelai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldabex.zukelai.utils.UIUtils;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表头部是下拉刷新的提示（占用position 0，条目的position要减去1），底部是加载更多的提示。
 * 每次加载后通过setResultSize告诉本页的条数，少于每页条数说明已经没有下一页。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    // 下拉刷新的状态
    private static final int NONE = 0;      // 正常
    private static final int PULL = 1;      // 下拉中，未到刷新距离
    private static final int RELEASE = 2;   // 下拉到刷新距离，松手即刷新
    private static final int REFRESHING = 3;// 正在刷新
    // 手指移动距离与头部露出距离的比例
    private static final int RATIO = 2;

    private LinearLayout header;
    private TextView headerTip;
    private ProgressBar headerProgress;
    /**
     * 50dp in pixels; both the row height and, after RATIO, the pull distance needed to reach
     * RELEASE.
     */
    private int headerHeight;

    private LinearLayout footerContent;
    private TextView footerTip;
    private ProgressBar footerProgress;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    /**
     * Updated on every scroll; a pull is recorded only while this is 0, i.e. the header row is
     * first visible.
     */
    private int firstVisibleItem;
    // 是否记录了下拉的起点
    private boolean isRecorded;
    private int startY;
    private int state = NONE;
    // 正在加载下一页
    private boolean isLoading;
    // 已经没有下一页
    private boolean isLoadFull;
    /**
     * Default 10; setResultSize compares each result count with it.
     */
    private int pageSize = 10;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public RefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Set before addTip, which sizes both rows from it.
        headerHeight = UIUtils.dip2px(50);

        header = new LinearLayout(context);
        headerProgress = new ProgressBar(context);
        headerTip = new TextView(context);
        addTip(header, headerProgress, headerTip);
        // Header and footer are added as non-selectable with no data, so item clicks skip them.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerProgress = new ProgressBar(context);
        footerTip = new TextView(context);
        footerContent = addTip(footer, footerProgress, footerTip);
        // A footer tap goes through onClick to load(), the same checks as scrolling to the end.
        footer.setOnClickListener(this);
        addFooterView(footer, null, false);

        refreshHeaderByState();
        refreshFooter();
        setOnScrollListener(this);
    }

    // 在layout中放一行高为headerHeight的提示：进度圈和文字横向居中
    private LinearLayout addTip(LinearLayout layout, ProgressBar progressBar, TextView tip) {
        LinearLayout content = new LinearLayout(getContext());
        content.setGravity(Gravity.CENTER);
        // Example: headerHeight 100px gives a 60px progress circle and 20px of text indent.
        int size = headerHeight * 3 / 5;
        content.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        tip.setPadding(size / 3, 0, 0, 0);
        content.addView(tip);
        layout.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        return content;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * 每页的条数
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 本次加载到的条数，少于每页条数时不再加载下一页
     */
    public void setResultSize(int resultSize) {
        // Example: pageSize 10 with 7 results marks the list full; exactly 10 leaves it open, so
        // one more load can happen.
        isLoadFull = resultSize < pageSize;
        refreshFooter();
    }

    public void onRefreshComplete() {
        state = NONE;
        refreshHeaderByState();
    }

    public void onLoadComplete() {
        isLoading = false;
        refreshFooter();
    }

    public void setFooterVisibility(int visibility) {
        footerContent.setVisibility(visibility);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动时已经看到底部，加载下一页
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            load();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onClick(View v) {
        // 点击底部加载更多
        load();
    }

    private void load() {
        if (onLoadListener == null || isLoading || isLoadFull || state == REFRESHING
                || footerContent.getVisibility() != View.VISIBLE) {
            return;
        }
        // Set before the listener runs, so another idle scroll or tap is ignored until
        // onLoadComplete.
        isLoading = true;
        refreshFooter();
        onLoadListener.onLoad();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // If the list is not at the top here, whenMove records the start point once it
                // gets there.
                if (firstVisibleItem == 0) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing short of the threshold hides the header again; past it, REFRESHING
                // shows it fully and calls the listener once.
                if (state == PULL) {
                    state = NONE;
                    refreshHeaderByState();
                } else if (state == RELEASE) {
                    state = REFRESHING;
                    refreshHeaderByState();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                isRecorded = false;
                break;
        }
        // The event still reaches ListView, so normal scrolling runs alongside the header changes.
        return super.onTouchEvent(ev);
    }

    // 下拉时根据距离切换状态
    private void whenMove(MotionEvent ev) {
        // Without a refresh listener pulling does nothing; while refreshing, moves are ignored so
        // the header stays fully open.
        if (onRefreshListener == null || state == REFRESHING) {
            return;
        }
        if (!isRecorded) {
            if (firstVisibleItem == 0) {
                isRecorded = true;
                startY = (int) ev.getY();
            }
            return;
        }
        int space = (int) ev.getY() - startY;
        switch (state) {
            case NONE:
                // The first downward move only switches to PULL; padding follows on the next move.
                if (space > 0) {
                    state = PULL;
                    refreshHeaderByState();
                }
                break;
            case PULL:
            case RELEASE:
                if (space <= 0) {
                    // Moving back above the start returns to NONE, and refreshHeaderByState hides
                    // the header again.
                    state = NONE;
                } else {
                    // Example with headerHeight 100px: a 150px drag gives 75, padding -25, PULL; a
                    // 200px drag gives 100, padding 0, RELEASE.
                    state = space / RATIO >= headerHeight ? RELEASE : PULL;
                    header.setPadding(0, space / RATIO - headerHeight, 0, 0);
                }
                refreshHeaderByState();
                break;
        }
    }

    private void refreshHeaderByState() {
        switch (state) {
            case NONE:
                // Top padding of minus the row height pushes the header fully out of view.
                header.setPadding(0, -headerHeight, 0, 0);
                headerProgress.setVisibility(View.GONE);
                headerTip.setText("下拉可以刷新");
                break;
            // PULL and RELEASE leave the padding alone; whenMove sets it from the drag distance.
            case PULL:
                headerProgress.setVisibility(View.GONE);
                headerTip.setText("下拉可以刷新");
                break;
            case RELEASE:
                headerProgress.setVisibility(View.GONE);
                headerTip.setText("松开可以刷新");
                break;
            case REFRESHING:
                // Zero padding keeps the whole header visible while refreshing.
                header.setPadding(0, 0, 0, 0);
                headerProgress.setVisibility(View.VISIBLE);
                headerTip.setText("正在刷新...");
                break;
        }
    }

    private void refreshFooter() {
        // A running load shows its text even when the list is already marked full.
        if (isLoading) {
            footerProgress.setVisibility(View.VISIBLE);
            footerTip.setText("正在加载...");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerTip.setText(isLoadFull ? "已加载全部" : "加载更多");
        }
    }
}
