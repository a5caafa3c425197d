/*
 * Connects OkSongActivity to its layout using the ButterKnife Unbinder contract. The constructor
 * looks up each required view under a root view, checks its type and stores it in the activity's
 * fields. Six of those views also get debouncing click listeners that forward to
 * target.onViewClicked. unbind later nulls the activity's fields and removes those listeners, and
 * it may run only once.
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
import com.alvonor.yctlw.views.PlayerVideoView;

public class OkSongActivity_ViewBinding implements Unbinder {
  private OkSongActivity target;

  /**
   * The six clickable views are kept here only so that unbind can detach their listeners.
   */
  private View listenSongClickView;
  private View kSongClickView;
  private View orderSongClickView;
  private View oneSongClickView;
  private View cutSongClickView;
  private View catalogueSongClickView;

  public OkSongActivity_ViewBinding(OkSongActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public OkSongActivity_ViewBinding(final OkSongActivity target, View source) {
    this.target = target;

    View view;
    target.playSongView = Utils.findRequiredViewAsType(source, R.id.play_song_view, "field 'playSongView'", PlayerVideoView.class);
    // findRequiredView throws if the id is missing under `source`, so every bound id must exist in
    // the layout.
    view = Utils.findRequiredView(source, R.id.listen_song_tv, "field 'originalSongTv' and method 'onViewClicked'");
    target.originalSongTv = Utils.castView(view, R.id.listen_song_tv, "field 'originalSongTv'", TextView.class);
    listenSongClickView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that come in quick succession. All six
    // views share one handler, which tells them apart by the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.k_song_tv, "field 'kSongTv' and method 'onViewClicked'");
    target.kSongTv = Utils.castView(view, R.id.k_song_tv, "field 'kSongTv'", TextView.class);
    kSongClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_song_tv, "field 'orderSongTv' and method 'onViewClicked'");
    target.orderSongTv = Utils.castView(view, R.id.order_song_tv, "field 'orderSongTv'", TextView.class);
    orderSongClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.one_song_tv, "field 'oneSongTv' and method 'onViewClicked'");
    target.oneSongTv = Utils.castView(view, R.id.one_song_tv, "field 'oneSongTv'", TextView.class);
    oneSongClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These two views are stored in fields only and get no click handler here.
    target.lrcRecyclerView = Utils.findRequiredViewAsType(source, R.id.song_lrc_view, "field 'lrcRecyclerView'", RecyclerView.class);
    target.kSongDownBt = Utils.findRequiredViewAsType(source, R.id.k_song_down_bt, "field 'kSongDownBt'", Button.class);
    view = Utils.findRequiredView(source, R.id.cut_song_tv, "field 'cutSongTv' and method 'onViewClicked'");
    target.cutSongTv = Utils.castView(view, R.id.cut_song_tv, "field 'cutSongTv'", TextView.class);
    cutSongClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.catalogue_song_tv, "field 'catalogueSongTv' and method 'onViewClicked'");
    target.catalogueSongTv = Utils.castView(view, R.id.catalogue_song_tv, "field 'catalogueSongTv'", TextView.class);
    catalogueSongClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OkSongActivity target = this.target;
    // A second call throws, because the first call already set `target` to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playSongView = null;
    target.originalSongTv = null;
    target.kSongTv = null;
    target.orderSongTv = null;
    target.oneSongTv = null;
    target.lrcRecyclerView = null;
    target.kSongDownBt = null;
    target.cutSongTv = null;
    target.catalogueSongTv = null;

    // Removing the listeners drops the anonymous listeners' references to the activity, so the
    // views no longer keep it reachable.
    listenSongClickView.setOnClickListener(null);
    listenSongClickView = null;
    kSongClickView.setOnClickListener(null);
    kSongClickView = null;
    orderSongClickView.setOnClickListener(null);
    orderSongClickView = null;
    oneSongClickView.setOnClickListener(null);
    oneSongClickView = null;
    cutSongClickView.setOnClickListener(null);
    cutSongClickView = null;
    catalogueSongClickView.setOnClickListener(null);
    catalogueSongClickView = null;
  }
}
