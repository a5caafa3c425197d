/*
 * Shows the waveform of the current track under a repeat-range bar and keeps both in step with the
 * play service. Wave data is read from a cached wave file, generated from the audio when the cache
 * is not playable, or, in onUpdata, fetched from a server first. Every path ends in
 * readWaveFileComplete, which stores mSoundFile and posts message 0 to the main-thread handler
 * that draws it. The handler also shows and advances the progress dialog (messages 2 and 3) and
 * shows the empty image on failure. A broadcast receiver, registered in onViewCreated and removed
 * in onDestroyView, feeds position, repeat and track changes into the two views.
 */
package com.alvonor.yctlw.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.WaveGson;
import com.alvonor.yctlw.lrc.LrcPlayManager;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.CustomView;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.RepeatControllView;
import com.alvonor.yctlw.views.listener.RepeatAreaChangedListener;
import com.alvonor.yctlw.views.listener.WaveMoveListener;
import com.alvonor.yctlw.wavefile.IPcmWaveFileReader;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;
import com.alvonor.yctlw.wavefile.PcmWaveFileWriter;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * Implements WaveMoveListener so the wave view can report its scroll to the repeat bar, and
 * OnUpdataRepeatView so the activity can force a wave rebuild.
 */
public class SoundShapFragment extends BaseFragment implements WaveMoveListener, MainActivity.OnUpdataRepeatView {

    private final String TAG = "SoundShapFragment";
    /**
     * Set in onViewCreated, so getInstance returns null before any view exists and afterwards the
     * fragment whose view was created last.
     */
    public static SoundShapFragment soundShapFragment;
    private MessageDialog tipRepeatDialog;

    /**
     * Read from preferences under KEY + "1" and KEY + "2"; each is cleared once its tip is shown,
     * so each tip appears at most once per view.
     */
    private boolean tipRepeat;
    private boolean tipRepeatSection;

    /**
     * Broadcast action that changes the wave view's control type; the receiver reads the int extra
     * "controlType", or -1 when it is absent.
     */
    public static String CONTROL_TYPE_CHANGE = "com.yctlw.ycwy.fragments.SoundShapFragment.CONTROL_TYPE_CHANGE";

    public static SoundShapFragment getInstance() {
        return soundShapFragment;
    }

