/*
 * Shows one Japanese word entry per pager page and lets the user record, play back, upload and
 * grade a pronunciation. Modes 0 and 2 offer hold-to-record and upload. Every other mode shows a
 * waveform with a repeat range and true/false grading buttons. Uploads go through submitMp3, which
 * hands the returned URL to submitMp3Data; that call updates the server entry, marks the entity as
 * submitted and recolours the page. Pages talk to the host through broadcasts keyed by
 * pagerPosition: they receive player events and send play, repeat-range, waveform-ready and submit
 * notices.
 */
package com.alvonor.yctlw.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.JapanRecordEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SyntheticAudioGson;
import com.alvonor.yctlw.utils.CaoZuoMp3Utils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.CustomView;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.RepeatControllView;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

/**
 * Set up in this order: getInstance, then setData, then onCreateView. onCreateView reads
 * japanRecordEntity and menusType, so calling setData after it would fail.
 */
public class JapanRecordFragment extends Fragment implements View.OnClickListener {

    private View view;
    private SyntheticAudio syntheticAudio;
    private FrameLayout recordTv;
    private FrameLayout falseRecordTv;
    private FrameLayout trueRecordTv;
    private FrameLayout playRecordTv;
    private FrameLayout uploadRecordTv;
    private TextView wordTranTv;
    private TextView wordNameTv;
    /**
     * Directory "Japan" in app-specific external storage. Local recordings use path + word_no +
     * ".mp3" with no separator added, so word_no 12 gives path + "12.mp3".
     */
    private String path;

    private JapanRecordEntity japanRecordEntity;
    private ImageView record;
    private RelativeLayout recordBg;
    private MP3Recorder mp3Recorder;
    /**
     * Pager index of this page. Incoming broadcasts are ignored unless their pagerPosition extra
     * equals it, and outgoing broadcasts carry it.
     */
    private int position;
    private LoadingDialog dialog;
    private TextView submitBg;
    /**
     * Chooses the button set in initOperateBg. Value 0 also suppresses the PLAY_MP3 broadcast.
     */
    private int menusType;
    /**
     * Each of these four actions is sent with a "pagerPosition" extra so the receiver can tell
     * which page sent it.
     */
    public static final String SUBMIT_SUCCESS = "com.yctlw.ycwy.fragments.JapanRecordFragment.SUBMIT_SUCCESS";
    public static final String PLAY_MP3 = "com.yctlw.ycwy.fragments.JapanRecordFragment.PLAY_MP3";
    public static final String MUSIC_REPEATER = "com.yctlw.ycwy.fragments.JapanRecordFragment.MUSIC_REPEATER";
    public static final String WAVE_SUCCESS = "com.yctlw.ycwy.fragments.JapanRecordFragment.WAVE_SUCCESS";
    private MediaPlayer mediaPlayer;
    /**
     * Set to true in onResume and never reset here. Together with isVisibleToUser it decides when
     * PLAY_MP3 is sent.
     */
    private boolean isOnResume;
    private boolean isVisibleToUser;
    /**
     * Written by the waveform writer callback, then read by handler after message 0.
     */
    protected PcmWaveFileInfo mSoundFile;
    private CustomView customView;
    private RepeatControllView repeatControllView;
    private FrameLayout customViewBg;
    /**
     * Repeat range last reported by repeatControllView. The true button clips the recording to
     * startTime..endTime only while isRepeater is set.
     */
    private boolean isRepeater;
    private int startTime;
    private int endTime;
    /**
     * Created with the no-argument constructor, so the posted work runs on the thread that built
     * the fragment. Used to get back from the clipping thread.
     */
    private Handler dialogHandler = new Handler();


