// Stand-in for FlexboxLayout's FlexDirection: the main axis of a FlexboxLayoutManager.
package com.google.android.flexbox;

public final class FlexDirection {
    /** Items run left to right. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
