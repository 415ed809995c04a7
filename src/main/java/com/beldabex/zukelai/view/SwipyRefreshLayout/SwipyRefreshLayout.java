/*
 * Pull-to-refresh container around one content child plus a ProgressBar it creates and adds
 * itself. Once the content under the finger can no longer scroll up, a downward drag moves the
 * progress bar down by half the finger distance. Releasing at or past the trigger distance sets
 * the refreshing state and calls the listener with TOP. onInterceptTouchEvent and onTouchEvent
 * share the down position and drag flag, and startDragIfNeeded decides when a drag begins.
 * setOffset records how far the bar shows and asks for layout, and onLayout places the bar from
 * that offset. While refreshing, every touch is passed over until setRefreshing(false).
 */
package com.beldabex.zukelai.view.SwipyRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.beldabex.zukelai.utils.UIUtils;

/**
 * 下拉刷新容器，包裹一个内容子View。
 * 内容已滚到顶部时继续下拉，刷新圈随手指出现，拖过一定距离松手即开始刷新并回调OnRefreshListener，
 * 刷新结束后调用setRefreshing(false)收起刷新圈
 */
public class SwipyRefreshLayout extends ViewGroup {

    // 手指移动距离与刷新圈移动距离的比例
    private static final float DRAG_RATE = .5f;
    // 刷新圈直径（dp）
    private static final int CIRCLE_DIAMETER = 40;
    // 触发刷新的拖动距离（dp）
    private static final int DEFAULT_DISTANCE_TO_TRIGGER = 64;

    /**
     * First child that is not mProgress, found on demand by ensureTarget; once set, nothing here
     * clears it.
     */
    private View mTarget;
    private final ProgressBar mProgress;
    private final int mCircleDiameter;
    /**
     * Pixel offset that a release must reach to refresh; it is also the farthest the bar travels
     * and where it stays while refreshing.
     */
    private final int mTotalDragDistance;
    private final int mTouchSlop;

    private OnRefreshListener mListener;
    // 只支持下拉，为BOTTOM时不刷新
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    /**
     * While true, both touch handlers return false, so the content gets every touch.
     */
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialDownX;
    /**
     * Set on ACTION_DOWN, then moved to the Y where the drag started, so the offset counts from
     * there and not from the first touch.
     */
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
        mCircleDiameter = UIUtils.dip2px(CIRCLE_DIAMETER);
        mTotalDragDistance = UIUtils.dip2px(DEFAULT_DISTANCE_TO_TRIGGER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The bar is added before any inflated children and stays GONE until the offset is above
        // zero.
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(View.GONE);
        addView(mProgress);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    /**
     * 显示或收起刷新圈（不回调监听器）
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // true holds the bar at the full trigger distance, false hides it; the listener is not
        // called either way.
        setOffset(refreshing ? mTotalDragDistance : 0);
    }

    private void setOffset(int offset) {
        mOffset = offset;
        mProgress.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        // The bar's position is worked out only in onLayout, so each offset change needs a new
        // layout pass.
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 刷新圈画在内容之上
        mProgress.bringToFront();
    }

    /**
     * Called from measure, layout and touch handling because children can be added after
     * construction.
     */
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
            // The content is forced to exactly this view's size less padding, whatever its own
            // layout params ask for.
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
        // 刷新圈从顶部外面随拖动距离移入
        int left = (width - mCircleDiameter) / 2;
        // The bar starts one diameter above the top edge and moves down with the offset, capped at
        // the trigger distance. With a 40dp bar and 64dp trigger: offset 0 gives top -40dp
        // (hidden), offset 40dp gives top 0, and any offset of 64dp or more gives top 24dp.
        int top = Math.min(mOffset, mTotalDragDistance) - mCircleDiameter;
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
                // Once startDragIfNeeded sets the flag, returning true takes the rest of the
                // gesture from the content and sends it to onTouchEvent.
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
            // ACTION_DOWN reaches here only when no child took it; returning true below keeps the
            // gesture coming to this view.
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
                    // The offset is half the finger's travel below the drag start, and never
                    // negative. For example, a start at Y=300 and finger at 380 give offset 40px,
                    // and a finger back at 280 gives 0.
                    setOffset((int) Math.max(0, (ev.getY() - mInitialDownY) * DRAG_RATE));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only ACTION_UP at or past the trigger starts a refresh; ACTION_CANCEL, or a
                    // short pull, drops the bar back to 0. With a 128px trigger, the finger must
                    // end 256px below the drag start.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mOffset >= mTotalDragDistance) {
                        setRefreshing(true);
                        if (mListener != null) {
                            mListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
                        }
                    } else {
                        setOffset(0);
                    }
                }
                // Returning false on up or cancel ends this view's handling of the gesture.
                return false;
        }
        return true;
    }

    // 下拉超过最小距离，且内容已到顶部不能再滚时开始拖动刷新圈
    private void startDragIfNeeded(MotionEvent ev) {
        // Only downward movement greater than the touch slop can start a drag; upward moves and
        // the BOTTOM direction never do.
        if (ev.getY() - mInitialDownY <= mTouchSlop || mDirection == SwipyRefreshLayoutDirection.BOTTOM) {
            return;
        }
        // The check uses the down position, so it asks whether whatever was touched can still
        // scroll toward its top.
        if (canScrollUp(mTarget, (int) mInitialDownX, (int) mInitialDownY)) {
            return;
        }
        // Moving the baseline to the current Y starts the offset at 0 instead of jumping by the
        // slop distance.
        mInitialDownY = ev.getY();
        mIsBeingDragged = true;
    }

    /**
     * 按下位置上的view或其子view能否向上滚动（还没到顶部）
     */
    private boolean canScrollUp(View view, int x, int y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Turns the point from the parent's coordinates into this group's content coordinates.
            // For example, x=100 with left=16 and scrollX=0 gives localX=84, which is then
            // compared with each child's bounds.
            int localX = x + view.getScrollX() - view.getLeft();
            int localY = y + view.getScrollY() - view.getTop();
            // Children are checked from last to first. Any visible child under the point that can
            // scroll up, or that holds such a descendant, makes the answer true.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE
                        && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScrollUp(child, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }
}
