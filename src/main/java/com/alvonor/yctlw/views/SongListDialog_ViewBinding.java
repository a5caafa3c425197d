/*
 * Connects a SongListDialog's annotated fields and its close click to views in a layout. The
 * constructor looks up the four required views and wires the close view to onViewClicked; unbind
 * reverses this and can run only once.
 */
package com.alvonor.yctlw.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.alvonor.yctlw.R;

public class SongListDialog_ViewBinding implements Unbinder {
  private SongListDialog target;

  private View songCloseView;

  public SongListDialog_ViewBinding(SongListDialog target) {
    // Searches the dialog's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SongListDialog_ViewBinding(final SongListDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup checks the view's presence and type, and fails with the field name in the
    // message if either does not match.
    target.songRecyclerView = Utils.findRequiredViewAsType(source, R.id.song_recycler_view, "field 'songRecyclerView'", RecyclerView.class);
    target.songRefreshView = Utils.findRequiredViewAsType(source, R.id.song_refresh_view, "field 'songRefreshView'", SmartRefreshLayout.class);
    target.titleRecyclerView = Utils.findRequiredViewAsType(source, R.id.song_title_recycler_view, "field 'titleRecyclerView'", RecyclerView.class);
    target.searchEt = Utils.findRequiredViewAsType(source, R.id.song_list_search_et, "field 'searchEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.song_close_tv, "method 'onViewClicked'");
    songCloseView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession before passing
    // the view on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SongListDialog target = this.target;
    // A second unbind fails here, because the first one nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.songRecyclerView = null;
    target.songRefreshView = null;
    target.titleRecyclerView = null;
    target.searchEt = null;

    songCloseView.setOnClickListener(null);
    songCloseView = null;
  }
}
