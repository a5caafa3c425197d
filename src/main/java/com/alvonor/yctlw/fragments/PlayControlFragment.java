/*
 * Drives the player's control strip: play and pause, previous and next, play mode, a percentage
 * seek bar, read-along repeat with its count and speed panels, and marker editing that inserts
 * silence into, splits or removes ranges of the current track. Playback commands go out through
 * static MusicUtil and MusicPlayService calls, and state comes back as broadcasts handled by
 * myReceiver, which is registered in onViewCreated and unregistered in onDestroyView. The three
 * marker lists are reloaded when the duration broadcast arrives with a track loaded. Short clicks
 * on the edit buttons add or undo one marker, save the list through Utils and redraw seekBarView.
 * Long clicks run the batch clip-and-merge work on a new thread and report back through
 * dialogHandler. The controlType field lets only one kind of edit collect markers at a time, and
 * edits announce it to SoundShapFragment with a CONTROL_TYPE_CHANGE broadcast.
 */
package com.alvonor.yctlw.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.onlinemall.NewGradeActivity;
import com.alvonor.yctlw.record.XFRecordActivity;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.utils.CaoZuoMp3Utils;
import com.alvonor.yctlw.utils.CutUtil;
import com.alvonor.yctlw.utils.CutUtilSortComparator;
import com.alvonor.yctlw.utils.DeleteAudioUtil;
import com.alvonor.yctlw.utils.DeleteAudioUtilSortComparator;
import com.alvonor.yctlw.utils.FileUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WaveUtil;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.RecordMusicDialog;
import com.alvonor.yctlw.views.SeekBarView;
import com.alvonor.yctlw.views.ShearDialog;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as both the click and the long-click listener for the panel and edit buttons. onClick
 * tells views apart by identity and performs single-step actions, while onLongClick runs the batch
 * form of the same edit. The play, previous, next, mode and read-along buttons get their own
 * anonymous listeners instead.
 */
public class PlayControlFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener {
    private TextView toNewGrade;
    private TextView modeBT;
    private TextView priviousBT;
    private ImageView playBT;
    private TextView nextBT;
    private Button playKuaiTui;
    private Button playKuaiJin;//快进
    private Button playRepeatStop;
    private Button playGen;//跟读
    private Button playGen2;//跟读2
    private TextView start_time;
    private TextView end_time;
    private SeekBar music_seek;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, MUSIC_CURRENT
     * broadcasts leave the bar and time labels alone, so the thumb does not jump back under the
     * user's finger.
     */
    private boolean isTouchSeekBar = false;
    private LinearLayout repeat_ll;
    private Button repeat_bt;
    private Button repeat_1;
    private Button repeat_2;
    private Button repeat_3;

    private Button control_1p5x;
    private Button control_1x;
    private Button control_2x;
    private Button control_0p5x;
    private LinearLayout control_ll;
    private Button control_0p25x;

    private ShearDialog shearDialog;
    private ImageButton shear;

    private Button cha;
    private Button cut;
    private Button delete;
    private Button recall;
    private LoadingDialog dialog;

    private SeekBarView seekBarView;
    private String musicId = "";
    /**
     * -1 means no edit is collecting markers. cha, cut and delete each refuse to run while another
     * type is held. The type is released to -1 by a track's duration broadcast, the insert and
     * delete batches, the marker-based cut batch, a long-click recall, or a short recall on an
     * already empty list.
     */
    private int controlType = -1;//0插1截2删
    /**
     * Insert marks for the current track, kept in the order they were added so a short recall can
     * drop the newest one; each CutUtil carries a time and a silence count. The list is replaced
     * from storage (type 0), or by an empty list, whenever MUSIC_DURATION arrives with a track
     * loaded.
     */
    private List<CutUtil> chaUtils;
    /**
     * Split marks, stored as type 1 and kept in insertion order; only the time of each CutUtil is
     * used when splitting.
     */
    private List<CutUtil> cutUtils;
    /**
     * Ranges to remove, stored as type 2. The delete batch sorts this list in place with
     * DeleteAudioUtilSortComparator, so after a batch the last entry, which a short recall
     * removes, follows that comparator's order instead of insertion order.
     */
    private List<DeleteAudioUtil> deleteAudioUtils;

    /**
     * Prefix of SharedPreferences boolean keys for hint dialogs; the dialog's type is appended to
     * it, so type 3 gives "REPEAT3", the key read into tipZiRepeat.
     */
    private String KEY = "REPEAT";
    /**
     * Read once in onViewCreated. When it is true, switching the lyric view to type 4 without a
     * user lyric file shows the repeat hint. A change made through the hint's checkbox is
     * therefore seen only after the view is created again.
     */
    private boolean tipZiRepeat;
    private MessageDialog tipRepeatDialog;
    /**
     * Built on the first non-empty score list and reused afterwards; initData swaps in each new
     * list.
     */
    private RecordMusicDialog recordMusicDialog;


    /**
     * Horizontal dialog shown while the wave file for a first play is being written; its state is
     * changed only by mPlayHandler.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Moves wave-file writer events onto the thread that built the fragment, normally the main
     * thread, because a Handler made without a Looper binds to the constructing thread. Codes: 1
     * opens the dialog at zero, 3 sets progress, 4 closes it and continues playback as chosen by
     * arg1, and 2 just closes it after a failure.
     */
    private Handler mPlayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reset first, so a dialog reused from an earlier write does not open at its
                    // old value.
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 3:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case 4:
                    mProgressDialog.dismiss();
                    // 0 resumes the track at its last saved position, 1 goes to the previous track
                    // and 2 to the next. The one sender in this class, writeWaveFileCompelete(0),
                    // asks for a resume.
                    int notiType = msg.arg1;
                    if (notiType == 0) {
                        MusicUtil.refreshProgress(getActivity(), currentMusic, MusicUtil.getLastPlayProgress(getActivity()));
                    } else if (notiType == 1) {
                        MusicUtil.priviousPlay(getActivity());
                    } else if (notiType == 2) {
                        MusicUtil.nextPlay(getActivity());
                    }
                    break;
                case 2:
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Read-along state: 0 is off, 1 or 2 belongs to one of the two read-along buttons, and 1 to 3
     * is set when a count is picked from repeat_ll through setRepeatAnimator. The two buttons'
     * listeners branch on this value to decide between starting, switching and stopping.
     */
    private int copyType;
    /**
     * Flipped only by setRepeatAnimator. STOP_REPEAT uses it to choose between animating repeat_ll
     * shut and resetting its buttons directly.
     */
    private boolean isOpen;//跟读是否展开
    private boolean isDobleOpen;//倍速是否展开
    /**
     * Last speed option code passed to setControlDoubleAnimator, kept so that tapping
     * playRepeatStop closes the panel on the same choice. It starts at 1, the 1.5x option.
     */
    private int copeDoubleType = 1;
    private MusicBean currentMusic;
    /**
     * Hashes an output audio path into part of a lyric file name, so each generated mp3 gets its
     * own _temp lyric file.
     */
    private Md5FileNameGenerator nameGenerator;

