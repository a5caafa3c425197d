/*
 * Plays the video explanations for one question, fetched from the same explain request and parsed
 * the same way as QuestionInSentenceTextFragment, once the fragment is both laid out and visible.
 * getVideoData stores the response's video list in text, starts the entry at playPosition and
 * fills the ListView through QuestionInSentenceVideoAdapter. Item clicks and the list label change
 * playModel and playPosition, and initPlayBg swaps which of the VideoView and ListView is shown.
 * setUserVisibleHint drives loading and pauses playback when the page is hidden, and each
 * callback, or each later call once loaded, broadcasts qId, pId and type.
 */
package com.alvonor.yctlw.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.QuestionInSentenceVideoAdapter;
import com.alvonor.yctlw.gson.ExplainGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

/**
 * Use the {@link QuestionInSentenceVideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 视频解析
 */
public class QuestionInSentenceVideoFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PID = "pId";
    private static final String ARG_QID = "qId";
    private static final String ARG_TYPE = "type";
    private static final String ARG_UID = "uId";
    private static final String ARG_MID = "mId";
    private static final String ARG_MNO = "mNo";
    /**
     * playModel values: ONE_COLUMN shows only the video player, MORE_THAN_ONE_COLUMN shows only
     * the list; initPlayBg maps them to visibility.
     */
    private static final int ONE_COLUMN = 0;
    private static final int MORE_THAN_ONE_COLUMN = 1;

    private String pId;
    private String qId;
    private int type;
    private String uId;
    private String mId;
    private String mNo;

    private View view;
    private VideoView videoView;
    /**
     * Video URLs from the last successful response, indexed by playPosition and by list row
     * position; null until such a response arrives.
     */
    private List<String> text;

    /**
     * 是否被显示
     */
    public boolean isVisible = false;

    /**
     * 标志位，标志已经初始化完成
     */
    public boolean isInit = false;

    /**
     * 是否已被加载过一次
     */
    public boolean isLoadOver = false;

    private MediaController mediaController;

    private int playModel = ONE_COLUMN;
    private TextView videoListTv;
    private ListView videoListView;
    private QuestionInSentenceVideoAdapter adapter;
    /**
     * Index into text of the video in the player; it starts at 0, so the first URL plays after
     * loading, and the adapter receives it to highlight the matching row.
     */
    private int playPosition;

    public QuestionInSentenceVideoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment QuestionInSentenceVideoFragment.
     */
    public static QuestionInSentenceVideoFragment newInstance(String pId, String qId, int type, String uId, String mId, String mNo) {
        QuestionInSentenceVideoFragment fragment = new QuestionInSentenceVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PID, pId);
        args.putString(ARG_QID, qId);
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_UID, uId);
        args.putString(ARG_MID, mId);
        args.putString(ARG_MNO, mNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pId = getArguments().getString(ARG_PID);
            qId = getArguments().getString(ARG_QID);
            type = getArguments().getInt(ARG_TYPE);
            uId = getArguments().getString(ARG_UID);
            mId = getArguments().getString(ARG_MID);
            mNo = getArguments().getString(ARG_MNO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached, so a repeated onCreateView returns it without rebuilding the player,
        // controller or listeners.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_question_in_sentence_video, container, false);
            initView(view);
            // isInit must be set before getVideoData, which skips loading while it is false.
            isInit = true;
            getVideoData();
            mediaController = new MediaController(getContext());
            videoView.setMediaController(mediaController);
            // A finished video rewinds to its start instead of staying on the last frame; it does
            // not replay by itself.
            videoView.setOnCompletionListener(mp -> videoView.seekTo(0));

            //设置播放列表样式
            initPlayBg();
        }
        return view;
    }


    private void initView(View view) {
        videoView = view.findViewById(R.id.question_in_sentence_video_fragment_video);
        videoListTv = view.findViewById(R.id.question_in_sentence_video_fragment_video_list);
        videoListView = view.findViewById(R.id.question_in_sentence_video_fragment_video_list_view);
        // The list has no adapter until data arrives, so rows, and the reads of text and adapter
        // below, only exist after a successful load.
        videoListView.setOnItemClickListener((parent, view1, position, id) -> {
            //点击条目，播放要应当变回播放视频状态
            playModel = ONE_COLUMN;
            // Picking a row switches back to player-only mode before playback.
            initPlayBg();
            // The row already loaded just resumes; any other row loads its URL, then playPosition
            // and the adapter's highlight move to it.
            if (position != playPosition) {
                startVideo(text.get(position));
                playPosition = position;
                adapter.setPlayPosition(playPosition);
            } else {
                videoView.start();
            }

        });

        // Toggles between the two modes, e.g. a tap in ONE_COLUMN shows the list and hides the
        // player, and the next tap reverses that.
        videoListTv.setOnClickListener(v -> {
            if (playModel == ONE_COLUMN) {
                //点击变成列表播放模式
                playModel = MORE_THAN_ONE_COLUMN;
            } else {
                //点击变成单独播放模式
                playModel = ONE_COLUMN;
            }
            //初始化布局状态
            initPlayBg();
        });
    }


    /**
     * 初始化播放布局状态
     */
    private void initPlayBg() {
        // Exactly one of the two views is visible at a time; GONE also frees the hidden view's
        // layout space.
        if (playModel == ONE_COLUMN) {
            videoListView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
        } else {
            videoListView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取视频数据
     */
    private void getVideoData() {
        //如果已被加载，则跳过加载过程。如果还没开始初始化或者没被显示，则跳过加载过程。
        if (!isLoadOver && isInit && isVisible) {
            // The sid parameter is the string concatenation of mId and mNo, as in the text
            // fragment.
            YcGetBuild.get()
                    .url("https://api.learning.example/api_product/explain")
                    .addParams("sid", mId + mNo)
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A late callback on a detached fragment has no context, and
                            // sendDataOver would throw, so it stops here.
                            if (getContext() == null) {
                                return;
                            }
                            // Errors broadcast but leave isLoadOver false, so the next visibility
                            // change retries.
                            sendDataOver();
                            L.t(getContext(), getString(R.string.intent_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (getContext() == null) {
                                return;
                            }
                            sendDataOver();
                            // Set for any response code, so no second request is made afterwards.
                            isLoadOver = true;

                            Gson gson = new Gson();
                            Type jsonType = new TypeToken<RequestResult<ExplainGson>>(){}.getType();
                            RequestResult<ExplainGson> data = gson.fromJson(response, jsonType);
                            if ("0".equals(data.ret)) {
                                ExplainGson explainGson = data.data;
                                // A null or empty list only produces a message, leaving the player
                                // without a source and the list without an adapter.
                                text = explainGson.explain.getVideo_list();
                                if (text == null || text.size() <= 0) {
                                    L.t(getContext(), "没有视频解析");
                                } else {
                                    /*
                                     * 将服务器返回的视频源地址放入videoView中开始播放
                                     */
                                    startVideo(text.get(playPosition));

                                    //给视频列表设置数据，并更新视频列表高亮与视频播放同步
                                    adapter = new QuestionInSentenceVideoAdapter(text, getContext(), playPosition);
                                    // The adapter is created only when there is at least one URL,
                                    // so it is non-null whenever the list has rows to click.
                                    videoListView.setAdapter(adapter);
                                }
                            } else if ("2000".equals(data.ret)) {
                                //重新登录
                                repeatLogin();
                            } else {
                                L.t(getContext(), data.msg);
                            }
                        }
                    })
                    .Build();
        } else if (isLoadOver) {
            //发送广播，告知这个布局已被加载结束。
            sendDataOver();
        }
    }


    /**
     * 播放视频
     *
     * @param textPosition 视频链接
     */
    private void startVideo(String textPosition) {
        // A playing video is paused before its URI is replaced; setVideoURI and start then load
        // and play the new source.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        // The argument is a URL string despite its name, parsed as-is into a Uri.
        Uri uri = Uri.parse(textPosition);
        videoView.setVideoURI(uri);
        videoView.start();
    }

    /**
     * 发送广播
     */
    private void sendDataOver() {
        // This throws without a context, so the network callbacks return first once the fragment
        // is no longer attached.
        SendBroadcastUtil.sendDataOverBroadcast(Objects.requireNonNull(getContext()), qId, pId, type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        // Runs for hiding too; once loaded, this still rebroadcasts even when the page becomes
        // invisible.
        getVideoData();
        if (!isVisibleToUser) {
            // Both objects are null until onCreateView has run, so a hint before the view exists
            // skips pausing.
            if (mediaController != null && videoView != null) {
                mediaController.hide();
                // pause is only called when VideoView reports that the current stream can be
                // paused.
                if (videoView.canPause()) {
                    videoView.pause();
                }
            }
        }
    }

}
