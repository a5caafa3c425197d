// Stand-in for FlexboxLayout's FlexWrap: whether a FlexboxLayoutManager starts new rows.
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
