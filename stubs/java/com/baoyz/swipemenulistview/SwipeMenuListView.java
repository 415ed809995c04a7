/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (the baoyz SwipeMenuListView library, which no
 * registry reachable here serves). A small working replacement, not the maker's code: a ListView whose rows each
 * carry a menu built by the SwipeMenuCreator; a swipe to the left on a row shows its menu at the row's right end,
 * a swipe to the right or a touch on another row hides it, and a tap on a menu item calls
 * OnMenuItemClickListener.onMenuItemClick(position, menu, index) (the menu closes unless it returns true).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {
    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
            // 按到别的行时收起已打开的菜单
            if (mOpenRow != null && rowAt(mDownPosition) != mOpenRow) {
                mOpenRow.close();
                mOpenRow = null;
            }
        } else if (startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The row here does not follow the finger during the swipe; it only jumps on
                // release. The library's menu moves with the finger as the swipe goes.
                if (mSwiping) {
                    mSwiping = false;
                    MenuRow row = rowAt(mDownPosition);
                    if (row != null) {
                        // Any leftward release opens the menu here, and any other release closes
                        // it. The library opens only after a fling, or a drag of more than half
                        // the menu width, in the swipe direction.
                        if (ev.getX() < mDownX) {
                            if (mOpenRow != null && mOpenRow != row) {
                                mOpenRow.close();
                            }
                            row.open();
                            mOpenRow = row;
                        } else {
                            row.close();
                            if (mOpenRow == row) {
                                mOpenRow = null;
                            }
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mSwiping = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 横向滑动超过 touchSlop 且该行有菜单时开始滑动，ListView 自己的点击和滚动被取消 */
    private boolean startSwipe(MotionEvent ev) {
        if (mSwiping) {
            return true;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && rowAt(mDownPosition) != null) {
            mSwiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return false;
    }

    private MenuRow rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof MenuRow && ((MenuRow) child).hasMenu()) {
            return (MenuRow) child;
        }
        return null;
    }

    private void onItemClick(MenuRow row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            row.close();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** 一行：内容占满宽度，菜单排在内容右边（看不见），打开时整行左移菜单的宽度 */
    private class MenuRow extends FrameLayout {
        private final SwipeMenu mMenu;
        private final LinearLayout mMenuView;
        private View mContentView;
        private int mPosition;

        MenuRow(Context context, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                mMenuView.addView(createItemView(item, i),
                        new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        private TextView createItemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setBackground(item.getBackground());
            view.setGravity(Gravity.CENTER);
            view.setText(item.getTitle());
            view.setTextColor(item.getTitleColor());
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(MenuRow.this, index);
                }
            });
            return view;
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            if (contentView == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            addView(contentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        boolean hasMenu() {
            return mMenuView.getChildCount() > 0;
        }

        void open() {
            // scrollTo jumps straight to the end position; the library slides the row open and
            // closed with an animation.
            scrollTo(mMenuView.getWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            if (mContentView != null) {
                mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
            }
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), bottom - top);
        }
    }

    /** 把每一行包进 MenuRow，其余都交给原来的 adapter */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.close();
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
            }
            row.setContentView(mAdapter.getView(position, row.getContentView(), parent));
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
