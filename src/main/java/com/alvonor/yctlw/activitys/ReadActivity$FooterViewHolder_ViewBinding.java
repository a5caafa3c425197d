/*
 * Connects the reading screen's footer holder to its layout. The constructor looks up each of the
 * four required views by id in the given root view and stores them in the holder's fields.
 * unbind() clears those fields again and drops the holder.
 */
package com.alvonor.yctlw.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ReadActivity$FooterViewHolder_ViewBinding implements Unbinder {
  private ReadActivity.FooterViewHolder target;

  public ReadActivity$FooterViewHolder_ViewBinding(ReadActivity.FooterViewHolder target,
      View source) {
    this.target = target;

    target.unitRecyclerView = Utils.findRequiredViewAsType(source, R.id.unit_recycler_view, "field 'unitRecyclerView'", RecyclerView.class);
    target.recommendRecyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_recycler_view, "field 'recommendRecyclerView'", RecyclerView.class);
    target.prevView = Utils.findRequiredView(source, R.id.prev_unit_view, "field 'prevView'");
    target.nextView = Utils.findRequiredView(source, R.id.next_unit_view, "field 'nextView'");
  }

  @Override
  public void unbind() {
    ReadActivity.FooterViewHolder target = this.target;
    // The first unbind() nulls target, so any later call fails here rather than silently clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unitRecyclerView = null;
    target.recommendRecyclerView = null;
    target.prevView = null;
    target.nextView = null;
  }
}
