package com.beldabex.zukelai.view.SwipyRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * 下拉（或上拉）刷新容器，包裹一个内容子View。
 * 内容已滚到顶部（底部）时继续拖动，刷新圈随手指出现，拖过一定距离松手即开始刷新并回调OnRefreshListener，
 * 刷新结束后调用setRefreshing(false)收起刷新圈
 */
public class SwipyRefreshLayout extends ViewGroup {

    // 手指移动距离与刷新圈移动距离的比例
    private static final float DRAG_RATE = .5f;
    // 刷新圈直径（dp）
    private static final int CIRCLE_DIAMETER = 40;
    // 触发刷新的拖动距离（dp）
    private static final int DEFAULT_DISTANCE_TO_TRIGGER = 64;

    private View mTarget;
    private final ProgressBar mProgress;
    private final int mCircleDiameter;
    private final int mTotalDragDistance;
    private final int mTouchSlop;

    private OnRefreshListener mListener;
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    // 本次拖动的方向（TOP或BOTTOM）
    private SwipyRefreshLayoutDirection mCurrentDirection = SwipyRefreshLayoutDirection.TOP;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialDownX;
    private float mInitialDownY;
    // 刷新圈露出的距离
    private int mOffset;

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCircleDiameter = (int) (CIRCLE_DIAMETER * density);
        mTotalDragDistance = (int) (DEFAULT_DISTANCE_TO_TRIGGER * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
        addView(mProgress);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
        if (direction != SwipyRefreshLayoutDirection.BOTH) {
            mCurrentDirection = direction;
        }
    }

    /**
     * 显示或收起刷新圈（不回调监听器）
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        setOffset(refreshing ? mTotalDragDistance : 0);
    }

    private void setOffset(int offset) {
        mOffset = offset;
        mProgress.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 刷新圈画在内容之上
        mProgress.bringToFront();
    }

    private void ensureTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mProgress) {
                    mTarget = getChildAt(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (mTarget != null) {
            mTarget.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        mProgress.measure(MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        ensureTarget();
        if (mTarget != null) {
            mTarget.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
        // 刷新圈从顶部（或底部）外面随拖动距离移入
        int offset = Math.min(mOffset, mTotalDragDistance);
        int left = (width - mCircleDiameter) / 2;
        int top = mCurrentDirection == SwipyRefreshLayoutDirection.BOTTOM
                ? height - offset : offset - mCircleDiameter;
        mProgress.layout(left, top, left + mCircleDiameter, top + mCircleDiameter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || mRefreshing || mTarget == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownX = ev.getX();
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mTarget == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownX = ev.getX();
                mInitialDownY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfNeeded(ev);
                }
                if (mIsBeingDragged) {
                    float dy = ev.getY() - mInitialDownY;
                    float distance = mCurrentDirection == SwipyRefreshLayoutDirection.BOTTOM ? -dy : dy;
                    setOffset((int) Math.max(0, distance * DRAG_RATE));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mTotalDragDistance) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh(mCurrentDirection);
                        }
                    } else {
                        setOffset(0);
                    }
                }
                return false;
        }
        return true;
    }

    // 拖动超过最小距离，且内容已到顶部（底部）不能再滚时开始拖动刷新圈
    private void startDragIfNeeded(MotionEvent ev) {
        float dy = ev.getY() - mInitialDownY;
        if (Math.abs(dy) <= mTouchSlop) {
            return;
        }
        SwipyRefreshLayoutDirection direction = dy > 0 ? SwipyRefreshLayoutDirection.TOP : SwipyRefreshLayoutDirection.BOTTOM;
        if (mDirection != SwipyRefreshLayoutDirection.BOTH && mDirection != direction) {
            return;
        }
        if (canScroll(mTarget, (int) mInitialDownX, (int) mInitialDownY, dy > 0 ? -1 : 1)) {
            return;
        }
        mCurrentDirection = direction;
        mInitialDownY = ev.getY();
        mIsBeingDragged = true;
    }

    /**
     * 按下位置上的view或其子view能否向direction方向（-1向上，1向下）滚动
     */
    private boolean canScroll(View view, int x, int y, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int localX = x + view.getScrollX() - view.getLeft();
            int localY = y + view.getScrollY() - view.getTop();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE
                        && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScroll(child, localX, localY, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