    /**
     * Keeps the wave tip from reappearing when later loads post message 0 in this fragment
     * instance.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        // Built before the view so handler messages 2 and 3 always find a dialog; loading only
        // starts in onViewCreated, which runs after this.
        initProgressDialog();
        View view = inflater.inflate(R.layout.sound_shap_fragment_layout, null);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Published before the views are bound, so a caller of getInstance can see the fragment
        // while initView is still running.
        soundShapFragment = this;
        initView(view);
        registerMyReceiver();
        musicBeans = Utils.getPlayMusicBeans(getContext());

        MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());

        // Only a track with a downloadEntity is loaded on first show; other tracks wait for an
        // UPDATE_ACTION broadcast or onUpdata, which fall back to the track's own file url.
        if (musicBean != null && musicBean.downloadEntity != null) {
            mFilename = musicBean.downloadEntity.getFileurl();
            Log.d("CustomViewSuccess", "fileName=" + mFilename);

            loadFromFile(musicBean.getId());
        }

        // With KEY being "REPEAT" these read "REPEAT1" and "REPEAT2", the same keys the tip
        // dialog's checkbox writes for types 1 and 2.
        tipRepeat = SharedPreferencesUtil.getBoolean(getContext(), KEY + "1");
        tipRepeatSection = SharedPreferencesUtil.getBoolean(getContext(), KEY + "2");

        Log.d(TAG, "musicBean");
        // A missing current track or a null Integer duration throws here; the catch leaves the
        // repeat bar untouched instead of crashing the view.
        try {
            int currentTime = MusicUtil.getLastPlayProgress(getActivity());
            int duration = MusicPlayService.getCurrentMusic(getActivity()).getDuration();
            repeatControllView.setProgress(currentTime, duration, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    protected PcmWaveFileInfo mSoundFile;
    private String mFilename;
    private ProgressDialog mProgressDialog;
    float mDensity;
    private CustomView customView;
    private ImageView empty_bo;

    /**
     * Binds the views, wires both listeners and restores the repeat bar from the service's saved
     * repeat params before any wave is loaded.
     */
    private void initView(View view) {
        soundBg = view.findViewById(R.id.sound_shap_fragment_bg);
        customView = view.findViewById(R.id.custom);
        customView.setWaveMoveListener(SoundShapFragment.this);
        LrcPlayManager.getInstance().setRepeatLine2(customView);
        empty_bo = view.findViewById(R.id.empty_bo);
        repeatControllView = view.findViewById(R.id.repeat_view);
        // A user change of the repeat area starts repeating with the float bounds cut to int
        // (1234.9 becomes 1234), or leaves repeat mode when isRepeat is false.
        repeatControllView.setRepeatListener(new RepeatAreaChangedListener() {
            @Override
            public void onChanged(boolean isRepeat, float repeatStart, float repeatEnd) {
                if (isRepeat) {
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
                    if (musicBean != null) {
                        MusicUtil.startRepeat(getActivity(), musicBean, (int) repeatStart, (int) repeatEnd);
                    }
                    // The section tip is cleared before the dialog opens, so dragging again never
                    // reopens it in this view.
                    if (tipRepeatSection) {
                        tipRepeatSection = false;
                        initTipDialog("拖拽复读区间的边线,可以改变复读长度,点击\"笔形\"按钮可以给声音做标记", 2);
                    }
                } else {
                    MusicUtil.exitRepeat(getActivity());
                }
            }
        });


        LrcPlayManager.getInstance().setRepeatLine2(repeatControllView);

        // As the casts show, slot 0 is the repeat flag and slots 1 and 2 are the start and end;
        // the last false marks the change as not made by the user.
        Object[] objects = MusicPlayService.getRepeatParams(getActivity());

        repeatControllView.setRepeat((boolean) objects[0], (int) objects[1], (int) objects[2], false);

    }

