/*
 * A BaseActivity that only inflates the activity_live_play layout in onCreate and does nothing
 * more.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;

import com.alvonor.yctlw.R;

public class LivePlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);
    }
}
