/*
 * Generated ButterKnife binder for ClassActivity. The constructor finds the title, list,
 * swipe-refresh view and more-book button by id, assigns them to the activity's fields and wires
 * the button to onViewClicked. unbind reverses this by nulling the fields and detaching the click
 * listener through the reference it kept.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.SwipeRefreshView;

public class ClassActivity_ViewBinding implements Unbinder {
  private ClassActivity target;

  /**
   * Kept only so that unbind can remove the click listener from the same view.
   */
  private View moreBookBtClickView;

  public ClassActivity_ViewBinding(ClassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ClassActivity_ViewBinding(final ClassActivity target, View source) {
    this.target = target;

    target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
    target.classListView = Utils.findRequiredViewAsType(source, R.id.class_list_view, "field 'classListView'", ListView.class);
    target.classSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.class_swipe_refresh, "field 'classSwipeRefresh'", SwipeRefreshView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.more_book_bt, "field 'moreBookBt' and method 'onViewClicked'");
    target.moreBookBt = Utils.castView(view, R.id.more_book_bt, "field 'moreBookBt'", Button.class);
    moreBookBtClickView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before it re-enables itself on
    // the main thread, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ClassActivity target = this.target;
    // A repeated unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseTitle = null;
    target.classListView = null;
    target.classSwipeRefresh = null;
    target.moreBookBt = null;

    moreBookBtClickView.setOnClickListener(null);
    moreBookBtClickView = null;
  }
}
