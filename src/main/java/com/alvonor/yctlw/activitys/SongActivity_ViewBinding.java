/*
 * Assigns SongActivity's title, list and refresh-layout fields from views found by id, and nulls
 * them again on unbind. Each lookup throws if the id is missing or the view has the wrong type.
 */
package com.alvonor.yctlw.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;

public class SongActivity_ViewBinding implements Unbinder {
  private SongActivity target;

  public SongActivity_ViewBinding(SongActivity target) {
    // With no root given, the search runs over the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public SongActivity_ViewBinding(SongActivity target, View source) {
    this.target = target;

    target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
    target.songRecyclerView = Utils.findRequiredViewAsType(source, R.id.song_recycler_view, "field 'songRecyclerView'", RecyclerView.class);
    target.songRefreshView = Utils.findRequiredViewAsType(source, R.id.song_refresh_view, "field 'songRefreshView'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SongActivity target = this.target;
    // unbind works only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseTitle = null;
    target.songRecyclerView = null;
    target.songRefreshView = null;
  }
}
