/*
 * Runs one connect-game board: it feeds point data into ConnectGameView, reacts to single-pair and
 * full-board completion, and shows a result dialog. newInstance stores the points and type in
 * static fields that onCreateView reads through initView and initData, so the last newInstance
 * call decides what any instance shows. A single matched pair shows the host's clear button and
 * may play audio. A cleared board shows the pass dialog, and one second later the host moves to
 * the next level. The host must be a ConnectGameActivity.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ConnectGameActivity;
import com.alvonor.yctlw.entity.ConnectPointEntity;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.views.ConnectGameView;
import com.alvonor.yctlw.views.TranslationGameResultDialog;

import java.util.List;

public class ConnectGameFragment extends BaseFragment {

    private View view;
    private ConnectGameView connect_game_view;
    private ConnectGameActivity activity;
    /**
     * Static, shared by every instance; read only when a view is created.
     */
    private static List<ConnectPointEntity> connectPoints;
    private static int sType;
    private TranslationGameResultDialog translationGameResultDialog;
    private boolean dataError = false;
    private SyntheticAudio syntheticAudio;
    private boolean isTimeout = false;

    public static ConnectGameFragment newInstance(List<ConnectPointEntity> list, int type) {
        ConnectGameFragment fragment = new ConnectGameFragment();
        connectPoints = list;
        sType = type;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (ConnectGameActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_connect_game, null);
        // Must exist before initView, because the onSingPass callback plays audio through it.
        syntheticAudio = new SyntheticAudio(getActivity());
        // initView runs first so the point count is set before initData passes the points to the
        // board.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        connect_game_view = view.findViewById(R.id.connect_game_view);
        // Types above 60 switch the board to 6 points; other types keep the view's own default.
        if (sType > 60) {
            Log.i("ConnectGameView", "count: ");
            connect_game_view.setPointCount(6);
        }

        connect_game_view.setOnPassListener(new ConnectGameView.OnPassListener() {
            @Override
            public void onPass() {
                if (activity != null) {
                    showResult(1);
                }
            }

            @Override
            public void onSingPass(String audioUrl) {
                // The clear button is shown on every single-pair match, whether or not audio
                // follows.
                if (activity != null) activity.showClearButton(true);
                // A null or empty URL skips playback.
                if (TextUtils.isEmpty(audioUrl)) return;
                syntheticAudio.startSpeaking(audioUrl, new SyntheticAudioListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onCompleted(MediaPlayer mediaPlayer) {

                    }
                });

            }
        });
    }

    /**
     * Forwards to the board. It needs onCreateView to have run, since connect_game_view is
     * assigned there.
     */
    public void stepBack() {
        connect_game_view.stepBack();
    }

    private void initData() {
        if (connectPoints != null) {
            // The loop does not stop at the first bad entry, so each entry with a null value
            // raises its own toast; three such entries give three toasts.
            for (int i = 0; i < connectPoints.size(); i++) {
                if (connectPoints.get(i).value == null) {
                    dataError = true;
                    L.t(getActivity(), "数据异常，请选择其他关卡");
                }
            }

            // Any null value leaves the board without data. A null list does nothing at all.
            if (!dataError)
                connect_game_view.setPointData(connectPoints);

        }
    }

    /**
     * resultCode 1 is a pass and 2 is a timeout; any other code only shows the dialog. The call
     * does nothing while detached.
     */
    public void showResult(int resultCode) {
        if (null == getActivity()) return;

        //2：超时
        if (resultCode == 2) {
            // A timeout stops further touches on the board and shows the clear button.
            isTimeout = true;
            connect_game_view.setTouchable(false);
            if (null != activity)
                activity.showClearButton(true);
        }

        // A new dialog is built on each call and replaces the field, so the delayed task below
        // dismisses the newest one.
        translationGameResultDialog = new TranslationGameResultDialog(getActivity(), resultCode);
        //1：通过，一秒后进入下一关
        if (resultCode == 1) {
            // new Handler() binds to the calling thread's looper, so this must run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (translationGameResultDialog != null) {
                        translationGameResultDialog.dismiss();
                        if (null != activity)
                            activity.nextLevel(true);
                    }
                }
            }, 1000);
        }
        // The dialog appears at once for every code; only a pass dismisses it automatically, after
        // 1000 ms.
        translationGameResultDialog.show();

    }
}
