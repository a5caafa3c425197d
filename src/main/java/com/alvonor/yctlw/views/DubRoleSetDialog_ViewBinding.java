/*
 * Looks up a DubRoleSetDialog's TextView and RecyclerView fields by id in a view tree, and sets
 * them back to null on unbind.
 */
package com.alvonor.yctlw.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class DubRoleSetDialog_ViewBinding implements Unbinder {
  private DubRoleSetDialog target;

  public DubRoleSetDialog_ViewBinding(DubRoleSetDialog target) {
    // Searches from the dialog window's decor view, so the dialog must already have a window.
    this(target, target.getWindow().getDecorView());
  }

  public DubRoleSetDialog_ViewBinding(DubRoleSetDialog target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted string names the field
    // in that error.
    target.sureTv = Utils.findRequiredViewAsType(source, R.id.dub_role_set_sure, "field 'dubRoleSetSure'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.dub_role_recycler_view, "field 'dubRoleRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DubRoleSetDialog target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sureTv = null;
    target.recyclerView = null;
  }
}
