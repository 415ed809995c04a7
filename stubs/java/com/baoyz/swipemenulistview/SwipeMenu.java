/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenu (the baoyz SwipeMenuListView library, which no registry
 * reachable here serves): the menu items of one row. A small replacement, not the maker's code.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    /**
     * Unlike the library's SwipeMenu, whose constructor takes a Context, this stub takes none.
     */
    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
