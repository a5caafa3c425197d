/*
 * Item-click callback passing the clicked View and its position.
 */
package com.alvonor.yctlw.interances;

import android.view.View;

public interface OnRecylerViewItemClickListener {
    void onItemClick(View view, int position);
}