    /**
     * Runs on a new thread and reads mFilename when it runs, not when called. An empty name or a
     * file that does not exist posts no message, so the dialog and empty image stay as they were.
     */
    private void loadFromFile(final String musicBeanId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "fileName2=" + mFilename);
                    if (!TextUtils.isEmpty(mFilename)) {
                        if (new File(mFilename).exists()) {
                            // Reuse needs all three: same path as the last finished load, data
                            // still held, and a cache that can still be read; then only message 0
                            // is sent to redraw.
                            if (mFilename.equals(filePath) && mSoundFile != null && PcmWaveFileHelper.canPlay(mFilename, musicBeanId)) {
                                readWaveFileComplete(mSoundFile);
                            } else {
                                // filePath is cleared while the read or write runs and recorded
                                // only once it loads, so it marks the last file that loaded.
                                filePath = null;
                                // Captured so filePath records the file this load was for, even if
                                // a broadcast changes mFilename before the callback runs.
                                final String loadingPath = mFilename;

                                // A readable cache is read directly; otherwise message 2 opens the
                                // progress dialog and the wave is generated, reporting progress
                                // through message 3.
                                if (PcmWaveFileHelper.canPlay(mFilename, musicBeanId)) {
                                    PcmWaveFileHelper.read(mFilename, musicBeanId, new IPcmWaveFileReader.ReaderCallBack() {
                                        @Override
                                        public void onCompelet(PcmWaveFileInfo pcmWaveFileInfo) {
                                            readWaveFileComplete(pcmWaveFileInfo);
                                            filePath = loadingPath;
                                        }

                                        @Override
                                        public void onFaild() {
                                            handler.sendEmptyMessage(1);
                                        }
                                    });
                                } else {
                                    handler.sendEmptyMessage(2);//生成波形文件
                                    PcmWaveFileHelper.write(mFilename, musicBeanId, new IPcmWaveFileWriter.WriterProgressListener() {
                                        @Override
                                        public void onCompelet(PcmWaveFileInfo pcmWaveFileInfo) {
                                            readWaveFileComplete(pcmWaveFileInfo);
                                            filePath = loadingPath;
                                        }

                                        @Override
                                        public void onFailed() {
                                            handler.sendEmptyMessage(1);
                                        }

                                        @Override
                                        public void reportProgress(double percent) {
                                            updateProgressDialogProgress(percent);
                                        }
                                    });


                                }
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Called from worker threads and network callbacks, so it only stores the data and leaves all
     * view work to the handler; mSoundFile is set before the message so the handler sees it.
     */
    private void readWaveFileComplete(PcmWaveFileInfo pcmWaveFileInfo) {
        mSoundFile = pcmWaveFileInfo;
        handler.sendEmptyMessage(0);
        Log.i("PcmWaveFileInfo", "===" + pcmWaveFileInfo.getmFrameNumbers());
    }

    /**
     * One dialog is reused: it is built with the first message, and setType and initData retarget
     * it for each later tip.
     */
    private void initTipDialog(String msg, int type) {
        if (tipRepeatDialog == null) {
            tipRepeatDialog = new MessageDialog(getActivity(), msg);
            tipRepeatDialog.setTouchOutside(false);
            tipRepeatDialog.setCancelVisibility(View.GONE);
            tipRepeatDialog.setCheckBox(true);
            tipRepeatDialog.setOnCheckBoxListener(value -> {
                // getType is read when the box changes, so the key follows the tip currently
                // shown; checking the box stores false and that tip stays off on later views.
                SharedPreferencesUtil.setBoolean(getContext(), KEY + tipRepeatDialog.getType(), !value);
            });
        }
        tipRepeatDialog.setType(type);
        tipRepeatDialog.show();
        tipRepeatDialog.initData(msg);
    }

    /**
     * Every exception is caught and printed, so a branch that fails leaves the views as they were
     * and later broadcasts are still handled.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.yctlw.ycwy.action.UPDATE_ACTION")) {
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
                    if (musicBean != null) {

                        if (musicBean != null && musicBean.downloadEntity != null) {
                            mFilename = musicBean.downloadEntity.getFileurl();
                        } else {
                            File file = new File(musicBean.getFileurl());
                            mFilename = file.getAbsolutePath();
                        }

                        // Hides the wave and shows the empty image until the new load posts
                        // message 0 or 1.
                        showEmptyBo();
                        customView.setVisibility(View.GONE);

                        loadFromFile(musicBean.getId());


                    }


                } else if ("com.yctlw.ycwy.downsucc".equals(intent.getAction())) {
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());

                    // Acts only when the finished download's "mid" extra matches the current
                    // track; a missing extras bundle throws and is swallowed below.
                    if (musicBean != null && musicBean.getId().equals(intent.getExtras().getString("mid"))) {
                        if (musicBean.downloadEntity != null) {
                            mFilename = musicBean.downloadEntity.getFileurl();
                            loadFromFile(musicBean.getId());
                        }
                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_CURRENT")) {
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
                    if (musicBean != null) {
                        int currentTime = intent.getIntExtra("currentTime", 0);
                        int duration = musicBean.getDuration();
                        // The wave view gets the repeat end as its bound while the repeat bar gets
                        // the full duration.
                        boolean isRepeat = (boolean) MusicPlayService.getRepeatParams(context)[0];
                        int repeatEnd = (int) MusicPlayService.getRepeatParams(context)[2];
                        customView.setProgress(currentTime, repeatEnd, isRepeat);
                        repeatControllView.setProgress(currentTime, duration, isRepeat);
                    }

                } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_DURATION")) {
                    // A new duration hides the wave until the next load and reloads the repeat
                    // bar's lyric data for the current track.
                    showEmptyBo();
                    customView.setVisibility(View.GONE);
                    customView.setLeftHide(0);
                    MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                    if (musicBean != null) {
                        repeatControllView.initMyLrcBean(musicBean);
                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.STOP_REPEAT")) {
                    customView.initRepeatNum();
                    repeatControllView.setRepeat(false, 0, 0, false);
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.START_REPEAT")) {
                    // Both views start from the broadcast's startProgress; only the repeat bar
                    // also gets the end and whether the user started it.
                    boolean user = intent.getBooleanExtra("userIsRepeater", false);
                    customView.setRepeatStartTime(intent.getIntExtra("startProgress", 0));
                    repeatControllView.setRepeat(true, intent.getIntExtra("startProgress", 0), intent.getIntExtra("endProgress", 0), user);

                } else if (intent.getAction().equals("com.yctlw.ycwy.action.DRAG_PROGRESS")) {
                    customView.isDragProgess();
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.REPEAT_CHANGE")) {
                    int start = intent.getIntExtra("repeatStart", 0);
                    int end = intent.getIntExtra("repeatEnd", 0);
                    repeatControllView.setRepeat(true, start, end, false);
                    customView.setRepeatStartTime(start);
                } else if (intent.getAction().equals("com.yctlw.ycwy.MainActivity.WAVE_GONE_VISIBLE")) {
                    // Slides the background down by its own height over 3000 ms; no fill-after is
                    // set, so it snaps back when the animation ends.
                    TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1f);
                    anim.setDuration(3000);
                    soundBg.startAnimation(anim);
                } else if (intent.getAction().equals(CONTROL_TYPE_CHANGE)) {
                    int type = intent.getIntExtra("controlType", -1);
                    customView.setControlType(type);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    };

    /**
     * Must pair with unregisterMyReceiver in onDestroyView; both use getActivity, so each needs
     * the fragment attached.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.action.MUSIC_CURRENT");
        intentFilter.addAction("com.yctlw.ycwy.action.MUSIC_DURATION");
        intentFilter.addAction("com.yctlw.ycwy.action.UPDATE_ACTION");
        intentFilter.addAction("com.yctlw.ycwy.downsucc");
        intentFilter.addAction("com.yctlw.ycwy.action.STOP_REPEAT");
        intentFilter.addAction("com.yctlw.ycwy.action.START_REPEAT");
        intentFilter.addAction("com.yctlw.ycwy.action.DRAG_PROGRESS");
        intentFilter.addAction("com.yctlw.ycwy.action.REPEAT_CHANGE");
        intentFilter.addAction("com.yctlw.ycwy.MainActivity.WAVE_GONE_VISIBLE");
        intentFilter.addAction(CONTROL_TYPE_CHANGE);
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Codes: 0 loaded, 2 open progress, 3 progress value, anything else failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the fragment is detached, since every branch needs
            // the activity or its views.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                mProgressDialog.dismiss();
                MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());

                if (musicBean != null) {
                    int duration;
                    // Without a duration the loaded data is discarded so the branch below shows
                    // the empty image.
                    if (musicBean.getDuration() == null) {
                        // without a duration the wave cannot be drawn
                        mSoundFile = null;
                        duration = 0;
                    } else {
                        duration = musicBean.getDuration();
                    }

                    // Data with zero frames is treated like no data.
                    if (mSoundFile == null || mSoundFile.getmFrameNumbers() < 1) {
                        empty_bo.setVisibility(View.VISIBLE);
                    } else {
                        customView.setCheapSoundFile(duration, mSoundFile);
                        customView.setVisibility(View.VISIBLE);
                        customView.invalidate();
                        empty_bo.setVisibility(View.GONE);
                        mProgressDialog.dismiss();

                        // Tells the play service the wave is drawn through the "CustomViewSuccess"
                        // extra; the failure branch below sends the same extra.
                        Intent repeateIntent = new Intent(getActivity(), MusicPlayService.class);
                        repeateIntent.putExtra("CustomViewSuccess", true);
                        getActivity().startService(repeateIntent);
                    }

                    // Needs both the stored preference and the first load in this instance; both
                    // flags are cleared so the tip opens once.
                    if (tipRepeat && isFirst) {
                        isFirst = false;
                        tipRepeat = false;
                        initTipDialog("点击波形复读，再次点击波形解除复读", 1);
                    }
                }
            } else if (2 == msg.what) {
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
            } else if (3 == msg.what) {
                mProgressDialog.setProgress(msg.arg1);
            } else {
                empty_bo.setVisibility(View.VISIBLE);
                mProgressDialog.dismiss();

                Intent repeateIntent = new Intent(getContext(), MusicPlayService.class);
                repeateIntent.putExtra("CustomViewSuccess", true);
                getActivity().startService(repeateIntent);

            }
        }
    };

    private void showEmptyBo() {
        empty_bo.setVisibility(View.VISIBLE);
    }



    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // Back can close the dialog; the cancel listener does nothing, so loading goes on in the
        // background.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Expects percent as a fraction and scales it to the dialog's max; with the default max of
     * 100, 0.42 becomes 42.
     */
    private void updateProgressDialogProgress(double percent) {

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = (int) (percent * mProgressDialog.getMax());
        // Sent through the handler because the writer reports progress off the main thread.
        handler.sendMessage(msg);
    }

    private FrameLayout soundBg;
    private ArrayList<MusicBean> musicBeans;
    private RepeatControllView repeatControllView;

    @Override
    public void onMove(float paramsRatio, float curValueRatio) {
        repeatControllView.setWaveOffset(paramsRatio, curValueRatio);
    }


    /**
     * Path of the last file whose load finished; cleared while a load runs and in onUpdata so
     * cached data is not reused for a stale file.
     */
    private String filePath;

    /**
     * Pauses playback and rebuilds the wave for the current track. Server data is used and cached
     * first; ret "2000" triggers repeatLogin and shows the empty image; any other result or a
     * network error falls back to generating the wave from the audio.
     */
    @Override
    public void onUpdata() {
        MusicBean musicBean = MusicPlayService.getCurrentMusic(getActivity());
        if (musicBean != null) {
            MusicUtil.pausePlay(getActivity(), musicBean);
            // Cleared so a later loadFromFile cannot reuse mSoundFile for what may be a new file.
            filePath = null;
            if (musicBean.downloadEntity != null) {
                mFilename = musicBean.downloadEntity.getFileurl();
            } else {
                File file = new File(musicBean.getFileurl());
                mFilename = file.getAbsolutePath();
            }

            // Opens the progress dialog at zero before the request; it closes when message 0 or 1
            // arrives.
            handler.sendEmptyMessage(2);//生成波形文件

            Log.d("Wave", "https://api.service.example/api_product/waveinfo?id=" + musicBean.getId());

            YcGetBuild.get()
                    .url("https://api.service.example/api_product/waveinfo")
                    .addParams("id", musicBean.getId())
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            waveWrite(musicBean);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            RequestResult<WaveGson> result = gson.fromJson(response, new TypeToken<RequestResult<WaveGson>>() {
                            }.getType());
                            // The status is compared as a string, and the data counts only when it
                            // carries frame gains.
                            if ("0".equals(result.ret) && result.data.wave_pic != null && result.data.wave_pic.getFrameGains() != null) {
                                PcmWaveFileInfo pcmWaveFileInfo = result.data.wave_pic;
                                readWaveFileComplete(pcmWaveFileInfo);
                                // Writes the server data to the cache under this path and id, so a
                                // later loadFromFile can read it instead of generating.
                                PcmWaveFileWriter.write(mFilename, musicBean.getId(), pcmWaveFileInfo);
                            } else if ("2000".equals(result.ret)) {
                                repeatLogin();
                                handler.sendEmptyMessage(1);
                            } else {
                                waveWrite(musicBean);
                            }
                        }
                    })
                    .Build();
        }
    }

    /**
     * Generates the wave from the audio at mFilename with progress shown in the dialog. Unlike
     * loadFromFile it does not record filePath, so the next loadFromFile for this file reads it
     * again.
     */
    private void waveWrite(MusicBean bean) {
        PcmWaveFileHelper.write(mFilename, bean.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
            @Override
            public void onCompelet(PcmWaveFileInfo pcmWaveFileInfo) {
                readWaveFileComplete(pcmWaveFileInfo);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void reportProgress(double percent) {
                updateProgressDialogProgress(percent);
            }
        });
    }


    /**
     * Refreshes the repeat bar's lyric data for the current track each time the fragment resumes,
     * before the base resume runs.
     */
    @Override
    public void onResume() {
        MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
        if (musicBean != null) {
            repeatControllView.initMyLrcBean(musicBean);
        }
        super.onResume();
    }

    /**
     * Prefix for the two tip preference keys; the number appended is the tip type, 1 or 2.
     */
    private String KEY = "REPEAT";
}
