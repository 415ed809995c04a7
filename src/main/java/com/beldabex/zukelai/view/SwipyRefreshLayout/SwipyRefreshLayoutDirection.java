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

    SwipyRefreshLayoutDirection(int value) {
        mValue = value;
    }


    /**
     * Maps a stored int back to a direction. Any unknown value falls back to BOTH, so 5 gives
     * BOTH.
     */
    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
            if (direction.mValue == value) {
                return direction;
            }
        }
        return BOTH;
    }

    private int mValue;
}
