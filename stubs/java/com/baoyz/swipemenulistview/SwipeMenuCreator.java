/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (the baoyz SwipeMenuListView library, which no
 * registry reachable here serves): builds the menu items of one row. A small replacement, not the maker's code.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
