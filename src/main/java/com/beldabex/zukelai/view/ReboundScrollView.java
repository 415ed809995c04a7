/*
 * ScrollView whose first child follows a drag past either end of the scroll range and slides back
 * on release. Every scroll change also goes to an optional listener. onFinishInflate captures the
 * child and onLayout records its resting rectangle. dispatchTouchEvent uses both: DOWN notes
 * whether an end is reached, MOVE shifts the child by half the drag, UP or CANCEL animates it
 * back. With no child, events go straight to ScrollView.
 */
package com.beldabex.zukelai.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 有回弹效果的ScrollView：滚到顶部或底部后继续拖动，内容跟随手指移动，松手后弹回原位；
 * 滚动位置通过ScrollViewListener回调
 */
public class ReboundScrollView extends ScrollView {

    // 拖动距离与内容移动距离的比例
    private static final float MOVE_FACTOR = 0.5f;
    // 弹回动画时长
    private static final int ANIM_TIME = 300;

    /**
     * Only the first child is used; it is set from onFinishInflate, so an instance built in code
     * without inflation keeps it null.
     */
    private View contentView;
    // 按下时的Y坐标
    private float startY;
    // 内容的原始位置
    private final Rect originalRect = new Rect();
    /**
     * Set on DOWN, or during MOVE once an end is reached, and cleared on UP and CANCEL.
     */
    private boolean canPullDown;
    private boolean canPullUp;
    // 内容是否被拖离原位
    private boolean isMoved;
    private ScrollViewListener scrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(ReboundScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView != null) {
            // Re-read after each layout so the snap-back target matches where ScrollView last
            // placed the child.
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isMoved) {
                    // 弹回原位
                    TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop() - originalRect.top, 0);
                    anim.setDuration(ANIM_TIME);
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    contentView.startAnimation(anim);
                }
                canPullDown = false;
                canPullUp = false;
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canPullDown && !canPullUp) {
                    // 还没到顶部或底部，到达后从当前位置开始计算拖动距离
                    startY = ev.getY();
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                    break;
                }
                // Example: dragging 80px down at the top gives offset 40, so the child is laid out
                // 40px lower.
                int deltaY = (int) (ev.getY() - startY);
                boolean shouldMove = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0);
                if (shouldMove) {
                    int offset = (int) (deltaY * MOVE_FACTOR);
                    contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right, originalRect.bottom + offset);
                    isMoved = true;
                    // Returning true without calling super stops ScrollView from also scrolling
                    // during the pull.
                    return true;
                } else if (isMoved) {
                    // Dragging back past the start point restores the rest layout so normal
                    // scrolling can resume.
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    isMoved = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // 已在顶部，可以下拉
    private boolean isCanPullDown() {
        // Also true when the content is shorter than the view, since its height is then below the
        // view height plus scroll.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    // 已在底部，可以上拉
    private boolean isCanPullUp() {
        // Uses <=, so content exactly at the bottom, or shorter than the view, counts; short
        // content allows pulling both ways.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }
}
