/*
 * A bare Activity that receives LiveClassifyAdapter item clicks but sets no layout and ignores
 * each clicked id.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.alvonor.yctlw.adapter.LiveClassifyAdapter;

public class LiveActivity extends Activity implements LiveClassifyAdapter.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onItemClickListener(int id) {
    }
}
