package com.alvonor.yctlw.adapter;

import android.app.Activity;

import java.util.Arrays;

/**
 * The strip of numbers or symbols above the popup keyboard; a tapped item is typed into the
 * field. Its rows are WordSignatureAdapter's; initData switches between the number and the symbol
 * strip.
 */
public class HorizontalListViewAdapter extends WordSignatureAdapter {

    public HorizontalListViewAdapter(String[] items, Activity activity) {
        super(activity, Arrays.asList(items));
    }

    public void initData(String[] items) {
        setHwrResultItems(Arrays.asList(items));
    }
}
