/*
 * Binds BookDetailsActivity's title, expandable list and drag button from a root view and routes
 * the button's clicks to onViewClicked. The one-argument constructor uses the window's decor view
 * as that root. unbind clears the fields and the listener and may be called only once.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.views.DragButton;

public class BookDetailsActivity_ViewBinding implements Unbinder {
  private BookDetailsActivity target;

  /**
   * Kept so unbind can remove the click listener after the activity's field is cleared.
   */
  private View openMoreBookDbView;

  public BookDetailsActivity_ViewBinding(BookDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BookDetailsActivity_ViewBinding(final BookDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.baseTitle = Utils.findRequiredViewAsType(source, R.id.base_title, "field 'baseTitle'", TextView.class);
    target.bookDetailsExpandableListView = Utils.findRequiredViewAsType(source, R.id.book_details_expandable_list_view, "field 'bookDetailsExpandableListView'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.open_more_book_db, "field 'dragButton' and method 'onViewClicked'");
    target.dragButton = Utils.castView(view, R.id.open_more_book_db, "field 'dragButton'", DragButton.class);
    openMoreBookDbView = view;
    // A debouncing listener drops a second click that arrives in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BookDetailsActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseTitle = null;
    target.bookDetailsExpandableListView = null;
    target.dragButton = null;

    openMoreBookDbView.setOnClickListener(null);
    openMoreBookDbView = null;
  }
}
