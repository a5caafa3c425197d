/*
 * Shows one word entry from an Mp3Util on a pager page and either lets the user judge an existing
 * recording or record and score their own pronunciation. When mp3Type is 2, 3, 6 or 7 the page
 * shows accept and reject buttons plus a waveform with a repeat range; otherwise it shows a
 * press-and-hold record button that drives the SingEngine evaluation. A score of 80 or more
 * converts the recorded wav to MP3, uploads it through submitMp3, and then records the returned
 * URL through submitMp3Data, or through updateMp3Data("3") when a repeat range is set. The page
 * talks to its host only through broadcasts tagged with pagerPosition: it listens for ONPREPARED
 * and MUSIC_PROGROSS, and sends PLAY_MP3, WAVE_SUCCESS, SUBMIT_SUCCESS, MUSIC_REPEATER and
 * RANGE_SELECTION. getInstance and then initData must run before onCreateView, because view setup
 * reads mp3Util and mp3Type.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.SingEngine;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SSoundWordResultGson;
import com.alvonor.yctlw.gson.SyntheticAudioGson;
import com.alvonor.yctlw.utils.CaoZuoMp3Utils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Mp3Util;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.SSoundUtil;
import com.alvonor.yctlw.utils.SSoundWordDetailUtil;
import com.alvonor.yctlw.utils.SSoundWordStressUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.CustomView;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.RepeatControllView;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

public class NewRecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Action names this page broadcasts; every one except RANGE_SELECTION carries a pagerPosition
     * extra that identifies the sending page.
     */
    public static final String PLAY_MP3 = "com.yctlw.ycwy.fragments.NewRecordFragment.PLAY_MP3";
    public static final String WAVE_SUCCESS = "com.yctlw.ycwy.fragments.NewRecordFragment.WAVE_SUCCESS";
    public static final String SUBMIT_SUCCESS = "com.yctlw.ycwy.fragments.NewRecordFragment.SUBMIT_SUCCESS";
    public static final String MUSIC_REPEATER = "com.yctlw.ycwy.fragments.NewRecordFragment.MUSIC_REPEATER";
    public static final String RANGE_SELECTION = "com.yctlw.ycwy.fragments.NewRecordFragment.RANGE_SELECTION";
    /**
     * Waveform built on the PcmWaveFileHelper callback and handed to the main thread through
     * handler message 0, which also caches it on mp3Util.
     */
    protected PcmWaveFileInfo mSoundFile;
    private TextView wordNum, wordName, wordEn, wordAm, wordTranslate, recordTypeTv;
    private TextView record, upload;
    private int type;
    /**
     * Pager index from getInstance; incoming broadcasts are acted on only when their pagerPosition
     * extra equals it.
     */
    private int position;
    /**
     * Its parity picks the accent (even uses the en phonogram, mp3 and file suffix, odd uses am).
     * The values 2, 3, 6 and 7 select the judging layout, and 0 and 1 suppress PLAY_MP3.
     */
    private int mp3Type;
    /**
     * recordSkip is shown only when this equals exactly 3, as checked in initRecordSkip.
     */
    private int errorNum;
    private ImageButton recordFalse, recordTrue;
    private CustomView customView;
    private RepeatControllView repeatControllView;
    private Mp3Util mp3Util;
    private Timer timer;
    private WordPlayTask wordPlayTask;
    private FrameLayout customViewBg;
    private Button recordSkip, rangeSelection, platRecord;
    private String submitMp3Type;
    private SingEngine mEngine;
    private MediaPlayer mediaPlayer;
    private RelativeLayout recordBg;
    LoadingDialog dialog;
    private ImageView anim;
    private Animation rotate;
    /**
     * Repeat range from repeatControllView, with points truncated to int. updateMp3Data clears it
     * after a successful submit.
     */
    private boolean isRepeater;
    private int startTime, endTime;
    /**
     * Indexed by mp3Type % 2 and appended to the word to name the local file. For example, word
     * "apple" with mp3Type 3 gives "appleam.wav", and replacing ".wav" gives "appleam.mp3" or
     * "appleamcut.mp3".
     */
    private String[] types = {"en.wav", "am.wav"};
    /**
     * Labels paired by index with the suffixes in types.
     */
    private String[] typeExplain = {"英式发音", "美式发音"};
    /**
     * These two flags together gate PLAY_MP3: whichever of onResume or setUserVisibleHint arrives
     * second sends it, because the other has already set its flag.
     */
    private boolean isVisibleToUser;
    private boolean isOnResume;
    LinearLayout resultBg;
    TextView overallTv, phoneTv, stressTv;

    /**
     * Engine and player are shared with the caller rather than passed as arguments; initData must
     * be called on the new instance before its view is created.
     */
    public static NewRecordFragment getInstance(int pagerPosition, SingEngine mEngine, MediaPlayer mediaPlayer) {
        NewRecordFragment newRecordFragment = new NewRecordFragment();
        newRecordFragment.position = pagerPosition;
        newRecordFragment.mEngine = mEngine;
        newRecordFragment.mediaPlayer = mediaPlayer;
        return newRecordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView wires listeners that use mp3Util and mediaPlayer, and the text
        // fields below read mp3Util, so initData must already have run.
        View view = inflater.inflate(R.layout.new_record_fragment, container, false);
        registerMyReceiver();
        initView(view);
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        // A single loading dialog is reused by every upload and submit path; each one shows it
        // first and dismisses it on completion or error.
        if (dialog == null) {
            initLoadingDialog();
        }
        // Phonetic text follows the same parity as the file suffix: even shows getEn_phonogram,
        // odd shows getAm_phonogram.
        if (mp3Type % 2 == 0)
            wordEn.setText(mp3Util.getEn_phonogram());
        else
            wordEn.setText(mp3Util.getAm_phonogram());
        wordNum.setText(mp3Util.getWord_no());
        wordName.setText(mp3Util.getWord());
        wordTranslate.setText(mp3Util.getTranslate());
        initRecordSkip();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
        // PLAY_MP3 is only sent from here if the page is already visible; otherwise
        // setUserVisibleHint sends it later.
        if (isVisibleToUser) {
            sendPlayMp3Broadcast();
        }
    }

    /**
     * The type argument goes into mp3Type, which drives layout, accent and the file names.
     * submitMp3Type is sent verbatim as the "type" parameter of the update requests.
     */
    public void initData(int type, String submitMp3Type, Mp3Util mp3Util) {
        this.mp3Util = mp3Util;
        this.mp3Type = type;
        this.submitMp3Type = submitMp3Type;
    }

    /**
     * Called once from onCreateView, so a later change to errorNum shows up only when the view is
     * recreated.
     */
    private void initRecordSkip() {
        if (errorNum == 3) {
            recordSkip.setVisibility(View.VISIBLE);
        } else {
            recordSkip.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        record = (TextView) view.findViewById(R.id.new_record_fragment_record);
        wordNum = (TextView) view.findViewById(R.id.new_record_fragment_word_num);
        wordName = (TextView) view.findViewById(R.id.new_record_fragment_word_name);
        wordEn = (TextView) view.findViewById(R.id.new_record_fragment_word_en);
        wordAm = (TextView) view.findViewById(R.id.new_record_fragment_word_am);
        wordTranslate = (TextView) view.findViewById(R.id.new_record_fragment_word_translate);
        recordTypeTv = (TextView) view.findViewById(R.id.new_record_fragment_record_type);
        recordFalse = (ImageButton) view.findViewById(R.id.new_record_fragment_record_false);
        recordTrue = (ImageButton) view.findViewById(R.id.new_record_fragment_record_true);
        customView = (CustomView) view.findViewById(R.id.new_record_fragment_custom);
        repeatControllView = (RepeatControllView) view.findViewById(R.id.new_record_fragment_repeat_view);
        customViewBg = (FrameLayout) view.findViewById(R.id.new_record_fragment_custom_bg);
        recordSkip = (Button) view.findViewById(R.id.new_record_skip);
        rangeSelection = (Button) view.findViewById(R.id.new_record_fragment_range_selection);
        upload = (TextView) view.findViewById(R.id.new_record_fragment_record_upload);
        platRecord = (Button) view.findViewById(R.id.new_record_fragment_play_record);
        recordBg = (RelativeLayout) view.findViewById(R.id.new_record_fragment_record_bg);
        anim = (ImageView) view.findViewById(R.id.new_record_fragment_record_anim);
        resultBg = (LinearLayout) view.findViewById(R.id.new_record_result_bg);
        overallTv = (TextView) view.findViewById(R.id.new_record_result_bg_overall);
        phoneTv = (TextView) view.findViewById(R.id.new_record_result_bg_phone);
        stressTv = (TextView) view.findViewById(R.id.new_record_result_bg_stress);
        customView.initRateTime(2000);
        // A waveform drag is mirrored onto the repeat control, and its progress is refreshed
        // against the shared player's total duration.
        customView.setWaveMoveListener((waveDirector, moveLength) -> {
            repeatControllView.setWaveOffset(waveDirector, moveLength);
            repeatControllView.setProgress(300, mediaPlayer.getDuration(), false);
        });
        // A range chosen on the repeat control is stored for the clip-and-upload path in onClick
        // and announced through MUSIC_REPEATER.
        repeatControllView.setRepeatListener((isRepeater, sPoint, ePoint) -> {
            this.isRepeater = isRepeater;
            this.startTime = (int) sPoint;
            this.endTime = (int) ePoint;
            sendMusicRepeaterBroadcast();
        });
        // The judging layout (2, 3, 6, 7) hides record, upload and playback and shows the accept
        // and reject buttons with the waveform. The other layout does the reverse but leaves
        // resultBg as it is.
        if (mp3Type == 2 || mp3Type == 3 || mp3Type == 6 || mp3Type == 7) {
            recordFalse.setVisibility(View.VISIBLE);
            recordTrue.setVisibility(View.VISIBLE);
            record.setVisibility(View.GONE);
            customViewBg.setVisibility(View.VISIBLE);
            upload.setVisibility(View.GONE);
            resultBg.setVisibility(View.GONE);
            platRecord.setVisibility(View.GONE);
        } else {
            recordFalse.setVisibility(View.GONE);
            recordTrue.setVisibility(View.GONE);
            record.setVisibility(View.VISIBLE);
            customViewBg.setVisibility(View.GONE);
            upload.setVisibility(View.VISIBLE);
            platRecord.setVisibility(View.VISIBLE);
        }
        record.setOnClickListener(this);
        recordFalse.setOnClickListener(this);
        recordTrue.setOnClickListener(this);
        wordName.setOnClickListener(this);
        recordSkip.setOnClickListener(this);
        rangeSelection.setOnClickListener(this);
        upload.setOnClickListener(this);
        platRecord.setOnClickListener(this);
        // Returning true consumes every touch, so record works as press-and-hold. DOWN starts an
        // evaluation that writes the word's wav file, UP or CANCEL stops the engine, and the score
        // then arrives in mResultListener.
        record.setOnTouchListener((view1, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                recordBg.setVisibility(View.VISIBLE);
                anim.setAnimation(rotate);
                strtEvaluate(mp3Util.getWord(), mp3Util.getWord() + types[mp3Type % 2]);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                recordBg.setVisibility(View.GONE);
                anim.clearAnimation();
                mEngine.stop();
            }
            return true;
        });
    }

    /**
     * Converts the wav recorded in the record directory to MP3; the result comes back through
     * callback, which starts the upload.
     */
    final void setAndroidAudioConverter() {
        File wavFile = new File(MusicUtil.getUserDir() + "iflytek/record/", mp3Util.getWord() + types[mp3Type % 2]);
        AndroidAudioConverter.with(getContext())
                .setFile(wavFile)
                .setFormat(AudioFormat.MP3)
                .setCallback(callback)
                .convert();
    }

    /**
     * On success the converted file is uploaded under the ".mp3" form of the local name. On
     * failure the dialog shown by the caller is dismissed.
     */
    private IConvertCallback callback = new IConvertCallback() {
        @Override
        public void onSuccess(File convertedFile) {
            submitMp3(mp3Util.getWord() + types[mp3Type % 2].replace(".wav", ".mp3"), convertedFile);
        }

        @Override
        public void onFailure(Exception error) {
            showTip(error.toString());
            dialog.dismiss();
        }
    };

    @Override
    public void onClick(View view) {
        // Accept: with a repeat range, the downloaded MP3 is first clipped to startTime..endTime
        // into the "cut.mp3" file and that clip is uploaded; without one, state "3" is submitted
        // directly.
        if (view == recordTrue) {
            dialog.show();
            if (isRepeater) {
                // Clipping does file I/O, so it runs on a separate thread. Its error handling is
                // posted to dialogHandler because the dialog and Toast must be touched on that
                // handler's thread.
                new Thread(() -> {
                    String source = MusicUtil.getUserDir() + "iflytek/record/" + mp3Util.getWord() + types[mp3Type % 2].replace(".wav", ".mp3");
                    // For word "apple" with the en suffix, source is ".../appleen.mp3" and the
                    // clip is ".../appleencut.mp3". The clip is still uploaded under the name
                    // "appleen.mp3".
                    String timerPath = MusicUtil.getUserDir() + "iflytek/record/" + mp3Util.getWord() + types[mp3Type % 2].replace(".wav", "cut.mp3");
                    try {
                        if (CaoZuoMp3Utils.clip(source, timerPath, startTime, endTime))
                            submitMp3(mp3Util.getWord() + types[mp3Type % 2].replace(".wav", ".mp3"), new File(timerPath));
                        else
                            dialogHandler.post(() -> {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                            });
                    } catch (IOException e) {
                        dialogHandler.post(() -> {
                            dialog.dismiss();
                            Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                        });
                    }
                }).start();
            } else {
                updateMp3Data("3");
            }
        } else if (view == recordFalse) {
            dialog.show();
            updateMp3Data("2");
        } else if (wordName == view) {
            sendPlayMp3Broadcast();
        } else if (view == recordSkip) {
            dialog.show();
            updateMp3Data("2");
        } else if (view == rangeSelection) {
            sendRangeSelectionBroadcast();
        } else if (view == upload) {
            dialog.show();
            setAndroidAudioConverter();
        } else if (view == platRecord) {
            String wavPath = MusicUtil.getUserDir() + "iflytek/record/" + mp3Util.getWord() + types[mp3Type % 2];
            File wavFile = new File(wavPath);
            if (wavFile.exists()) {
                mEngine.playback(wavPath);
            } else {
                L.t(getContext(), "No recorded files were found");
            }
        }
    }

    /**
     * Short toast centered on screen, used for every error and status message here.
     */
    private void showTip(String str) {
        Toast toast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any pending auto-stop timer is cancelled on every visibility change, whether the page is
        // shown or hidden.
        initTimer(true);
        this.isVisibleToUser = isVisibleToUser;
        if (isOnResume)
            sendPlayMp3Broadcast();
        // Hiding clears the score panel, so a returning user does not see a stale result. The null
        // check covers a hint arriving before onCreateView has bound resultBg.
        if (!isVisibleToUser) {
            if (resultBg != null)
                resultBg.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the MP3 as a multipart file and parses the reply as
     * RequestResult<SyntheticAudioGson>. On ret "0" the returned URL is kept in enUrl and stored
     * on mp3Util by accent parity, then the second request follows; ret "2000" calls repeatLogin.
     */
    private void submitMp3(String mp3Name, File mp3File) {
        YcPostBuild.post().url("https://api.app-host.example/api_upload/service").addParams("file", "file").addFile("file", mp3Name, mp3File).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                showTip("上传文件错误");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("uploadFile", response);
                Gson gson = new Gson();
                RequestResult requestResult = gson.fromJson(response, new TypeToken<RequestResult<SyntheticAudioGson>>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    SyntheticAudioGson curSyntheticAudio = (SyntheticAudioGson) requestResult.data;
                    enUrl = curSyntheticAudio.url;
                    if (mp3Type % 2 == 0)
                        mp3Util.setEn_mp3(enUrl);
                    else
                        mp3Util.setAm_mp3(enUrl);
                    // A clipped upload is recorded with state "3", which also resets the repeat
                    // range; a plain recording upload goes through submitMp3Data with state "1".
                    if (isRepeater) {
                        updateMp3Data("3");
                    } else {
                        submitMp3Data();
                    }
                } else if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                } else {
                    dialog.dismiss();
                    showTip("上传文件错误");
                }
            }
        }).Build();
    }

    /**
     * Written only by a successful submitMp3 and sent as mp3_url by both update requests, so it
     * holds the URL of the most recent upload from this page.
     */
    private String enUrl = "";

    /**
     * Records the uploaded URL with state "1". On ret "0" it marks mp3Util submitted and
     * broadcasts SUBMIT_SUCCESS; unlike updateMp3Data it leaves the repeat range untouched.
     */
    private void submitMp3Data() {
        YcPostBuild.post().url("https://api.app-host.example/api_word/update").addParams("word", mp3Util.getWord()).addParams("type", submitMp3Type).addParams("mp3_url", enUrl).addParams("state", "1").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                showTip("上传失败");
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                RequestResult requestResult = gson.fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    dialog.dismiss();
                    mp3Util.setSubmit(true);
                    sendSubmitSuccessBroadcast();
                } else if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                } else {
                    dialog.dismiss();
                    showTip("上传失败");
                }
            }
        }).Build();
    }

    /**
     * Sends a review state for the word: "2" from reject or skip, "3" from accept or after a
     * clipped upload. Success marks mp3Util submitted and clears the repeat range.
     */
    private void updateMp3Data(String state) {
        YcPostBuild.post().url("https://api.app-host.example/api_word/update").addParams("word", mp3Util.getWord()).addParams("type", submitMp3Type).addParams("mp3_url", enUrl).addParams("state", state).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                showTip("提交失败");
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                RequestResult requestResult = gson.fromJson(response, new TypeToken<RequestResult>() {
                }.getType());
                if (requestResult.ret.equals("0")) {
                    dialog.dismiss();
                    mp3Util.setSubmit(true);
                    isRepeater = false;
                    startTime = 0;
                    endTime = 0;
                    // The cleared range is broadcast before SUBMIT_SUCCESS, so the MUSIC_REPEATER
                    // message carries isRepeater false with times 0 and 0.
                    sendMusicRepeaterBroadcast();
                    sendSubmitSuccessBroadcast();
                } else if ("2000".equals(requestResult.ret)) {
                    repeatLogin();
                } else {
                    dialog.dismiss();
                    showTip("提交失败");
                }
            }
        }).Build();
    }

    /**
     * Not cancelable by back or outside touch, so it stays up until one of the network or
     * conversion callbacks dismisses it.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("上传音频中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    /**
     * Registered on the activity each time the view is created and unregistered in onDestroy.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.record.NewRecordActivity.ONPREPARED");
        intentFilter.addAction("com.yctlw.ycwy.record.NewRecordActivity.MUSIC_PROGROSS");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Every page's fragment receives these broadcasts, so each branch acts only when pagerPosition
     * matches. A missing extra reads as 0 and therefore matches page 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.record.NewRecordActivity.ONPREPARED")) {
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                if (position == pagerPosition) {
                    // ONPREPARED triggers the waveform, either drawn from the cache or downloaded
                    // and built.
                    initWave();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.record.NewRecordActivity.MUSIC_PROGROSS")) {
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                if (position == pagerPosition) {
                    boolean isRepeater = intent.getBooleanExtra("isRepeater", false);
                    int progress = intent.getIntExtra("progress", 0);
                    // Playback progress from the host is forwarded together with its repeat flag;
                    // -1 is passed as the duration argument in this call.
                    repeatControllView.setProgress(progress, -1, isRepeater);
                }
            }
        }
    };

    /**
     * Lets the host react to a finished submission for this page.
     */
    private void sendSubmitSuccessBroadcast() {
        Intent mIntent = new Intent();
        mIntent.setAction(SUBMIT_SUCCESS);
        mIntent.putExtra("pagerPosition", position);
        getContext().sendBroadcast(mIntent);
    }

    /**
     * Carries the current range state, which is either a freshly chosen range or the zeroed values
     * after a successful updateMp3Data.
     */
    private void sendMusicRepeaterBroadcast() {
        Intent mIntent = new Intent();
        mIntent.setAction(MUSIC_REPEATER);
        mIntent.putExtra("pagerPosition", position);
        mIntent.putExtra("isRepeater", isRepeater);
        mIntent.putExtra("startTime", startTime);
        mIntent.putExtra("endTime", endTime);
        getContext().sendBroadcast(mIntent);
    }

    /**
     * Sent once the waveform is on screen, whether it came from the cache or a fresh build.
     */
    private void sendWaveSuccessBroadcast() {
        Intent mIntent = new Intent();
        mIntent.setAction(WAVE_SUCCESS);
        mIntent.putExtra("pagerPosition", position);
        getContext().sendBroadcast(mIntent);
    }

    /**
     * The only broadcast without a pagerPosition extra.
     */
    private void sendRangeSelectionBroadcast() {
        Intent mIntent = new Intent();
        mIntent.setAction(RANGE_SELECTION);
        getContext().sendBroadcast(mIntent);
    }

    /**
     * Sent only while the page is visible and only when mp3Type is not 0 or 1; every caller goes
     * through these checks.
     */
    private void sendPlayMp3Broadcast() {
        if (!isVisibleToUser)
            return;
        if (mp3Type == 0 || mp3Type == 1)
            return;
        Intent mIntent = new Intent();
        mIntent.setAction(PLAY_MP3);
        mIntent.putExtra("pagerPosition", position);
        getContext().sendBroadcast(mIntent);
    }

    /**
     * Runs on the Timer's thread and stops the engine, ending a recording after the scheduled
     * delay.
     */
    class WordPlayTask extends TimerTask {

        @Override
        public void run() {
            mEngine.stop();
        }
    }

    /**
     * Cancels the pending task and the timer, then drops the timer. A cancelled java.util.Timer
     * cannot schedule again, so initTimer() must build a new one.
     */
    private void initTimer(boolean isCancel) {
        if (isCancel && timer != null) {
            if (wordPlayTask != null) {
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Starts a recording that stops automatically after 2000 ms. Any previous task is cancelled
     * first, so only one stop is ever pending, and the stop is scheduled before the evaluation
     * starts.
     */
    private void initTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (wordPlayTask != null) {
            wordPlayTask.cancel();
        }
        wordPlayTask = new WordPlayTask();
        timer.schedule(wordPlayTask, 2000);
        showTip("开始录制");
        strtEvaluate(mp3Util.getWord(), mp3Util.getWord() + types[mp3Type % 2]);
    }

    /**
     * Message 0 comes from the waveform writer's completion. It caches the waveform on mp3Util so
     * later ONPREPARED events skip the download, draws it, and then reports WAVE_SUCCESS.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mp3Util.setmSoundFile(mSoundFile);
                customView.setCheapSoundFile(mediaPlayer.getDuration(), mSoundFile);
                sendWaveSuccessBroadcast();
            }
        }
    };

    /**
     * Uses the waveform cached on mp3Util when present. Otherwise it downloads the accent's MP3 by
     * parity, and when that URL is empty nothing is drawn and no WAVE_SUCCESS is sent.
     */
    private void initWave() {
        if (mp3Util.getmSoundFile() == null) {
            String mp3Uri;
            if (mp3Type % 2 == 0) {
                mp3Uri = mp3Util.getEn_mp3();
            } else {
                mp3Uri = mp3Util.getAm_mp3();
            }
            if (!TextUtils.isEmpty(mp3Uri))
                downLrcFile(MusicUtil.getUserDir() + "iflytek/record/", mp3Util.getWord() + types[mp3Type % 2].replace(".wav", ".mp3"), mp3Uri);
        } else {
            customView.setCheapSoundFile(mediaPlayer.getDuration(), mp3Util.getmSoundFile());
            sendWaveSuccessBroadcast();
        }
    }

    /**
     * Downloads into the record directory under the ".mp3" form of the local name, for example
     * "appleen.mp3". That file is also the source the clip path reads, so clipping depends on this
     * download having run.
     */
    private void downLrcFile(String destFileDir, String destFileName, String url) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(destFileDir, destFileName) {
                    @Override
                    public void onResponse(File response, int id) {
                        // Builds the waveform from the downloaded file; completion only stores the
                        // result and signals the handler, and progress reports are ignored.
                        PcmWaveFileHelper.write(response.getAbsolutePath(), mp3Util.getWord_no(), new IPcmWaveFileWriter.WriterProgressListener() {
                            @Override
                            public void onCompelet(PcmWaveFileInfo soundFile) {
                                mSoundFile = soundFile;
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void reportProgress(double fractionCompelet) {
                            }

                            @Override
                            public void onFailed() {
                                showTip("绘制波形出错");
                            }
                        });
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showTip("下载音频出错");
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerMyReceiver in onCreateView.
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * onResult is marshalled to the UI thread. An overall score of 80 or more converts and uploads
     * the recording straight away; a lower score shows the overall score plus per-syllable stress
     * and per-phone breakdowns instead.
     */
    ResultListener mResultListener = new ResultListener() {

        @Override
        public void onResult(JSONObject result) {
            getActivity().runOnUiThread(() -> {
                Gson gson = new Gson();
                SSoundWordResultGson sSoundWordResultGson = gson.fromJson(result.toString(), new TypeToken<SSoundWordResultGson>() {
                }.getType());
                int overall = sSoundWordResultGson.result.overall;
                if (overall >= 80) {
                    dialog.show();
                    setAndroidAudioConverter();
                } else {
                    resultBg.setVisibility(View.VISIBLE);
                    overallTv.setText(String.valueOf(overall));
                    String strStress = "";
                    String strPhone = "";
                    String myChar;
                    String myCharB;
                    // Each detail adds one bracketed group to both strStress and strPhone; a
                    // detail without stress data gives "[]" in the stress line.
                    for (SSoundWordDetailUtil util : sSoundWordResultGson.result.details) {
                        List<Boolean> isStress = new ArrayList<>();
                        int score;
                        String str = "";
                        // A syllable with ref 1 is stressed: it is prefixed with an apostrophe and
                        // colored by whether its score equals 1. isStress gets one entry per
                        // underscore-separated phone of every syllable.
                        if (util.stress != null) {
                            for (SSoundWordStressUtil s : util.stress) {
                                boolean isP = false;
                                boolean isCorrect = false;
                                boolean isMark = false;
                                if (s.ref == 1) {
                                    isP = true;
                                    isMark = true;
                                    isCorrect = s.score == 1;
                                }
                                String syllable = "";
                                // For syllables "a_b" with ref 1 and "c" with ref 0, isStress
                                // becomes [true, false, false], so only phone a receives the
                                // stress mark below.
                                for (String w : s.myChar.split("_")) {
                                    myCharB = SSoundUtil.getIPA88UK(w);
                                    syllable += myCharB;
                                    // only the first phone of a stressed syllable is marked
                                    if (isMark) {
                                        isStress.add(isMark);
                                        isMark = !isMark;
                                    } else
                                        isStress.add(isMark);
                                }
                                if (isP) {
                                    myChar = "'" + syllable;
                                    if (isCorrect)
                                        syllable = "<font color='#27c277'>" + myChar + "</font>";
                                    else
                                        syllable = "<font color='#ff0000'>" + myChar + "</font>";
                                }
                                str += syllable;
                            }
                        }
                        strStress += "[" + str + "]";
                        str = "";
                        // isStress is read by phone index, which relies on the stress syllables
                        // splitting into as many phones as util.phone holds. An empty list means
                        // no stress marks.
                        for (int i = 0; i < util.phone.size(); i++) {
                            score = util.phone.get(i).score;
                            if (isStress.size() != 0) {
                                if (isStress.get(i))
                                    myChar = "'" + SSoundUtil.getIPA88UK(util.phone.get(i).myChar);
                                else
                                    myChar = SSoundUtil.getIPA88UK(util.phone.get(i).myChar);
                            } else
                                myChar = SSoundUtil.getIPA88UK(util.phone.get(i).myChar);
                            // Four score bands, each with its own color: 80 and above, 70 to 79,
                            // 60 to 69, and below 60. For example, a score of 75 falls in the
                            // second band.
                            if (score >= 80) {
                                str += "<font color='#27c277'>" + myChar + "</font>";
                            } else if (score >= 70) {
                                str += "<font color='#0000FF'>" + myChar + "</font>";
                            } else if (score >= 60) {
                                str += "<font color='#FF9800'>" + myChar + "</font>";
                            } else {
                                str += "<font color='#ff0000'>" + myChar + "</font>";
                            }
                        }
                        strPhone += "[" + str + "]";
                    }
                    // The font-tag strings built above are handed to Utils.getSpanned before
                    // display.
                    stressTv.setText(Utils.getSpanned(strStress));
                    phoneTv.setText(Utils.getSpanned(strPhone));
                }


            });

        }

        // The remaining engine callbacks are empty; recording is ended only by touch release or by
        // WordPlayTask.
        @Override
        public void onReady() {

        }

        @Override
        public void onBegin() {

        }

        @Override
        public void onRecordingBuffer(byte[] data, int len) {

        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onPlayCompeleted() {

        }

        @Override
        public void onUpdateVolume(int volume) {

        }

        @Override
        public void onRecordLengthOut() {

        }

        @Override
        public void onFrontVadTimeOut() {

        }

        @Override
        public void onBackVadTimeOut() {

        }

        @Override
        public void onEnd(int errId, String savePath) {

        }
    };

    /**
     * 开始评测
     */
    private void strtEvaluate(String strText, String wavName) {
        try {
            JSONObject param = new JSONObject();
            param.put("coreType", "en.word.score");
            param.put("refText", strText);
            param.put("rank", 100);
            param.put("phdet", 1);
            mEngine.setListener(mResultListener);

            mEngine.setWavPath(MusicUtil.getUserDir() + "iflytek/record/" + wavName);
            JSONObject start = mEngine.buildStartJson("guest", param);
            mEngine.setStartCfg(start);
            mEngine.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the clip thread posts its
     * dialog and Toast work through it.
     */
    Handler dialogHandler = new Handler();
}
