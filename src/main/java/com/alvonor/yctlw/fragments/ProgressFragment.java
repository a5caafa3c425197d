/*
 * Shows the playback progress of MusicPlayService's current track in a CustomProgressView and lets
 * the user seek with it. The view starts from the last saved progress, then follows MUSIC_CURRENT
 * broadcasts. Those broadcasts arrive through a receiver registered in onViewCreated and
 * unregistered in onDestroyView, so the two calls must stay paired. Seeking turns the view's
 * percentage back into a time and hands it to MusicUtil.refreshProgress.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.views.CustomProgressView;
import com.alvonor.yctlw.views.listener.ProgressListener;

public class ProgressFragment extends Fragment {

    private CustomProgressView progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);

        registerMyReceiver();
    }

    private void initView(View view) {
        progressView = (CustomProgressView) view.findViewById(R.id.progress_view);
        // With no current track, the view keeps its default progress.
        if (MusicPlayService.getCurrentMusic(getActivity()) != null) {
            updateProgress(MusicUtil.getLastPlayProgress(getActivity()), MusicPlayService.getCurrentMusic(getActivity()).getDuration());
        }
        progressView.setProgressListener(new ProgressListener() {
            @Override
            public void updateProgress(float process) {
                // A drag reports a percentage; with a duration of 200000 and a process of 25, the
                // time is 200000 * 25 / 100 = 50000. Nothing happens when no track is current.
                MusicBean music = MusicPlayService.getCurrentMusic(getActivity());
                if (music != null) {
                    int time = (int) (music.getDuration() * process / 100);
                    MusicUtil.refreshProgress(getActivity(), music, time);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unregisterMyReceiver();
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.action.MUSIC_CURRENT");
        filter.addAction("com.yctlw.ycwy.action.MUSIC_DURATION");
        filter.addAction("com.yctlw.ycwy.action.UPDATE_ACTION");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * Created along with the fragment, so the same instance is passed to both register and
     * unregister.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.action.UPDATE_ACTION")) {

            } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_CURRENT")) {
                // The duration comes from the current track, not the intent; only currentTime is
                // read from the broadcast, defaulting to 0.
                MusicBean music = MusicPlayService.getCurrentMusic(getActivity());
                if (music != null) {
                    int currentTime = intent.getIntExtra("currentTime", 0);
                    int duration = music.getDuration();
                    updateProgress(currentTime, duration);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_DURATION")) {

            }
        }
    };

    /**
     * Converts a time to a whole percentage: 30000 of 120000 gives 25. A duration of 0 makes the
     * float division NaN or infinite before the cast. Does nothing before initView has set
     * progressView.
     */
    protected void updateProgress(int currrentTime, int duration) {
        if (progressView != null) {
            progressView.setProgress((int) (currrentTime * 1f / duration * 100));
            progressView.setDurationTime(duration);
        }
    }
}