    /**
     * Both actions are acted on only when the sender's pagerPosition matches this page. A missing
     * extra reads as 0, which page 0 would accept.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.record.JapanRecordActivity.ONPREPARED")) {
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                if (position == pagerPosition){
                    // The player for this page is ready, so load or reuse its waveform.
                    initWave();
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.record.JapanRecordActivity.MUSIC_PROGROSS")) {
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                if (position == pagerPosition) {
                    boolean isRepeater= intent.getBooleanExtra("isRepeater", false);
                    int progress = intent.getIntExtra("progress",0);
                    // Forwards the playback progress and repeat flag to the range view.
                    repeatControllView.setProgress(progress,-1,isRepeater);
                }
            }
        }
    };

    private Animation rotate;


    /**
     * The player, speech engine and dialog are assigned directly to fields, not passed through
     * arguments. The dialog is shared by the upload and submit calls.
     */
    public static JapanRecordFragment getInstance(SyntheticAudio syntheticAudio, MediaPlayer mediaPlayer, LoadingDialog dialog) {
        JapanRecordFragment fragment = new JapanRecordFragment();
        fragment.mediaPlayer = mediaPlayer;
        fragment.syntheticAudio = syntheticAudio;
        fragment.dialog = dialog;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached, so initView and registerMyReceiver also run only
        // once. A later onCreateView returns the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_japan_record, container, false);
            rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            path = getContext().getExternalFilesDir("Japan").getAbsolutePath();
            initView(view);
            registerMyReceiver();
        }
        // Texts, visibility and colours are rebound on every onCreateView, so entity changes show
        // when the page's view is recreated.
        initOperateBg();
        wordNameTv.setText(japanRecordEntity.getPro());
        // Second line layout: part of speech directly followed by pronunciation, a line break,
        // then the Chinese meaning, each trimmed.
        String trim = japanRecordEntity.getPart_speech().trim()
                + japanRecordEntity.getPronunciation().trim()
                + "\n"
                + japanRecordEntity.getHanyi().trim();
        wordTranTv.setText(trim);
        initJapanBg();
        return view;
    }

    private void initView(View view) {
        recordTv = (FrameLayout) view.findViewById(R.id.japan_record_fragment_record);
        falseRecordTv = (FrameLayout) view.findViewById(R.id.japan_record_fragment_false_record);
        trueRecordTv = (FrameLayout) view.findViewById(R.id.japan_record_fragment_true_record);
        playRecordTv = (FrameLayout) view.findViewById(R.id.japan_record_fragment_play_record);
        uploadRecordTv = (FrameLayout) view.findViewById(R.id.japan_record_fragment_upload);
        wordTranTv = (TextView) view.findViewById(R.id.japan_record_fragment_word_tran);
        wordNameTv = (TextView) view.findViewById(R.id.japan_record_fragment_word_name);
        recordBg = (RelativeLayout) view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        record = (ImageView) view.findViewById(R.id.sentence_fill_child_fragment_record);
        submitBg = (TextView) view.findViewById(R.id.japan_record_fragment_submit_bg);
        customView = (CustomView) view.findViewById(R.id.new_record_fragment_custom);
        repeatControllView = (RepeatControllView) view.findViewById(R.id.new_record_fragment_repeat_view);
        customViewBg = (FrameLayout) view.findViewById(R.id.new_record_fragment_custom_bg);
        // Press and hold to record: DOWN starts, UP or CANCEL stops. Returning true on every event
        // keeps this view receiving the matching UP.
        recordTv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recordBg.setVisibility(View.VISIBLE);
                record.setAnimation(rotate);
                // Each press creates a new recorder on the same file name, so a new take replaces
                // the previous one.
                mp3Recorder = new MP3Recorder(new File(path + japanRecordEntity.getWord_no() + ".mp3"));
                try {
                    mp3Recorder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    mp3Recorder = null;
                    recordBg.setVisibility(View.GONE);
                    record.clearAnimation();
                    L.t(getContext(),"录音启动失败");
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                recordBg.setVisibility(View.GONE);
                record.clearAnimation();
                // Null when the start failed, or when no DOWN created a recorder.
                if (mp3Recorder == null) {
                    return true;
                }
                // Stop first so the file is complete. initJapanBg then sees the file and uses
                // colour A2, and playMp3 plays it.
                mp3Recorder.stop();
                initJapanBg();
                playMp3();
            }
            return true;
        });
        customView.initRateTime(2000);
        customView.setWaveMoveListener((startX, offsetX)->{
            repeatControllView.setWaveOffset(startX,offsetX);
            repeatControllView.setProgress(300, mediaPlayer.getDuration(),false);
        });
        // The bounds are cast to int, so fractional values are truncated. The new range is
        // broadcast at once so the host player can use it.
        repeatControllView.setRepeatListener((isRepeater, startTime, endTime)->{
            this.isRepeater = isRepeater;
            this.startTime = (int)startTime;
            this.endTime = (int)endTime;
            sendMusicRepeaterBroadcast();
        });
        playRecordTv.setOnClickListener(this);
        uploadRecordTv.setOnClickListener(this);
        falseRecordTv.setOnClickListener(this);
        trueRecordTv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
        // A page that is already visible when it resumes asks the host to play its audio.
        if (isVisibleToUser) {
            sendPlayMp3Broadcast();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Both flags must be true. The non-short-circuit & still evaluates both, with the same
        // result as &&.
        if (isOnResume & isVisibleToUser) {
            sendPlayMp3Broadcast();
        }
    }

    /**
     * Stores the entity, pager index and mode. Must be called before the view is created.
     */
    public void setData(JapanRecordEntity japanRecordEntity, int position, int menusType) {
        this.japanRecordEntity = japanRecordEntity;
        this.position = position;
        this.menusType = menusType;
    }

    private void initOperateBg() {
        // Modes 0 and 2 show record and upload. Every other value shows the waveform and the
        // grading buttons.
        if (menusType == 0 || menusType == 2) {
            recordTv.setVisibility(View.VISIBLE);
            uploadRecordTv.setVisibility(View.VISIBLE);
            trueRecordTv.setVisibility(View.GONE);
            falseRecordTv.setVisibility(View.GONE);
            customViewBg.setVisibility(View.GONE);
        } else {
            customViewBg.setVisibility(View.VISIBLE);
            trueRecordTv.setVisibility(View.VISIBLE);
            falseRecordTv.setVisibility(View.VISIBLE);
            recordTv.setVisibility(View.GONE);
            uploadRecordTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button is identified by comparing references with the fields set in initView.
        if (v == playRecordTv) {
            playMp3();
        }else if(v == uploadRecordTv){
            String fileName = japanRecordEntity.getWord_no() + ".mp3";
            File file = new File(path + fileName);
            //文件不存在
            if (!file.exists()) {
                L.t(getContext(),"未发现录音文件");
                return;
            }
            submitMp3(fileName,file);
        }else if(v==falseRecordTv){
            String mp3_url = japanRecordEntity.getMp3_url();
            // Grading false resubmits the existing server URL with state 2. With no URL there is
            // nothing to grade.
            if (TextUtils.isEmpty(mp3_url)){
                L.t(getContext(),"数据错误,请联系开发人员");
                return;
            }
            submitMp3Data(2,mp3_url);
        }else if(v==trueRecordTv){
            // With a repeat range, the recording is clipped to that range and the clip is uploaded
            // as a new file, which goes in with state 1. Without a range, the existing URL goes in
            // with state 3.
            if (isRepeater){
                //截取MP3文件
                new Thread(()->{
                    String fileName = japanRecordEntity.getWord_no() + ".mp3";
                    String cutFileName = japanRecordEntity.getWord_no() + "cut.mp3";
                    String originPath = path + File.separator + fileName;
                    String targetPath = path + cutFileName;
                    try {
                        // Reads the recording and writes word_no + "cut.mp3" under path, using
                        // startTime and endTime from the range listener.
                        boolean isSuccess = CaoZuoMp3Utils.clip(originPath, targetPath, startTime, endTime);
                        // If clip returns false, nothing is uploaded and no message is shown.
                        if (isSuccess){
                            dialogHandler.post(() -> submitMp3(cutFileName, new File(targetPath)));
                        }
                    } catch (IOException e) {
                        dialogHandler.post(()->{
                            dialog.dismiss();
                            Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                        });
                    }
                }).start();

            }else {
                String mp3_url = japanRecordEntity.getMp3_url();
                if (TextUtils.isEmpty(mp3_url)){
                    L.t(getContext(),"数据错误,请联系开发人员");
                    return;
                }
                submitMp3Data(3,mp3_url);
            }
        }
    }

    private void playMp3() {
        // Any speech in progress is stopped before new playback starts.
        syntheticAudio.stopSpeaking();
        String web = japanRecordEntity.getMp3_url();
        // The server URL is preferred. The local file is used only when the entity has no URL, so
        // after a submit the uploaded copy plays.
        if (TextUtils.isEmpty(web)) {
            File file = new File(path + japanRecordEntity.getWord_no() + ".mp3");
            //文件不存在
            if (!file.exists()) {
                L.t(getContext(),"未发现录音文件");
                return;
            }
            web=file.getAbsolutePath();
        }
        syntheticAudio.startUrlSpeaking(web,null);
    }

    private void submitMp3(String fileName,File file) {
        // The dialog stays open on success and is closed by submitMp3Data, or here on failure.
        dialog.show();
        OkHttpUtils.post()
                .url("https://api.app-server.example/api_upload/service")
                .addParams("file", "file")
                .addFile("file", fileName, file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getContext(),"上传文件错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("uploadFile", response);
                        Gson gson = new Gson();
                        RequestResult<SyntheticAudioGson> result = gson.fromJson(response, new TypeToken<RequestResult<SyntheticAudioGson>>() {
                        }.getType());
                        // ret "0" means success. The returned URL is submitted as a new recording
                        // with state 1.
                        if (result.ret.equals("0")) {
                            String url = result.data.url;
                            submitMp3Data(1,url);
                        }else {
                            dialog.dismiss();
                            L.t(getContext(),"上传文件错误");
                        }
                    }

                });
    }

    /**
     * state is 1 for a new upload, 2 for graded false and 3 for graded true. The word, meaning and
     * URL come from the entity.
     */
    private void submitMp3Data(int state,String mp3_url) {
        YcGetBuild.get()
                .url("https://api.app-server.example/api_japan/update")
                .addParams("word", japanRecordEntity.getPro())
                .addParams("mp3_url", mp3_url)
                .addParams("translate", japanRecordEntity.getHanyi())
                .addParams("state", String.valueOf(state))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getContext(),"提交失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Dismissed on any response, since this call also ends the upload chain
                        // that opened the dialog.
                        dialog.dismiss();
                        Gson gson = new Gson();
                        RequestResult result = gson.fromJson(response, new TypeToken<RequestResult>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            // Only on success is the entity given the new URL and marked
                            // submitted. That makes playMp3 use the URL and turns the page to the
                            // submitted look.
                            japanRecordEntity.setMp3_url(mp3_url);
                            japanRecordEntity.setSubmit(true);
                            sendSubmitSuccessBroadcast();
                        }else {
                            L.t(getContext(),"提交失败");
                        }
                        // Colours are refreshed after any server reply, whether it succeeded or
                        // not.
                        initJapanBg();
                    }
                })
                .Build();
    }

    private void sendSubmitSuccessBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SUBMIT_SUCCESS);
        intent.putExtra("pagerPosition", position);
        getContext().sendBroadcast(intent);
    }

    private void sendMusicRepeaterBroadcast() {
        Intent intent = new Intent();
        intent.setAction(MUSIC_REPEATER);
        intent.putExtra("pagerPosition", position);
        intent.putExtra("isRepeater", isRepeater);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        getContext().sendBroadcast(intent);
    }

    private void sendWaveSuccessBroadcast(){
        Intent intent = new Intent();
        intent.setAction(WAVE_SUCCESS);
        intent.putExtra("pagerPosition", position);
        getContext().sendBroadcast(intent);
    }

    private void initJapanBg() {
        // Three states: submitted shows the overlay in colorPrimary; a local recording gives A2;
        // otherwise the background colour is used.
        if (japanRecordEntity.isSubmit()) {
            submitBg.setVisibility(View.VISIBLE);
            wordTranTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            wordNameTv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            //录音文件是否存在
            String path1 = path + japanRecordEntity.getWord_no() + ".mp3";
            boolean exists = new File(path1).exists();
            if (exists) {
                wordNameTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                wordTranTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
            } else {
                wordNameTv.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                wordTranTv.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
            }
            submitBg.setVisibility(View.GONE);
        }
    }

    private void sendPlayMp3Broadcast() {
        // Mode 0 never asks the host to play. Every other mode does.
        if(menusType!=0) {
            Intent intent = new Intent();
            intent.setAction(PLAY_MP3);
            intent.putExtra("pagerPosition", position);
            getContext().sendBroadcast(intent);
        }
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.record.JapanRecordActivity.ONPREPARED");
        intentFilter.addAction("com.yctlw.ycwy.record.JapanRecordActivity.MUSIC_PROGROSS");
        // Registered on the activity, once, because the view is cached. onDestroy unregisters it.
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void initWave() {
        // Waveform data is cached on the entity, so only the first load for a word downloads and
        // decodes. Later loads redraw straight from the cache.
        if (japanRecordEntity.getmSoundFile()==null) {
            String mp3_url = japanRecordEntity.getMp3_url();
            if (!TextUtils.isEmpty(mp3_url)) {
                downLrcFile(path, japanRecordEntity.getWord_no() + ".mp3", mp3_url);
            }else {
                L.t(getContext(),"没有发现音频路径");
            }
        }else {
            // The waveform is scaled to the shared player's duration, so that player must already
            // be prepared with this page's audio.
            customView.setCheapSoundFile(mediaPlayer.getDuration(),japanRecordEntity.getmSoundFile());
            sendWaveSuccessBroadcast();
        }
    }

    /**
     * 下载音频文件到指定路径，并生成波形数据
     */
    private void downLrcFile(String dir, String name, String url) {
        // Downloads to dir/name, then turns the file into waveform data keyed by word_no.
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, name) {
            @Override
            public void onResponse(File response, int id) {
                // The progress callback does nothing. Only failure and completion matter.
                PcmWaveFileHelper.write(response.getAbsolutePath(), japanRecordEntity.getWord_no(), new IPcmWaveFileWriter.WriterProgressListener() {
                    @Override
                    public void reportProgress(double fractionComplete) {

                    }

                    @Override
                    public void onFailed() {
                        L.t(getContext(),"绘制波形出错");
                    }

                    @Override
                    public void onCompelet(PcmWaveFileInfo mSoundFile) {
                        JapanRecordFragment.this.mSoundFile = mSoundFile;
                        // Completion may arrive off the main thread, so the result goes into a
                        // field and message 0 moves the UI update to handler.
                        handler.sendEmptyMessage(0);
                    }
                });
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getContext(),"下载音频出错");
            }
        });
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Caches the result on the entity for later initWave calls, draws it, then tells the
            // host the waveform is ready.
            if (msg.what==0){
                japanRecordEntity.setmSoundFile(mSoundFile);
                customView.setCheapSoundFile(mediaPlayer.getDuration(),mSoundFile);
                sendWaveSuccessBroadcast();
            }
        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreateView, so the receiver lives as long as the
        // fragment, not its view.
        getActivity().unregisterReceiver(myReceiver);
    }

}
