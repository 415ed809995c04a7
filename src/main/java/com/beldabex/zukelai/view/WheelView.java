/*
 * Wheel picker that builds adapter item views into an unattached vertical LinearLayout and paints
 * it on its own canvas, with the current item centred between two lines. Touch drags and Scroller
 * steps (fling and snap-back) all go through doScroll. doScroll adds to scrollingOffset and moves
 * currentItem by one each time the offset passes half an item, capping the offset at either end.
 * computeScroll advances the Scroller, and when it stops, justify animates the remaining offset
 * back to zero. Listeners are notified only from changeCurrentItem, and only when the index
 * actually differs.
 */
package com.beldabex.zukelai.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.beldabex.zukelai.utils.UIUtils;
import com.beldabex.zukelai.view.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮视图：竖直排列适配器提供的条目，当前条目显示在中间，上下拖动或快速滑动选择条目，
 * 停止后自动对齐到最近的条目。当前条目每次改变（代码设置或滑动）都会回调OnWheelChangedListener；
 * 换适配器或数据变化时只把当前条目收回到条目范围内，不回调
 */
public class WheelView extends View {

    // 默认显示的条目数
    private static final int DEF_VISIBLE_ITEMS = 5;
    // 对齐动画时长
    private static final int JUSTIFY_DURATION = 300;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Cached height of one row. A value of 0 means unknown; it is reset on adapter or data change
     * so that getItemHeight reads it again from the next measured child.
     */
    private int itemHeight = 0;
    private WheelViewAdapter viewAdapter;
    // 当前条目相对中间位置的偏移，正数表示向下
    private int scrollingOffset;

