/*
 * Connects ReadActivity's layout views to its fields and sends clicks on the class button, the
 * more button and the back area to target.onViewClicked. Each click goes through a
 * DebouncingOnClickListener. The constructor finds and binds the views, and unbind reverses all of
 * it.
 */
package com.alvonor.yctlw.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class ReadActivity_ViewBinding implements Unbinder {
  private ReadActivity target;

  private View readClassBtView;
  private View dragButtonView;
  private View baseBackBgView;

  public ReadActivity_ViewBinding(ReadActivity target) {
    // With no root given, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ReadActivity_ViewBinding(final ReadActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has another type. The quoted text names the field in
    // that error message.
    target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.read_class_bt, "field 'readClassBt' and method 'onViewClicked'");
    target.readClassBt = Utils.castView(view, R.id.read_class_bt, "field 'readClassBt'", Button.class);
    readClassBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.read_more_bt, "field 'dragButton' and method 'onViewClicked'");
    target.dragButton = Utils.castView(view, R.id.read_more_bt, "field 'dragButton'", TextView.class);
    dragButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back area is bound only for clicks and has no field on the target.
    view = Utils.findRequiredView(source, R.id.base_back_bg, "method 'onViewClicked'");
    baseBackBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ReadActivity target = this.target;
    // Bindings may be cleared once. A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseTitle = null;
    target.readClassBt = null;
    target.recyclerView = null;
    target.dragButton = null;

    // Listeners are removed so the views no longer call into, or keep a reference to, the
    // activity.
    readClassBtView.setOnClickListener(null);
    readClassBtView = null;
    dragButtonView.setOnClickListener(null);
    dragButtonView = null;
    baseBackBgView.setOnClickListener(null);
    baseBackBgView = null;
  }
}
