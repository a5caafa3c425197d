/*
 * Plain Activity: onCreate only calls the base class, setting no content and reading no intent.
 */
package com.alvonor.yctlw.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