    // 绘制用的条目容器
    private final LinearLayout itemsLayout;
    /**
     * Runs both flings and snap-backs. Both start at Y 0, and computeScroll applies each step as a
     * difference from lastScrollY.
     */
    private final Scroller scroller;
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    /**
     * Y of the previous touch event; each move scrolls by the distance moved since then.
     */
    private float lastTouchY;
    /**
     * Release speed in pixels per second above which a fling starts instead of a snap-back.
     */
    private final int minFlingVelocity;
    private final Paint centerPaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    /**
     * Clears the cached height and pulls currentItem back into range without notifying listeners.
     * With zero items, max(0, min(current, -1)) gives 0.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            itemHeight = 0;
            currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        centerPaint.setColor(Color.parseColor("#DDDDDD"));
        centerPaint.setStrokeWidth(UIUtils.dip2px(2));
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Unregisters from the old adapter first, so later changes in its data no longer relayout
        // this view.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Stops any running animation and drops the offset and the old item views, so the new
        // adapter is not handed views from the old data as convertView.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        itemsLayout.removeAllViews();
        itemHeight = 0;
        currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    /**
     * The count sets both the rows covered by the measured height and the rows built on each side
     * (count / 2 + 1).
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中条目，下标超出范围时忽略
     */
    public void setCurrentItem(int index) {
        // A missing adapter or an out-of-range index is silently ignored, and no listener is
        // called.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // Cancels scrolling so the selected item ends up exactly centred.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Setting the same index only redraws; listeners hear only real changes.
        if (old != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    // 当前条目上下各显示的条目数（多取一个用于滚动时露出）
    private int getHalf() {
        // For example, 5 visible items give 3 rows per side, so buildItems makes 7 views. The
        // extra row at each edge fills the space revealed while dragging.
        return visibleItems / 2 + 1;
    }

    /**
     * 用适配器的条目重建itemsLayout，复用已有的条目视图
     */
    private void buildItems() {
        // Existing children are handed back to the adapter in order as convertView, so it can
        // rebind them instead of creating new views.
        List<View> recycled = new LinkedList<View>();
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycled.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        // Always builds 2 * half + 1 rows, so the current item is always child number half. For
        // currentItem 0 and half 3 the loop runs from -3 to 3, and indexes outside the data get
        // empty views.
        for (int i = currentItem - getHalf(); i <= currentItem + getHalf(); i++) {
            View convertView = recycled.isEmpty() ? null : recycled.remove(0);
            View view = null;
            if (i >= 0 && i < count) {
                view = viewAdapter.getItem(i, convertView, itemsLayout);
            }
            // A null returned by getItem is replaced with an empty item view.
            if (view == null) {
                view = viewAdapter.getEmptyItem(convertView, itemsLayout);
            }
            // A view can have only one parent, so an adapter view still attached elsewhere is
            // detached first; otherwise addView would throw.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void measureItems(int width) {
        buildItems();
        // Uses an exact width when one is known. Otherwise the items measure at their natural
        // width, which onMeasure then uses for the wheel's width.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // itemsLayout has no window parent, so it is laid out by hand here; without this its
        // children would have no positions when drawn.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
    }

    private int getItemHeight() {
        // One height is used for every row. It is taken from the first built child, which can be
        // an empty item near the start of the data.
        if (itemHeight == 0 && itemsLayout.getChildCount() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
        if (itemHeight == 0) {
            // Before any child is measured, the method falls back to an even share of the view
            // height and never returns 0.
            return Math.max(1, getHeight() / visibleItems);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        if (viewAdapter != null) {
            // Items are measured first so that both width and height can be derived from them.
            // When the width is not exact, 0 is passed so the items take their natural width.
            measureItems(widthMode == MeasureSpec.EXACTLY ? widthSize - getPaddingLeft() - getPaddingRight() : 0);
            if (widthMode != MeasureSpec.EXACTLY) {
                width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, widthSize);
                }
            }
        }
        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            // When the height is not exact, it fits visibleItems rows. For example, 5 rows of 40px
            // with 10px padding at top and bottom give 220.
            height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int centerY = getHeight() / 2;
        if (getItemsCount() > 0) {
            // Items are rebuilt on every draw because currentItem may have changed during a
            // scroll.
            measureItems(width);
            int itemHeight = getItemHeight();
            // 当前条目的中心对齐到视图中间，再加上滚动偏移
            int top = centerY - getHalf() * itemHeight - itemHeight / 2 + scrollingOffset;
            canvas.save();
            // Clips to the padding box so the extra edge rows do not draw over the padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), top);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        // 中间选中区域的上下两条线
        int half = getItemHeight() / 2;
        // The selection lines are drawn after restore, so the clip does not apply to them, and
        // they appear even when there are no items.
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, centerPaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel returns false so the touch goes to its parents.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Once a drag starts here, a scrolling parent cannot take the gesture over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive delta (finger moving down) moves toward earlier items.
                doScroll((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units are pixels per second, matching minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // The tracker is released at the end of the gesture and obtained again on the next
                // event.
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // 快速滑动
                    lastScrollY = 0;
                    // The fling starts at 0 with almost unbounded limits; the item range is
                    // enforced by doScroll, which stops the scroller at either end.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    // A slow release snaps to the nearest item.
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * 滚动delta像素：偏移超过半个条目时切换到相邻条目，到两端后不再滚动
     */
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int height = getItemHeight();
        // Clamps in case currentItem is past the end of a shrunken range.
        int item = Math.min(currentItem, count - 1);
        scrollingOffset += delta;
        // Example with item height 40: offset 15 plus delta 10 gives 25, which exceeds 20. The
        // item moves up by one and the offset becomes -15, so the content stays in place while the
        // index changes.
        while (scrollingOffset > height / 2 && item > 0) {
            item--;
            scrollingOffset -= height;
        }
        while (scrollingOffset < -height / 2 && item < count - 1) {
            item++;
            scrollingOffset += height;
        }
        // At the first or last item the offset is capped at half an item; for example, offset 35
        // at item 0 is cut to 20.
        int offset = Math.max(-height / 2, Math.min(height / 2, scrollingOffset));
        if (offset != scrollingOffset) {
            // 已到两端，停止快速滑动
            scrollingOffset = offset;
            scroller.forceFinished(true);
        }
        // Called on every step; listeners fire only if the loops above changed the item.
        changeCurrentItem(item);
    }

    // 滚回到当前条目的正中
    private void justify() {
        // Doing nothing when already centred is what ends the computeScroll and justify cycle.
        // Otherwise it animates by -offset over 300 ms, starting from Y 0.
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this during drawing after invalidate. Each step applies only the
        // change since the previous step.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            // When a fling finishes, the wheel snaps to the nearest item. When a snap-back
            // finishes, the offset is already 0 and justify does nothing.
            if (scroller.isFinished()) {
                justify();
            } else {
                invalidate();
            }
        }
    }
}
