/*
 * Shows a scrolling list of lyric lines and moves the highlight to the current line. newInstance
 * packs a line index and a lyric JSON string into the arguments. onCreateView converts the string
 * to an LrcBean and, only when that succeeds, binds the view, registers the receiver and attaches
 * the adapter with the centring layout manager. setLrcPosition then drives both the adapter
 * highlight and the scroll, and onDestroyView undoes the binding and the registration under the
 * same lyrics-present condition.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.VideoLrcAdapter;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.views.CenterLinearLayoutManager;

/**
 * 视频歌词
 */
public class VideoLrcFragment extends Fragment {
    private int position;///定位行
    private LrcBean lrcBean;
    Unbinder unbinder;
    @BindView(R.id.video_lrc_fragment_recycler)
    RecyclerView videoLrcRecycler;
    /**
     * Current highlighted line; it starts at 0 and is handed to the adapter as its initial
     * position.
     */
    private int lrcPosition;
    private VideoLrcAdapter adapter;
    private CenterLinearLayoutManager linearLayoutManager;

    /**
     * Arguments, unlike plain fields, are restored when the system recreates the fragment, so the
     * lyrics are read again on every onCreateView.
     */
    public static VideoLrcFragment newInstance(int position, String lrcBean) {
        VideoLrcFragment fragment = new VideoLrcFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("lrcBean", lrcBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            position = getArguments().getInt("position", 0);
            lrcBean = GsonUtils.stringToBean(getArguments().getString("lrcBean"), LrcBean.class);
        }
        View view = inflater.inflate(R.layout.fragment_video_lrc, container, false);
        // Without lyrics nothing is bound or registered, so the recycler, adapter and layout
        // manager fields stay null.
        if (lrcBean == null) {
            //歌词为空
            return view;
        }
        unbinder = ButterKnife.bind(this, view);
        registerReceiver();
        linearLayoutManager = new CenterLinearLayoutManager(getContext());
        videoLrcRecycler.setLayoutManager(linearLayoutManager);
        adapter = new VideoLrcAdapter(R.layout.video_lrc_adapter, lrcBean.items, lrcPosition);
        videoLrcRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Mirrors the check in onCreateView, because the receiver is registered only when lyrics
        // were present, and unregistering a receiver that was never registered throws.
        if (lrcBean != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        getContext().registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public void setLrcPosition(int lrcPosition) {
        if (lrcPosition != this.lrcPosition) {
            this.lrcPosition = lrcPosition;
            adapter.setPosition(this.lrcPosition);
            linearLayoutManager.smoothScrollToPosition(videoLrcRecycler, new RecyclerView.State(), this.lrcPosition);
        }
    }
}
