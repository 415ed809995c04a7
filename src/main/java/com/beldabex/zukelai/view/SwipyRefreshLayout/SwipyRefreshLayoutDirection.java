package com.beldabex.zukelai.view.SwipyRefreshLayout;

public enum SwipyRefreshLayoutDirection {
    /**
     * How pull is initialized from top
     */
    TOP (0x0),
    /**
     * How pull is initialized from bottom
     */
    BOTTOM (0x1),
    /**
     * How pull is initialized from anywhere
     */
    BOTH (0x2);

    SwipyRefreshLayoutDirection(int i) {
        mValue = i;
    }


    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection segmentControllerLocation : SwipyRefreshLayoutDirection.values()) {
            if (segmentControllerLocation.mValue == value) {
                return segmentControllerLocation;
            }
        }
        return BOTH;
    }

    private int mValue;
}