    /**
     * Inflates without a parent; the fragment manager attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_control_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameGenerator = new Md5FileNameGenerator();
        initView(view);
        // Views are bound before the receiver is registered, because the receiver's branches
        // update them. The loading dialog is also created here, before any long click can show it.
        registerMyReceiver();
        initLoadingDialog();
        // Reads "REPEAT3". The hint dialog's checkbox writes that same key as the negation of its
        // checked state, so ticking it stores false and stops the hint on later views.
        tipZiRepeat = SharedPreferencesUtil.getBoolean(getContext(), KEY + "3");
    }

    /**
     * Binds every widget, sets the fragment as listener for the panel and edit buttons, installs
     * the dedicated listeners, prepares the progress dialog and sets edit-button visibility by
     * role.
     */
    private void initView(View view) {
        toNewGrade = (TextView) view.findViewById(R.id.to_new_grade);// 去新高度
        modeBT = (TextView) view.findViewById(R.id.modeBT);// 播放模式
        priviousBT = (TextView) view.findViewById(R.id.play_privious);// 上一首
        playBT = (ImageView) view.findViewById(R.id.play_bt);// 开始暂停
        nextBT = (TextView) view.findViewById(R.id.play_next);// 下一首
        playKuaiTui = (Button) view.findViewById(R.id.play_kuaitui);// 快退
        playKuaiJin = (Button) view.findViewById(R.id.play_kuaijin);// 快进
        playRepeatStop = (Button) view.findViewById(R.id.play_repeat_stop);// 设置x倍速
        playGen = (Button) view.findViewById(R.id.play_gen);// 跟读
        playGen2 = (Button) view.findViewById(R.id.play_gen_2);// 跟读2
        start_time = (TextView) view.findViewById(R.id.start_time);
        end_time = (TextView) view.findViewById(R.id.end_time);
        music_seek = (SeekBar) view.findViewById(R.id.music_seek);
        repeat_ll = (LinearLayout) view.findViewById(R.id.repeat_ll);
        repeat_bt = (Button) view.findViewById(R.id.repeat_bt);
        repeat_1 = (Button) view.findViewById(R.id.repeat_1);
        repeat_2 = (Button) view.findViewById(R.id.repeat_2);
        repeat_3 = (Button) view.findViewById(R.id.repeat_3);

        control_1x = (Button) view.findViewById(R.id.control_1x);
        control_1p5x = (Button) view.findViewById(R.id.control_1p5x);
        control_2x = (Button) view.findViewById(R.id.control_2x);
        control_0p5x = (Button) view.findViewById(R.id.control_0p5x);
        control_ll = (LinearLayout) view.findViewById(R.id.control_ll);
        control_0p25x = (Button) view.findViewById(R.id.control_0p25x);

        shear = (ImageButton) view.findViewById(R.id.shear);// 截
        cha = (Button) view.findViewById(R.id.play_cha);// 插
        cut = (Button) view.findViewById(R.id.play_cut);// 剪
        delete = (Button) view.findViewById(R.id.play_delete);// 删
        recall = (Button) view.findViewById(R.id.play_recall);// 撤销

        seekBarView = (SeekBarView) view.findViewById(R.id.seek_view);
        seekBarView.invalidate();

        repeat_bt.setOnClickListener(this);
        repeat_1.setOnClickListener(this);
        repeat_2.setOnClickListener(this);
        repeat_3.setOnClickListener(this);
        control_1p5x.setOnClickListener(this);
        control_1x.setOnClickListener(this);
        control_2x.setOnClickListener(this);
        control_0p5x.setOnClickListener(this);
        control_0p25x.setOnClickListener(this);
        playRepeatStop.setOnClickListener(this);
        playKuaiJin.setOnClickListener(this);
        playKuaiTui.setOnClickListener(this);
        toNewGrade.setOnClickListener(this);
        shear.setOnClickListener(this);
        cha.setOnClickListener(this);
        cut.setOnClickListener(this);
        recall.setOnClickListener(this);
        delete.setOnClickListener(this);

        // Only the four edit buttons get long clicks, and each one starts the batch form of its
        // action in onLongClick.
        cha.setOnLongClickListener(this);
        delete.setOnLongClickListener(this);
        cut.setOnLongClickListener(this);
        recall.setOnLongClickListener(this);

        setProviousClick();
        setPlayClick();
        setNextClick();
        setPlayModeBT();
        setModeBtText();
        setKuaiTuiClick();
        setSeekBarListener();
        setExitBt();

        initProgressDialog();

        //学生隐藏剪、插、删、撤回

        if (MusicApplication.isStudent) {
            // MusicApplication.isStudent hides insert, cut, recall and delete; shear and the
            // playback controls stay visible in both cases.
            cut.setVisibility(View.GONE);
            cha.setVisibility(View.GONE);
            recall.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        } else {
            cut.setVisibility(View.VISIBLE);
            cha.setVisibility(View.VISIBLE);
            recall.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is cancelable and its cancel listener is empty, so cancelling only hides it.
     * Nothing here stops the writer, and a later code 4 or 2 still reaches mPlayHandler.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Each tap sets the mode that follows the service's current number: 1 leads to all-cycle, 2 to
     * order, 3 to shuffle, 4 to single cycle, and any other value to order play.
     */
    private void setPlayModeBT() {
        modeBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int playMode = MusicPlayService.getPlayMode();
                switch (playMode) {
                    case 1:
                        MusicUtil.setPlayModeAllCycle(getActivity());
                        break;
                    case 2:
                        MusicUtil.setPlayModeOrderPlay(getActivity());
                        break;
                    case 3:
                        MusicUtil.setPlayModeShufflePlay(getActivity());
                        break;
                    case 4:
                        MusicUtil.setPlayModeSigleCycle(getActivity());
                        break;
                    default:
                        MusicUtil.setPlayModeOrderPlay(getActivity());
                        break;
                }

                // The label is refreshed 100 ms later from MusicPlayService.getPlayMode rather
                // than at once, so it shows the mode the service reports after the MusicUtil call,
                // not the one just requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setModeBtText();
                    }
                }, 100);
            }
        });
    }

    /**
     * Posts code 1, so the progress dialog opens at zero on the handler's thread.
     */
    private void startWriteWaveFile() {
        mPlayHandler.sendEmptyMessage(1);
    }

    private void setProviousClick() {
        priviousBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtil.priviousPlay(getActivity());
            }
        });
    }

    /**
     * Nothing happens without a current track. On a track's first play, the track resumes at its
     * last saved position if its PCM wave file can already be played. Otherwise that file is
     * written first behind a progress dialog, and playback resumes on completion. Later taps
     * toggle pause and continue and swap the icon.
     */
    private void setPlayClick() {
        playBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field, which the handler's code 4 uses for the resume after the
                // wave file is written.
                currentMusic = MusicPlayService.getCurrentMusic(getActivity());
                MusicPlayService.getMediaPlayer();
                if (currentMusic == null) {
                    return;
                }
                if (MusicPlayService.isFirstPlay()) {
                    if (PcmWaveFileHelper.canPlay(currentMusic.getUrl(), currentMusic.getId())) {
                        MusicUtil.refreshProgress(getActivity(), currentMusic, MusicUtil.getLastPlayProgress(getActivity()));
                    } else {
                        // Message 1 is queued before write is called, so it is handled ahead of
                        // any progress or completion message the writer sends.
                        startWriteWaveFile();
                        // The writer callbacks only post messages instead of touching the dialog,
                        // so they may arrive on any thread. Completion sends code 4 with arg1 0,
                        // failure sends code 2, and progress sends code 3.
                        PcmWaveFileHelper.write(currentMusic.getUrl(), currentMusic.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                            @Override
                            public void onCompelet(PcmWaveFileInfo info) {
                                writeWaveFileCompelete(0);
                            }

                            @Override
                            public void onFailed() {
                                mPlayHandler.sendEmptyMessage(2);

                            }

                            @Override
                            public void reportProgress(double progress) {
                                updateProgressDialogProgress(progress);
                            }
                        });
                    }
                } else {
                    // Continuing sets the zhanting drawable and pausing sets bofang. The receiver
                    // also sets zhanting when a track is loaded or repeat starts.
                    if (MusicPlayService.isPause()) {
                        MusicUtil.continuePlay(getActivity(), currentMusic);
                        playBT.setImageResource(R.drawable.zhanting);
                    } else {
                        MusicUtil.pausePlay(getActivity(), currentMusic);
                        playBT.setImageResource(R.drawable.bofang);
                    }
                }
            }
        });
    }

    private void setNextClick() {
        nextBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicUtil.nextPlay(getActivity());
            }
        });
    }

    /**
     * Wraps the completion as code 4, with the follow-up action in arg1 (0 resume, 1 previous, 2
     * next), and hands it to mPlayHandler.
     */
    private void writeWaveFileCompelete(int next) {
        Message comeleteMsg = Message.obtain();
        comeleteMsg.arg1 = next;
        comeleteMsg.what = 4;
        mPlayHandler.sendMessage(comeleteMsg);
    }


    /**
     * Turns the writer's fraction into a dialog value scaled by the dialog's maximum. For example,
     * a report of 0.42 against a maximum of 100 becomes arg1 42, which code 3 applies on the
     * handler's thread.
     */
    private void updateProgressDialogProgress(double progress) {
        Message prgress_msg = Message.obtain();
        prgress_msg.what = 3;
        prgress_msg.arg1 = (int) (mProgressDialog.getMax() * progress);
        mPlayHandler.sendMessage(prgress_msg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the activity that onViewCreated registered with, so the receiver lives
        // exactly as long as the view.
        unregisterMyReceiver();
    }

    /**
     * Only logs the service's pause flag; the play icon itself is set by the click listener and
     * the receiver.
     */
    private void setPlayBtText() {

        Log.i("iii", "播放状态--" + MusicPlayService.isPause());
    }

    private void setDrawableTop(ImageView top, int rel) {

        top.setImageResource(rel);
    }

    /**
     * Shows the current play mode as an icon plus a label; a number outside 1 to 4 leaves the
     * button unchanged. It is called after a mode tap and on UPDATE_ACTION, MUSIC_CURRENT and
     * MUSIC_DURATION broadcasts.
     */
    private void setModeBtText() {
        int playMode = MusicPlayService.getPlayMode();
        switch (playMode) {
            case 2:
                modeBT.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.btn_all_cycle), null, null);
                modeBT.setText("循环");
                break;
            case 3:
                modeBT.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.cycle_bt_selector), null, null);
                modeBT.setText("顺序");
                break;
            case 4:
                modeBT.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.btn_random), null, null);
                modeBT.setText("随机");
                break;
            case 1:
                modeBT.setCompoundDrawablesWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(getContext(), R.drawable.single_bt_selector), null, null);
                modeBT.setText("单曲");
                break;
            default:
                break;

        }
    }

    /**
     * Wires the two read-along buttons, playGen and playGen2. Both need a parsed lyric from
     * MusicPlayService and show a toast without one. Each button starts its own read-along type,
     * switches over from the other type, or stops read-along when its own type is active.
     */
    private void setKuaiTuiClick() {
        playGen.setOnClickListener(view -> {
            if (MusicPlayService.getLrcBean() == null) {
                L.t(getContext(), "没有字幕文件无法使用该功能");
                return;
            }
            // From off, this branch shows the count options without repeat_1 and hides the 0.5 and
            // 0.25 speed options. It then labels the speed button "1.5倍", sets the service factor
            // to 1.25, and starts type 1.
            if (copyType == 0) {
                repeat_bt.setVisibility(View.VISIBLE);
                repeat_1.setVisibility(View.GONE);
                repeat_2.setVisibility(View.VISIBLE);
                repeat_3.setVisibility(View.VISIBLE);
                control_0p5x.setVisibility(View.GONE);
                control_0p25x.setVisibility(View.GONE);
                playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                playGen2.setTextColor(getResources().getColor(R.color.text_gray9));
                playRepeatStop.setText("1.5倍");
                playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                MusicPlayService.setRepeatX(1.25);
                startORstopRepeat(1);
                copyType = 1;
            } else if (copyType == 2) {
                copyType = 1;
                startORstopRepeat(1);
                playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                playGen2.setTextColor(getResources().getColor(R.color.text_gray9));
            } else {
                // Reached when copyType is 1 or 3, so tapping playGen while its type is active
                // turns read-along off with type 0.
                copyType = 0;
                playGen2.setTextColor(getResources().getColor(R.color.text_gray9));
                startORstopRepeat(0);
            }
        });

        playGen2.setOnClickListener(view -> {
            if (MusicPlayService.getLrcBean() == null) {
                L.t(getContext(), "没有字幕文件无法使用该功能");
                return;
            }

            // Mirror of playGen with type 2: from 0 it starts, from 1 it switches to 2, and from 2
            // or 3 it stops with 0.
            if (copyType == 0) {
                repeat_bt.setVisibility(View.VISIBLE);
                repeat_1.setVisibility(View.GONE);
                repeat_2.setVisibility(View.VISIBLE);
                repeat_3.setVisibility(View.VISIBLE);
                control_0p5x.setVisibility(View.GONE);
                control_0p25x.setVisibility(View.GONE);
                copyType = 2;
                playGen2.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                playGen.setTextColor(getResources().getColor(R.color.text_gray9));
                playRepeatStop.setText("1.5倍");
                playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                MusicPlayService.setRepeatX(1.25);
                startORstopRepeat(2);
            } else if (copyType == 1) {
                copyType = 2;
                startORstopRepeat(2);
                playGen2.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                playGen.setTextColor(getResources().getColor(R.color.text_gray9));
            } else {
                copyType = 0;
                playGen2.setTextColor(getResources().getColor(R.color.text_gray9));
                startORstopRepeat(0);
            }
        });
    }

    /**
     * Opens or closes the speed panel control_ll beside playRepeatStop. Opening makes the panel
     * visible and slides it from playRepeatStop's width to 0. Closing slides it back out; when
     * that animation ends, it hides the chosen option, relabels playRepeatStop and hides the
     * panel. Codes: 0 is 1x, 1 is 1.5x, 2 is 2x, 3 is 停顿, 4 is 0.5秒 and 5 is 0.25x.
     */
    private void setControlDoubleAnimator(final int type) {
        // Stored even when this call only opens the panel, so the next playRepeatStop tap closes
        // it on the same code.
        copeDoubleType = type;
        if (isDobleOpen) {
            isDobleOpen = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(control_ll, "translationX", 0, playRepeatStop
                    .getWidth());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    switch (type) {
                        case 0:
                            control_1x.setVisibility(View.GONE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("1倍");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 1:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.GONE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("1.5倍");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 2:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.GONE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("2倍");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 3:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.GONE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            // Code 3 greys the label instead of highlighting it; STOP_REPEAT uses
                            // this code to close an open panel.
                            playRepeatStop.setText("停顿");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.text_gray9));
                            break;
                        case 4:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.GONE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("0.5秒");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 5:
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.GONE);
                            playRepeatStop.setText("0.25倍");
                            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                    }

                    // While user read-along runs, the 0.5 and 0.25 options stay hidden whatever
                    // the code, as the read-along buttons also hide them when they start.
                    if (MusicPlayService.getIsUserRepeat()) {
                        control_0p5x.setVisibility(View.GONE);
                        control_0p25x.setVisibility(View.GONE);
                    }
                    control_ll.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            control_ll.setVisibility(View.VISIBLE);
            isDobleOpen = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(control_ll, "translationX", playRepeatStop
                    .getWidth(), 0);
            animator.start();
        }
    }

    /**
     * Same pattern for the read-along count panel repeat_ll, which slides in from the left by
     * playGen's width. Closing with 0 hides repeat_bt, shows all three counts and sets playGen
     * back to "跟读". Closing with 1 to 3 hides that count's button and shows the digit on playGen.
     */
    private void setRepeatAnimator(final int type) {
        // copyType changes at once rather than when the animation ends, so the read-along buttons
        // see the new state even mid-slide.
        copyType = type;
        if (isOpen) {
            isOpen = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(repeat_ll, "translationX", 0, -playGen.getWidth());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    switch (type) {
                        case 0:
                            repeat_bt.setVisibility(View.GONE);
                            repeat_1.setVisibility(View.VISIBLE);
                            repeat_2.setVisibility(View.VISIBLE);
                            repeat_3.setVisibility(View.VISIBLE);
                            playGen.setText("跟读");
                            playGen.setTextColor(getResources().getColor(R.color.text_gray9));
                            break;
                        case 1:
                            repeat_bt.setVisibility(View.VISIBLE);
                            repeat_1.setVisibility(View.GONE);
                            repeat_2.setVisibility(View.VISIBLE);
                            repeat_3.setVisibility(View.VISIBLE);
                            playGen.setText("1");
                            playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 2:
                            repeat_bt.setVisibility(View.VISIBLE);
                            repeat_1.setVisibility(View.VISIBLE);
                            repeat_2.setVisibility(View.GONE);
                            repeat_3.setVisibility(View.VISIBLE);
                            playGen.setText("2");
                            playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                        case 3:
                            repeat_bt.setVisibility(View.VISIBLE);
                            repeat_1.setVisibility(View.VISIBLE);
                            repeat_2.setVisibility(View.VISIBLE);
                            repeat_3.setVisibility(View.GONE);
                            playGen.setText("3");
                            playGen.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
                            break;
                    }
                    repeat_ll.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            repeat_ll.setVisibility(View.VISIBLE);
            isOpen = true;
            ObjectAnimator animator = ObjectAnimator.ofFloat(repeat_ll, "translationX", -playGen.getWidth(), 0);
            animator.start();
        }
    }

    private void setExitBt() {
    }

    /**
     * Seeking happens only when the thumb is released; onProgressChanged is empty, and
     * isTouchSeekBar holds off broadcast updates during the drag.
     */
    private void setSeekBarListener() {
        music_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouchSeekBar = false;
                MusicBean music = MusicPlayService.getCurrentMusic(getActivity());
                if (music != null) {
                    int progress = seekBar.getProgress();
                    // The bar runs from 0 to 100, so the release converts a percentage into a
                    // position in getDuration's units. For example, progress 25 on a duration of
                    // 200000 gives 25 × 200000 / 100 = 50000, which is sent through
                    // MusicUtil.refreshProgress.
                    int currentPosition = (progress * music.getDuration()) / 100;
                    MusicUtil.refreshProgress(getActivity(), music, currentPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouchSeekBar = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * Registers on the host activity for the player's custom actions; it must be paired with
     * unregisterMyReceiver, which onDestroyView calls.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.action.MUSIC_CURRENT");
        filter.addAction("com.yctlw.ycwy.action.MUSIC_DURATION");
        filter.addAction("com.yctlw.ycwy.action.UPDATE_ACTION");
        filter.addAction("com.yctlw.ycwy.action.STOP_REPEAT");
        filter.addAction("com.yctlw.ycwy.action.START_REPEAT");
        filter.addAction("com.yctlw.ycwy.action.MUSIC_COMPLETION");
        filter.addAction("com.yctlw.ycwy.MainActivity.CHANGE_LRC");
        filter.addAction("com.yctlw.ycwy.action.MUSIC_OVERALL");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * Moves the bar and the time labels. With maxDuration 0, both labels show "--:--" and the bar
     * keeps its value. Otherwise the bar gets a percentage computed in float; for example, 30000
     * of 120000 gives 25.
     */
    protected void updateProgress(int progress, int maxDuration, int originTime) {

        if (music_seek != null) {
            if (maxDuration == 0) {
                start_time.setText("--:--");
                end_time.setText("--:--");
            } else {
                music_seek.setProgress((int) ((progress * 1f / maxDuration) * 100));
                String current_Time = Utils.playTime(progress, originTime);
                String totally_Time = Utils.playTime(maxDuration, originTime);
                // With originTime 0 the last character of each Utils.playTime string is dropped;
                // any other value shows the strings whole.
                if (originTime == 0) {
                    start_time.setText(current_Time.substring(0, current_Time.length() - 1));
                    end_time.setText(totally_Time.substring(0, totally_Time.length() - 1));
                } else {
                    start_time.setText(current_Time);
                    end_time.setText(totally_Time);
                }
            }
        }
    }

    /**
     * A factor of 0 from the service reads as 1.5, and other values pass through unchanged; for
     * example, 1.25 stays 1.25 after a read-along button starts repeat.
     */
    private double getRepeatX() {
        double repeatX = MusicPlayService.getRepeatX();
        if (repeatX == 0) {
            repeatX = 1.5;
        }

        return repeatX;
    }

    /**
     * Reacts to the player's broadcasts on the main thread. The whole body sits in one try block,
     * so an exception in any branch is printed and the rest of that broadcast is dropped.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.yctlw.ycwy.action.UPDATE_ACTION")) {
                    setModeBtText();
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_CURRENT")) {
                    setModeBtText();
                    // A local variable is used here; the currentMusic field keeps the track the
                    // play button last read.
                    MusicBean currentMusic = MusicPlayService.getCurrentMusic(getActivity());
                    if (currentMusic == null) {
                        return;
                    }
                    // Ticks are skipped while the user drags the thumb, and a track without a
                    // positive duration leaves the display as it is. Both branches below pass
                    // originTime 1.
                    if (!isTouchSeekBar) {
                        int currentTime = intent.getIntExtra("currentTime", 0);
                        int maxDuration = currentMusic.getDuration();
                        if (maxDuration > 0) {
                            if (MusicPlayService.isRepeater) {
                                updateProgress(currentTime, maxDuration, 1);
                            } else {
                                updateProgress(currentTime, maxDuration, 1);
                            }

                        }
                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_DURATION")) {
                    // A duration broadcast with a track loaded resets editing to -1, redraws the
                    // waveform, reloads the three marker lists by track id, and clears the insert
                    // and delete overlays by passing null.
                    MusicBean music = MusicPlayService.getCurrentMusic(getContext());
                    MediaPlayer mediaPlayer = MusicPlayService.getMediaPlayer();
                    if (mediaPlayer != null && music != null) {
                        controlType = -1;
                        seekBarView.initDraw(music, mediaPlayer.getDuration(), controlType);

                        // Stored lists come back by types 0, 1 and 2. A null means nothing is
                        // stored and becomes an empty list, so later add, remove and size calls
                        // always have a list to work on.
                        chaUtils = Utils.getCutUtils(getContext(), music.getId(), 0);
                        if (chaUtils == null) {
                            chaUtils = new ArrayList<>();
                        }
                        cutUtils = Utils.getCutUtils(getContext(), music.getId(), 1);
                        if (cutUtils == null) {
                            cutUtils = new ArrayList<>();
                        }
                        deleteAudioUtils = Utils.getDeleteUtils(getContext(), music.getId(), 2);
                        if (deleteAudioUtils == null) {
                            deleteAudioUtils = new ArrayList<>();
                        }


                        getContext().sendBroadcast(new Intent().putExtra("controlType",
                                controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                        seekBarView.initChaDraw(null, mediaPlayer.getDuration());
                        seekBarView.initDeleteDraw(null, mediaPlayer.getDuration());
                    }
                    setModeBtText();
                    // Passing a zero duration shows "--:--" on both labels until the first
                    // position broadcast.
                    updateProgress(0, 0, 0);
                    music_seek.setProgress(0);

                    playBT.setImageResource(R.drawable.zhanting);
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.START_REPEAT")) {
                    playBT.setImageResource(R.drawable.zhanting);
                    // Runs only when isRepeater is set and user repeat is not, and syncs the speed
                    // panel to the service's factor. The factors are compared exactly against the
                    // same literals that setRepeatX receives, so 0.5, 1, 0.25, 1.5 and 2 match.
                    // The value 1.25, set by the read-along buttons, matches none of them and
                    // leaves the options unchanged, while a zero factor counts as 1.5.
                    if (MusicPlayService.isRepeater && !MusicPlayService.getIsUserRepeat()) {
                        double repeatX = getRepeatX();
                        if (repeatX == 0.5) {
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.GONE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("0.5秒");
                        } else if (repeatX == 1) {
                            control_1x.setVisibility(View.GONE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("1倍");
                        } else if (repeatX == 0.25) {
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.GONE);
                            playRepeatStop.setText("0.25倍");
                        } else if (repeatX == 1.5) {
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.GONE);
                            control_2x.setVisibility(View.VISIBLE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("1.5倍");
                        } else if (repeatX == 2) {
                            control_1x.setVisibility(View.VISIBLE);
                            control_1p5x.setVisibility(View.VISIBLE);
                            control_2x.setVisibility(View.GONE);
                            control_0p5x.setVisibility(View.VISIBLE);
                            control_0p25x.setVisibility(View.VISIBLE);
                            playRepeatStop.setText("2倍");
                        }

                        playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));

                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.STOP_REPEAT")) {
                    // Read-along is turned off either by animating the open panel shut with code
                    // 0, which also sets copyType, or by resetting the buttons and copyType
                    // directly.
                    if (isOpen) {
                        setRepeatAnimator(0);
                    } else {
                        repeat_bt.setVisibility(View.GONE);
                        repeat_1.setVisibility(View.VISIBLE);
                        repeat_2.setVisibility(View.VISIBLE);
                        repeat_3.setVisibility(View.VISIBLE);
                        playGen.setText("跟读");
                        playGen.setTextColor(getResources().getColor(R.color.text_gray9));
                        copyType = 0;
                    }

                    // The speed panel follows the same rule with code 3. When the panel is closed,
                    // only the label and the 1x, 1.5x and 2x options are reset, and the 0.5 and
                    // 0.25 options stay as they were.
                    if (isDobleOpen) {
                        setControlDoubleAnimator(3);
                    } else {
                        control_1x.setVisibility(View.VISIBLE);
                        control_1p5x.setVisibility(View.GONE);
                        control_2x.setVisibility(View.VISIBLE);
                        playRepeatStop.setText("停顿");
                        playRepeatStop.setTextColor(getResources().getColor(R.color.text_gray9));
                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_COMPLETION")) {
                    // An empty score list goes straight to MusicUtil.musicCompletion with 0; a
                    // non-empty list first shows the recording result dialog.
                    final ArrayList<Integer> score = intent.getIntegerArrayListExtra("score");
                    if (score.size() == 0) {
                        MusicUtil.musicCompletion(getContext(), 0);
                    } else {
                        if (recordMusicDialog == null) {
                            recordMusicDialog = new RecordMusicDialog(getActivity(), score);
                            recordMusicDialog.setOnButtonClickedListener(new RecordMusicDialog.OnButtonClickedListener() {
                                @Override
                                public void onButtonClick(View view) {
                                    switch (view.getId()) {
                                        case R.id.record_play:
                                            // Opens the recordings player on the temp folder and
                                            // leaves the dialog showing.
                                            Intent intent = new Intent(getContext(), XFRecordActivity.class);
                                            intent.putExtra("path", MusicUtil.getUserDir() + "Record/temp/");
                                            startActivity(intent);
                                            break;
                                        case R.id.record_again:
                                            // "Again" passes 1 and keeps the temp recordings; exit
                                            // and close delete them and pass 0.
                                            MusicUtil.musicCompletion(getContext(), 1);
                                            recordMusicDialog.dismiss();
                                            break;
                                        case R.id.record_exit:
                                            Utils.deleteAllFiles(new File(MusicUtil.getUserDir() + "Record/temp/"));
                                            MusicUtil.musicCompletion(getContext(), 0);
                                            recordMusicDialog.dismiss();
                                            break;
                                        case R.id.record_close:
                                            Utils.deleteAllFiles(new File(MusicUtil.getUserDir() + "Record/temp/"));
                                            MusicUtil.musicCompletion(getContext(), 0);
                                            recordMusicDialog.dismiss();
                                            break;
                                        case R.id.record_save:
                                            MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                                            // Saving copies the temp folder to Record/<track id>
                                            // before deleting it, so the recordings remain under
                                            // the track's own folder.
                                            Utils.copyFolder(MusicUtil.getUserDir() + "Record/temp/", MusicUtil.getUserDir() + "Record/" + musicBean.getId());
                                            Utils.deleteAllFiles(new File(MusicUtil.getUserDir() + "Record/temp/"));
                                            MusicUtil.musicCompletion(getContext(), 0);
                                            recordMusicDialog.dismiss();
                                            break;
                                    }
                                }
                            });

                        } else {
                            recordMusicDialog.initData(score);
                        }
                        recordMusicDialog.show();
                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.MainActivity.CHANGE_LRC")) {
                    MusicBean currentMusic2 = MusicPlayService.getCurrentMusic(getContext());
                    MediaPlayer mediaPlayer = MusicPlayService.getMediaPlayer();
                    if (currentMusic2 == null) {
                        return;
                    }
                    // The type extra selects what seekBarView draws; it is 0 when the extra is
                    // absent.
                    int type = intent.getIntExtra("type", 0);
                    seekBarView.initDraw(currentMusic2, mediaPlayer.getDuration(), type);
                    // The hint appears only for type 4, only while tipZiRepeat is true, and only
                    // when LrcParser.playMyLrc finds no user lyric for the track.
                    if (type == 4 && tipZiRepeat && LrcParser.playMyLrc(currentMusic2.getId(), currentMusic2.getTitle()) == null) {
                        // Built once; its checkbox stores the negation of the checked state under
                        // KEY plus the dialog's type.
                        if (tipRepeatDialog == null) {
                            tipRepeatDialog = new MessageDialog(getActivity(), "在复读状态下点击\"笔形\"按钮,插入声音标记");
                            tipRepeatDialog.setTouchOutside(false);
                            tipRepeatDialog.setCancelVisibility(View.GONE);
                            tipRepeatDialog.setCheckBox(true);
                            tipRepeatDialog.setOnCheckBoxListener(isChecked -> SharedPreferencesUtil.setBoolean(getContext(), KEY + tipRepeatDialog.getType(), !isChecked));
                        }

                        // Type 3 is set before showing, so the checkbox writes "REPEAT3", the key
                        // that onViewCreated reads.
                        tipRepeatDialog.setType(3);
                        tipRepeatDialog.show();
                    }
                } else if (intent.getAction().equals("com.yctlw.ycwy.action.MUSIC_OVERALL")) {
                    // Shows the overall score as a toast with 分 appended; the score is 0 if the
                    // extra is absent.
                    int overall = intent.getIntExtra("overall", 0);
                    L.t(getContext(), overall + "分");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes straight through to MusicUtil.startUserRepeat. This class sends 0 to switch
     * read-along off and 1 to 3 to start it.
     */
    private void startORstopRepeat(int type) {
        MusicUtil.startUserRepeat(getContext(), type);

    }


    /**
     * Dispatches on the clicked view: read-along counts, speed options, the speed toggle, fast
     * forward and back, the grade page, the shear dialog, and the single-step insert, recall,
     * delete and cut actions.
     */
    @Override
    public void onClick(View v) {

        // The off button closes the count panel and stops read-along with type 0.
        if (v == repeat_bt) {
            setRepeatAnimator(0);
            startORstopRepeat(0);
        } else if (v == repeat_1) {
            // A count closes the panel on that count, starts read-along with it, and shows the
            // current factor as text; for example, 1.25 shows "1.25" and a zero factor shows
            // "1.5".
            setRepeatAnimator(1);
            startORstopRepeat(1);
            playRepeatStop.setText("" + getRepeatX());
            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
        } else if (v == repeat_2) {
            setRepeatAnimator(2);
            startORstopRepeat(2);
            playRepeatStop.setText("" + getRepeatX());
            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
        } else if (v == repeat_3) {
            setRepeatAnimator(3);
            startORstopRepeat(3);
            playRepeatStop.setText("" + getRepeatX());
            playRepeatStop.setTextColor(getResources().getColor(R.color.title_bar_bg_color2));
        } else if (v == control_1p5x) {
            setControlDoubleAnimator(1);
            MusicPlayService.setRepeatX(1.5);
        } else if (v == control_1x) {
            setControlDoubleAnimator(0);
            MusicPlayService.setRepeatX(1);
        } else if (v == control_2x) {
            setControlDoubleAnimator(2);
            MusicPlayService.setRepeatX(2);
        } else if (v == control_0p5x) {
            setControlDoubleAnimator(4);
            MusicPlayService.setRepeatX(0.5);
        } else if (v == control_0p25x) {
            setControlDoubleAnimator(5);
            MusicPlayService.setRepeatX(0.25);
        } else if (v == playRepeatStop) {
            if (MusicPlayService.isRepeater) {
                setControlDoubleAnimator(copeDoubleType);
            }
        } else if (v == playKuaiJin) { //快进
            MusicUtil.kuaiJin(getContext());
        } else if (v == playKuaiTui) {
            MusicUtil.kuaiTui(getContext());
        } else if (v == toNewGrade) {
            //去新高度
            MusicApplication app = MusicApplication.the();
            // Without the application instance or its user info nothing happens. Otherwise both
            // course ids are passed on and the host activity finishes, so going back does not
            // return here.
            if (app == null) {
                return;
            }
            UserEntity userinfo = app.getUserInfo();
            if (userinfo == null) {
                return;
            }
            Intent jumpIntent = new Intent(getContext(), NewGradeActivity.class);
            jumpIntent.putExtra("vipId", userinfo.getVipcourseid());
            jumpIntent.putExtra("freeId", userinfo.getFreecourseid());
            startActivity(jumpIntent);
            getActivity().finish();

        } else if (v == shear) {//剪辑音频
            // Opens the shear dialog on the track's file: the download entity's file url when
            // there is one, otherwise the track's own. The dialog is built once and given the path
            // each time.
            MusicBean currentMusic = MusicPlayService.getCurrentMusic(getContext());
            if (currentMusic == null) {
                Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
                return;
            }
            String path;
            if (currentMusic.downloadEntity != null) {
                path = currentMusic.downloadEntity.getFileurl();
            } else {
                path = currentMusic.getFileurl();
            }
            if (shearDialog == null) {
                shearDialog = new ShearDialog(getActivity());
            }
            shearDialog.setPath(path);
            shearDialog.show();
        } else if (v == cha) { //插入标记
            // Adds one insert mark at the start of the current repeat region. Playback is paused
            // first, and the action is refused while cut or delete holds controlType or when no
            // repeat region exists.
            final MusicBean currentMusic = MusicPlayService.getCurrentMusic(getContext());
            if (currentMusic == null) {
                Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
                return;
            }
            MusicUtil.pausePlay(getContext(), currentMusic);
            if (controlType != -1 && controlType != 0) {
                Toast.makeText(getContext(), "其他操作未完成", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!MusicPlayService.getIsRepeat()) {
                Toast.makeText(getContext(), "未发现插入区域", Toast.LENGTH_SHORT).show();
                return;
            }

            int startTime = MusicPlayService.getRepeatStartTime();
            int maxDuration = MusicPlayService.getMediaPlayer().getDuration();
            // Snaps marks near the ends: a start between 1 and 299 becomes 0, and one within 1500
            // of the end becomes the full duration. With a duration of 60000, a start of 200
            // becomes 0 and 59000 becomes 60000, while 300 and 58500 stay as they are.
            if (startTime > 0 && startTime < 300) {
                startTime = 0;
            } else if ((maxDuration - startTime) < 1500) {
                startTime = maxDuration;
            }

            // A mark already at this time is not added again. If no edit was active, the code only
            // claims type 0 and reports the area as marked. If insert mode was already active, it
            // raises that mark's silence count by one, saves, and reports count + 1 seconds; for
            // example, count 0 becomes 1 and the toast shows 2. The batch inserts count + 1 copies
            // of silent.mp3 at the mark.
            for (CutUtil chaUtil : chaUtils) {
                if (chaUtil.getChaTime() == startTime) {
                    if (controlType == -1) {
                        controlType = 0;
                        Toast.makeText(getContext(), "该区域已标记", Toast.LENGTH_SHORT).show();
                    } else {
                        int time = chaUtil.getTime() + 1;
                        chaUtil.setTime(time);
                        Utils.setCutUtils(getContext(), chaUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                        Toast.makeText(getContext(), "静音时间增至" + (time + 1) + "秒", Toast.LENGTH_SHORT).show();
                    }
                    seekBarView.initChaDraw(chaUtils, maxDuration);
                    getContext().sendBroadcast(new Intent().putExtra("controlType",
                            controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                    return;
                }
            }
            // New marks are appended, which keeps insertion order for the short recall.
            controlType = 0;
            CutUtil chaUtil1 = new CutUtil();
            chaUtil1.setChaTime(startTime);
            chaUtils.add(chaUtil1);

            Utils.setCutUtils(getContext(), chaUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);

            seekBarView.initChaDraw(chaUtils, maxDuration);
            getContext().sendBroadcast(new Intent().putExtra("controlType",
                    controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
            Toast.makeText(getContext(), "标记成功", Toast.LENGTH_SHORT).show();

        } else if (v == recall) { //撤回
            // A short recall undoes the newest entry of whichever list controlType names, saves
            // the list, redraws and announces the type. On a list that is already empty it
            // releases controlType to -1 instead, so removing the last entry keeps the type until
            // one more recall.
            int maxDuration = MusicPlayService.getMediaPlayer().getDuration();
            if (controlType == -1) {
                Toast.makeText(getContext(), "未进入插、截、删操作无法撤回", Toast.LENGTH_SHORT).show();
            } else if (controlType == 0) {
                int lastIndex = chaUtils.size() - 1;
                if (lastIndex < 0) {
                    controlType = -1;
                    Toast.makeText(getContext(), "已经全部撤回了", Toast.LENGTH_SHORT).show();

                } else {
                    chaUtils.remove(lastIndex);
                    Utils.setCutUtils(getContext(), chaUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                    seekBarView.initChaDraw(chaUtils, maxDuration);
                    getContext().sendBroadcast(new Intent().putExtra("controlType",
                            controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                    Toast.makeText(getContext(), "撤回成功", Toast.LENGTH_SHORT).show();
                }
            } else if (controlType == 1) {
                int lastIndex = cutUtils.size() - 1;
                if (lastIndex < 0) {
                    controlType = -1;
                    Toast.makeText(getContext(), "已经全部撤回了", Toast.LENGTH_SHORT).show();
                } else {
                    cutUtils.remove(lastIndex);
                    Utils.setCutUtils(getContext(), cutUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                    getContext().sendBroadcast(new Intent().putExtra("controlType",
                            controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                    seekBarView.initChaDraw(cutUtils, maxDuration);
                    Toast.makeText(getContext(), "撤回成功", Toast.LENGTH_SHORT).show();
                }
            } else if (controlType == 2) {
                int lastIndex = deleteAudioUtils.size() - 1;
                if (lastIndex < 0) {
                    controlType = -1;
                    Toast.makeText(getContext(), "已经全部撤回了", Toast.LENGTH_SHORT).show();
                } else {
                    deleteAudioUtils.remove(lastIndex);
                    Utils.setDeleteAudioUtils(getContext(), deleteAudioUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                    getContext().sendBroadcast(new Intent().putExtra("controlType",
                            controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                    seekBarView.initDeleteDraw(deleteAudioUtils, MusicPlayService.getMediaPlayer().getDuration());
                    Toast.makeText(getContext(), "撤回成功", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (v == delete) {//删除
            // Adds one delete range from the current repeat region after pausing playback. Type 2
            // is claimed before the region check, so it is held even when no region exists yet.
            final MusicBean currentMusic = MusicPlayService.getCurrentMusic(getContext());
            if (currentMusic == null) {
                Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
                return;
            }
            MusicUtil.pausePlay(getContext(), currentMusic);
            if (controlType != -1 && controlType != 2) {
                Toast.makeText(getContext(), "其他操作未完成", Toast.LENGTH_SHORT).show();
                return;
            }
            controlType = 2;
            if (!MusicPlayService.getIsRepeat()) {
                Toast.makeText(getContext(), "未发现删除区域", Toast.LENGTH_SHORT).show();
                return;
            }
            int startTime = MusicPlayService.getRepeatStartTime();

            int endTime = MusicPlayService.getRepeatEndTime();
            // Clamps the range to the track: the end is reduced to the player's duration, and a
            // start below 300 becomes 0. For a track of 60000, a region of 120 to 61000 becomes 0
            // to 60000.
            if (endTime > MusicPlayService.getMediaPlayer().getDuration()) {
                endTime = MusicPlayService.getMediaPlayer().getDuration();
            }
            if (startTime < 300) {
                startTime = 0;
            }

            for (DeleteAudioUtil deleteAudioUtil : deleteAudioUtils) {
                int start = deleteAudioUtil.getStartTime();
                int end = deleteAudioUtil.getEndTime();
                // The new range is tested, inclusively, for overlap with each stored range,
                // including full enclosure. A hit redraws and refuses without saving.
                if ((startTime >= start && startTime <= end) || (endTime >= start && endTime <= end) || (startTime <= start && endTime >= end)) {
                    getContext().sendBroadcast(new Intent().putExtra("controlType",
                            controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                    seekBarView.initDeleteDraw(deleteAudioUtils, MusicPlayService.getMediaPlayer().getDuration());
                    Toast.makeText(getContext(), "删除区域重复", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Accepted ranges are appended unsorted; the batch sorts them before clipping.
            DeleteAudioUtil deleteAudioUtil = new DeleteAudioUtil();
            deleteAudioUtil.setEndTime(endTime);
            deleteAudioUtil.setStartTime(startTime);
            deleteAudioUtils.add(deleteAudioUtil);
            Utils.setDeleteAudioUtils(getContext(), deleteAudioUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
            getContext().sendBroadcast(new Intent().putExtra("controlType",
                    controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
            seekBarView.initDeleteDraw(deleteAudioUtils, MusicPlayService.getMediaPlayer().getDuration());

            Toast.makeText(getContext(), "添加删除区域成功", Toast.LENGTH_SHORT).show();

        } else if (v == cut) { //剪切
            // Adds one split mark at the repeat start with no snapping, and refuses a mark at
            // exactly the same time as an existing one. As with delete, type 1 is claimed before
            // the region check.
            MusicBean currentMusic = MusicPlayService.getCurrentMusic(getContext());
            if (currentMusic == null) {
                Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
                return;
            }
            MusicUtil.pausePlay(getContext(), currentMusic);
            if (controlType != -1 && controlType != 1) {
                Toast.makeText(getContext(), "其他操作未完成", Toast.LENGTH_SHORT).show();
                return;
            }
            controlType = 1;
            if (!MusicPlayService.getIsRepeat()) {
                Toast.makeText(getContext(), "未发现截断区域", Toast.LENGTH_SHORT).show();
                return;
            }
            int startTime = MusicPlayService.getRepeatStartTime();
            int maxDuration = MusicPlayService.getMediaPlayer().getDuration();
            for (CutUtil cutUtil : cutUtils) {
                if (cutUtil.getChaTime() == startTime) {
                    getContext().sendBroadcast(new Intent().putExtra("controlType",
                            controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                    seekBarView.initChaDraw(cutUtils, maxDuration);
                    Toast.makeText(getContext(), "截断标记点重复", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            CutUtil cutUtil1 = new CutUtil();
            cutUtil1.setChaTime(startTime);
            cutUtils.add(cutUtil1);
            Utils.setCutUtils(getContext(), cutUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
            getContext().sendBroadcast(new Intent().putExtra("controlType", controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
            seekBarView.initChaDraw(cutUtils, maxDuration);
            Toast.makeText(getContext(), "标记成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        MusicBean music = MusicPlayService.getCurrentMusic(getContext());
        MediaPlayer mediaPlayer = MusicPlayService.getMediaPlayer();
        if (mediaPlayer != null && music != null) {
            // Each time the fragment resumes with a loaded track and player, the waveform is
            // redrawn with edit type -1.
            seekBarView.initDraw(music, mediaPlayer.getDuration(), -1);
        }
        super.onResume();
    }

    /**
     * Long clicks run the batch form of each edit. The track is paused and the non-cancelable
     * loading dialog is shown before branching. The work runs on a new thread, and toasts, redraws
     * and the dialog's dismissal are posted through dialogHandler. Every path returns true, so the
     * long press is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        final MusicBean currentMusic = MusicPlayService.getCurrentMusic(getContext());
        if (currentMusic == null) {
            Toast.makeText(getContext(), "未发现可编辑的音频", Toast.LENGTH_SHORT).show();
            return true;
        }
        MusicUtil.pausePlay(getContext(), currentMusic);
        dialog.show();
        if (v == cha) {//批量插入
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no insert marks there is nothing to merge, so the dialog is closed with
                    // a message.
                    if (chaUtils.size() == 0) {
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "未发现插入空白音频区域", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    String tempPath = MusicUtil.getUserDir() + "silent/silent.mp3";
                    File silentFile = new File(tempPath);
                    // silent.mp3 is copied from the raw resource into silent/ under the user
                    // directory when it is missing. Every silence entry in the merge list points
                    // at this one file.
                    if (!silentFile.exists()) {
                        Utils.copyFilesFromRaw(getContext(), R.raw.silent, "silent.mp3", MusicUtil.getUserDir() + "silent");

                    }
                    // A sorted copy is used, so chaUtils keeps insertion order for the short
                    // recall.
                    List<CutUtil> chaUtilsClone = new ArrayList<>(chaUtils);
                    Collections.sort(chaUtilsClone, new CutUtilSortComparator());
                    MusicBean music = MusicPlayService.getCurrentMusic(getContext());
                    String path;
                    if (music.downloadEntity == null) {
                        path = music.getFileurl();
                    } else {
                        path = music.downloadEntity.getFileurl();
                    }

                    // The source lyric is lrc/<title><type-5 name><id>.lrc, and whether a .tmp
                    // file exists beside it is passed to the parser. haveLrc decides whether a
                    // shifted lyric is written.
                    String name = LrcParser.getLrcTypeName(5);

                    String srcLrcFilePath = MusicUtil.getUserDir() + "lrc/" + currentMusic.getTitle()
                            + name + currentMusic.getId() + ".lrc";// 源歌词文件路径
                    LrcBean originalLrc = LrcParser.parserLrcFromFile(srcLrcFilePath, new File(srcLrcFilePath
                            + ".tmp").exists(), "PlayControlFragment");
                    boolean haveLrc = originalLrc.items.size() != 0;


                    List<String> fileList = new ArrayList<>();
                    int i = 0;
                    try {
                        // n marks give n + 1 passes that collect the audio pieces around the
                        // marks, with silence after each mark. Take sorted marks at 0 (count 0)
                        // and 5000 (count 1) on a track of 10000. Pass 0 adds one silence. Pass 1
                        // adds the clip 0–5000 and two silences. Pass 2 adds 5000–10000, so the
                        // result is silence, 0–5000, silence, silence, 5000–10000.
                        for (; i < chaUtilsClone.size() + 1; i++) {
                            String lPath;
                            lPath = MusicUtil.getUserDir() + "temp/" + music.getTitle() + "_cha(" + (i + 1) + ").mp3";
                            if (i == 0) {
                                // A mark at 0 has no audio before it, so only its silence goes in;
                                // otherwise the head from 0 to the first mark is clipped to
                                // temp/<title>_cha(1).mp3.
                                if (chaUtilsClone.get(i).getChaTime() == 0) {
                                    for (int j = 0; j < chaUtilsClone.get(i).getTime() + 1; j++) {
                                        fileList.add(tempPath);
                                    }
                                } else {
                                    // When a clip reports false, neither the piece nor the silence
                                    // after it enters the list.
                                    boolean clip = CaoZuoMp3Utils.clip(path, lPath, 0, chaUtilsClone.get(i).getChaTime());
                                    if (clip) {
                                        fileList.add(lPath);
                                        for (int j = 0; j < chaUtilsClone.get(i).getTime() + 1; j++) {
                                            fileList.add(tempPath);
                                        }
                                    }
                                }

                            } else {
                                if (i == chaUtilsClone.size()) {
                                    // A last mark at the full duration leaves no tail to clip; the
                                    // short click's snapping produces such marks for starts within
                                    // 1500 of the end.
                                    if (chaUtilsClone.get(i - 1).getChaTime() == MusicPlayService.getMediaPlayer().getDuration()) {
                                        continue;
                                    }
                                    boolean clip = CaoZuoMp3Utils.clip(path, lPath, chaUtilsClone.get(i - 1).getChaTime(), MusicPlayService.getMediaPlayer().getDuration());
                                    if (clip) {
                                        fileList.add(lPath);
                                    }
                                } else {
                                    boolean clip = CaoZuoMp3Utils.clip(path, lPath, chaUtilsClone.get(i - 1).getChaTime(), chaUtilsClone.get(i).getChaTime());
                                    if (clip) {
                                        fileList.add(lPath);
                                        for (int j = 0; j < chaUtilsClone.get(i).getTime() + 1; j++) {
                                            fileList.add(tempPath);
                                        }
                                    }
                                }
                            }

                        }
                        String name1 = music.getTitle() + "_cha";
                        String outPutPath = MusicUtil.getUserDir() + "插入" + "/" + name1 + ".mp3";

                        // All pieces are joined, in list order, into 插入/<title>_cha.mp3.
                        CaoZuoMp3Utils.heBingMP3(fileList, outPutPath, true);
                        if (haveLrc) {
                            // The lyric is rebuilt from the original lines and the insert marks
                            // and written as lrc/<title>_cha_temp<hash of output path>.lrc.
                            String s = LrcParser.chaLrcBeanToString(originalLrc, chaUtils);
                            FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name1 + "_temp" + nameGenerator.generate(outPutPath) + ".lrc", false, s);
                        }

                        // The media scanner is then told about the file, WaveUtil.deleteWave is
                        // called with the _cha suffix, listeners get the "refash" broadcast, and
                        // insert mode is released.
                        sendChangeBroadcast(outPutPath);
                        WaveUtil.deleteWave(music, "_cha", outPutPath);
                        getContext().sendBroadcast(new Intent().setAction("refash"));
                        controlType = -1;
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "批量插入成功,可到本地列表插入目录中查看", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (IOException e) {
                        // An IOException ends the batch with its message; controlType keeps its
                        // value, so the marks can be used again.
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "批量插入出错:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else if (v == delete) {//批量删除
            // Applies all ranges at once by keeping the audio outside them and merging it into
            // 删除/<title>_delete.mp3.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (deleteAudioUtils.size() == 0) {
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "未发现删除音频区域", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    DeleteAudioUtilSortComparator comparator = new DeleteAudioUtilSortComparator();
                    // Sorted in place with DeleteAudioUtilSortComparator; the clipping below reads
                    // neighbouring ranges as consecutive.
                    Collections.sort(deleteAudioUtils, comparator);
                    List<String> fileList = new ArrayList<>();
                    String path;
                    MusicBean music = MusicPlayService.getCurrentMusic(getContext());
                    if (music.downloadEntity == null) {
                        path = music.getFileurl();
                    } else {
                        path = music.downloadEntity.getFileurl();
                    }

                    String name = LrcParser.getLrcTypeName(5);

                    String srcLrcFilePath = MusicUtil.getUserDir() + "lrc/" + currentMusic.getTitle()
                            + name + currentMusic.getId() + ".lrc";// 源歌词文件路径
                    LrcBean originalLrc = LrcParser.parserLrcFromFile(srcLrcFilePath, new File(srcLrcFilePath
                            + ".tmp").exists(), "PlayControlFragment");
                    boolean haveLrc = originalLrc.items.size() != 0;

                    int i = 0;
                    try {
                        // n ranges give n + 1 passes that keep the gaps: before the first start,
                        // between each end and the next start, and after the last end. For ranges
                        // 2000–4000 and 6000–8000 on a track of 10000, the kept pieces are 0–2000,
                        // 4000–6000 and 8000–10000. A single range 0–3000 skips the head and keeps
                        // only 3000–10000.
                        for (; i < deleteAudioUtils.size() + 1; i++) {
                            String lPath = MusicUtil.getUserDir() + "temp/" + music.getTitle() + "_delete(" + (i + 1) + ").mp3";
                            if (i == 0) {
                                if (deleteAudioUtils.get(i).getStartTime() != 0) {
                                    boolean mp3 = CaoZuoMp3Utils.clip(path, lPath, 0, deleteAudioUtils.get(i).getStartTime());
                                    if (mp3)
                                        fileList.add(lPath);
                                }
                            } else {
                                // This branch clips the same gap as the final else, from the
                                // previous range's end to this range's start.
                                if (i == deleteAudioUtils.size() - 1) {
                                    boolean mp3 = CaoZuoMp3Utils.clip(path, lPath, deleteAudioUtils.get(i - 1).getEndTime(), deleteAudioUtils.get(i).getStartTime());
                                    if (mp3)
                                        fileList.add(lPath);
                                } else if (i == deleteAudioUtils.size()) {
                                    // A last range ending at the duration leaves no tail; the
                                    // short click clamps ends to the duration, which makes this
                                    // exact match possible.
                                    if (deleteAudioUtils.get(i - 1).getEndTime() == MusicPlayService.getMediaPlayer().getDuration()) {
                                        continue;
                                    }
                                    boolean mp3 = CaoZuoMp3Utils.clip(path, lPath, deleteAudioUtils.get(i - 1).getEndTime(), MusicPlayService.getMediaPlayer().getDuration());
                                    if (mp3)
                                        fileList.add(lPath);
                                } else {
                                    boolean mp3 = CaoZuoMp3Utils.clip(path, lPath, deleteAudioUtils.get(i - 1).getEndTime(), deleteAudioUtils.get(i).getStartTime());
                                    if (mp3)
                                        fileList.add(lPath);
                                }
                            }
                        }
                        String name1 = music.getTitle() + "_delete";
                        String outPutPath = MusicUtil.getUserDir() + "删除" + "/" + name1 + ".mp3";

                        CaoZuoMp3Utils.heBingMP3(fileList, outPutPath, true);
                        if (haveLrc) {
                            // When lyrics exist, LrcParser.deleteLrcBeanToString builds a lyric
                            // from the original and the ranges, and it is written as
                            // lrc/<title>_delete_temp<hash>.lrc.
                            String s = LrcParser.deleteLrcBeanToString(originalLrc, deleteAudioUtils);
                            FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name1 + "_temp" + nameGenerator.generate(outPutPath) + ".lrc", false, s);
                        }
                        sendChangeBroadcast(outPutPath);
                        WaveUtil.deleteWave(music, "_delete", outPutPath);
                        getContext().sendBroadcast(new Intent().setAction("refash"));
                        controlType = -1;
                        // The closing message tells whether a lyric was rebuilt.
                        if (haveLrc) {
                            dialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "批量删除和重做LRC成功,可到本地列表删除目录中查看", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "批量删除成功(未发现临时歌词),可到本地列表删除目录中查看", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "批量删除失败:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else if (v == cut) {
            // Splits the track. With split marks, each piece becomes its own file under 截断;
            // without them, the track is split at each lyric line's time.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MusicBean music = MusicPlayService.getCurrentMusic(getContext());
                    String name = LrcParser.getLrcTypeName(5);
                    String srcLrcFilePath = MusicUtil.getUserDir() + "lrc/" + currentMusic.getTitle()
                            + name + currentMusic.getId() + ".lrc";// 源歌词文件路径
                    LrcBean originalLrc = LrcParser.parserLrcFromFile(srcLrcFilePath, new File(srcLrcFilePath
                            + ".tmp").exists(), "PlayControlFragment");
                    boolean haveLrc = originalLrc.items.size() != 0;
                    String path;

                    if (music.downloadEntity == null) {
                        path = music.getFileurl();
                    } else {
                        path = music.downloadEntity.getFileurl();
                    }
                    if (cutUtils != null && cutUtils.size() > 0) {
                        try {
                            int index = 0;
                            // Each piece between marks is saved as its own file instead of being
                            // merged. As in the insert batch, a sorted copy is used so that the
                            // field keeps its insertion order. With marks 3000 and 7000 on a
                            // 10000 ms track, the files are (1) 0–3000, (2) 3000–7000 and (3)
                            // 7000–10000.
                            List<CutUtil> cutUtils = new ArrayList<>(PlayControlFragment.this.cutUtils);
                            Collections.sort(cutUtils, new CutUtilSortComparator());
                            for (int i = 0; i < cutUtils.size() + 1; i++) {
                                String name2 = music.getTitle();
                                // Files are numbered by index, which counts only pieces clipped
                                // successfully, so the numbering has no gaps. For marks at 0 and
                                // 4000 on a track of 10000, pass 0 skips the empty head, pass 1
                                // writes 0–4000 as (1), and pass 2 writes 4000–10000 as (2).
                                String name1 = name2 + "(" + (index + 1) + ")";
                                String outPath = MusicUtil.getUserDir() + "截断" + "/" + name1 + ".mp3";

                                if (i == 0) {
                                    // A mark at 0 has no head piece.
                                    if (cutUtils.get(i).getChaTime() != 0) {
                                        boolean mp3 = CaoZuoMp3Utils.clip(path, outPath, 0, cutUtils.get(i).getChaTime());
                                        if (mp3) {
                                            // After a successful clip, the file is announced to
                                            // the media scanner, WaveUtil.deleteWave gets the
                                            // (index) suffix, and a lyric slice for the piece's
                                            // time span is written to lrc/<name>_temp<hash>.lrc.
                                            index++;
                                            sendChangeBroadcast(outPath);
                                            WaveUtil.deleteWave(music, "(" + index + ")", outPath);
                                            if (haveLrc) {
                                                String s = LrcParser.editLrcBeanToString(originalLrc, 0, cutUtils.get(i).getChaTime());
                                                FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name1 + "_temp" + nameGenerator.generate(outPath) + ".lrc", false, s);
                                            }
                                        } else {
                                            // A failed clip only shows a toast; the loop goes on,
                                            // and the next success takes the unused number.
                                            dialogHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    if (i == cutUtils.size()) {
                                        boolean mp3 = CaoZuoMp3Utils.clip(path, outPath, cutUtils.get(i - 1).getChaTime(), MusicPlayService.getMediaPlayer().getDuration());
                                        if (mp3) {
                                            index++;
                                            sendChangeBroadcast(outPath);
                                            WaveUtil.deleteWave(music, "(" + index + ")", outPath);
                                            String s = LrcParser.editLrcBeanToString(originalLrc, cutUtils.get(i - 1).getChaTime(), MusicPlayService.getMediaPlayer().getDuration());
                                            FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name1 + "_temp" + nameGenerator.generate(outPath) + ".lrc", false, s);
                                        } else {
                                            dialogHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } else {
                                        boolean mp3 = CaoZuoMp3Utils.clip(path, outPath, cutUtils.get(i - 1).getChaTime(), cutUtils.get(i).getChaTime());
                                        if (mp3) {
                                            index++;
                                            sendChangeBroadcast(outPath);
                                            WaveUtil.deleteWave(music, "(" + index + ")", outPath);
                                            String s = LrcParser.editLrcBeanToString(originalLrc, cutUtils.get(i - 1).getChaTime(), cutUtils.get(i).getChaTime());
                                            FileUtils.writerFile(MusicUtil.getUserDir() + "lrc/", name1 + "_temp" + nameGenerator.generate(outPath) + ".lrc", false, s);
                                        } else {
                                            dialogHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                }

                            }

                            // The final message runs on the main thread and is where controlType
                            // returns to -1 and "refash" is sent.
                            if (haveLrc) {
                                //发现歌词
                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Toast.makeText(getContext(), "截断和重做LRC成功,可到本地列表截断目录中查看", Toast.LENGTH_SHORT).show();
                                        getContext().sendBroadcast(new Intent().setAction("refash"));
                                        controlType = -1;
                                    }
                                });
                            } else {
                                dialogHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "截断成功(未发现临时歌词),可在本地列表截断目录查看", Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        getContext().sendBroadcast(new Intent().setAction("refash"));
                                        controlType = -1;
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // An IOException aborts the remaining pieces; files already written
                            // stay, and controlType is kept.
                            dialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        // Without split marks, each lyric line becomes a piece from its time to
                        // the next line's time, and the last piece ends at the player's duration.
                        // Lines at 0, 3500 and 9000 on a track of 12000 give <title>_1 for 0–3500,
                        // _2 for 3500–9000 and _3 for 9000–12000.
                        int preIndex = 0;
                        if (originalLrc != null) {
                            for (; preIndex < originalLrc.items.size(); preIndex++) {
                                LrcTimeItem item = originalLrc.items.get(preIndex);
                                String name1 = music.getTitle() + "_" + (preIndex + 1);
                                String outPath = MusicUtil.getUserDir() + "截断" + "/" + name1 + ".mp3";
                                int start = item.time;
                                int end;
                                if (preIndex == originalLrc.items.size() - 1) {
                                    end = MusicPlayService.getMediaPlayer().getDuration();
                                } else {
                                    end = originalLrc.items.get(preIndex + 1).time;
                                }
                                try {
                                    // The clip's result is not checked here, and an IOException
                                    // only posts a message, so the loop continues and the
                                    // completion message still follows. This path leaves
                                    // controlType unchanged, and with no lyric lines no file is
                                    // written.
                                    CaoZuoMp3Utils.clip(path, outPath, start, end);
                                } catch (IOException e) {
                                    dialogHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Toast.makeText(getContext(), "截断出错", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                            dialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "按歌词截断音频完成,可到本地列表截断目录中查看", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            dialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getContext(), "未发现歌词文件", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }).start();
        } else if (v == recall) {
            // Recall-all clears the whole list of the active edit type, saves the empty list and
            // announces the type. On the main thread it then releases controlType, redraws and
            // closes the dialog. With no active type it only reports that.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int maxDuration = MusicPlayService.getMediaPlayer().getDuration();
                    if (controlType == -1) {
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getContext(), "未进入插、截、删操作无法撤回", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (controlType == 0) {
                        chaUtils.clear();
                        Utils.setCutUtils(getContext(), chaUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                        // The broadcast still carries the old type, because controlType is reset
                        // only in the posted runnable.
                        getContext().sendBroadcast(new Intent().putExtra("controlType",
                                controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                controlType = -1;
                                seekBarView.initChaDraw(chaUtils, maxDuration);
                                dialog.dismiss();
                                Toast.makeText(getContext(), "已全部撤回", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (controlType == 1) {
                        cutUtils.clear();
                        Utils.setCutUtils(getContext(), cutUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                        getContext().sendBroadcast(new Intent().putExtra("controlType",
                                controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                controlType = -1;
                                seekBarView.initChaDraw(cutUtils, maxDuration);
                                dialog.dismiss();
                                Toast.makeText(getContext(), "已全部撤回", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (controlType == 2) {
                        deleteAudioUtils.clear();
                        Utils.setDeleteAudioUtils(getContext(), deleteAudioUtils, MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
                        getContext().sendBroadcast(new Intent().putExtra("controlType",
                                controlType).setAction(SoundShapFragment.CONTROL_TYPE_CHANGE));
                        dialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                controlType = -1;
                                seekBarView.initDeleteDraw(deleteAudioUtils, MusicPlayService.getMediaPlayer().getDuration());
                                dialog.dismiss();
                                Toast.makeText(getContext(), "已全部撤回", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
        return true;
    }

    /**
     * The dialog is non-cancelable both by back and by touching outside, so it stays up for the
     * whole batch; the batch code closes it through dialogHandler.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("音频编辑中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
    }

    //刷新文件
    private void sendChangeBroadcast(String urlpath) {
        // Asks the platform media scanner to index the new file by its file URI, so other apps can
        // see it.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(new File(urlpath));
        intent.setData(uri);
        getContext().sendBroadcast(intent);
    }

    Handler handler = new Handler();

    /**
     * Created with the fragment on the constructing thread's looper, normally the main thread. The
     * batch threads post every dialog dismissal and toast to it.
     */
    Handler dialogHandler = new Handler();
}
