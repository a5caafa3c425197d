/*
 * Lists audio gathered from saved paths and a default folder, and drives playback through a bound
 * local music service. onCreate builds the list, then binds and starts the service with the list
 * as JSON. The binder arrives later in PlayerConnection and is then used by clicks, the dialog and
 * lifecycle callbacks. isPlay and playPosition hold the screen's view of playback and are kept in
 * step with the binder calls and the adapter's highlighted row. Choosing a track while idle opens
 * a dialog that either plays it here or writes a wave file under a progress dialog and then opens
 * the main screen.
 */
package com.alvonor.yctlw.activitys;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.FileChooserListActivity;
import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.LocalMusicAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.services.PlayLocalMusicService;
import com.alvonor.yctlw.utils.FileUtils;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.PrefSave;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.PlaySetDialog;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Default folder, created in onCreate if absent and always scanned last by getLocalMusic.
     */
    private static final String path = MusicUtil.getUserDir()+"local";
    private ImageButton back;
    private ListView listView;
    private TextView playTypeTv;
    private TextView addMusic;
    private LocalMusicAdapter adapter;
    private ArrayList<MusicBean> musicBeans = new ArrayList<>();
    private  PlaySetDialog playSetDialog;
    /**
     * Screen-side play flag. It is never read back from the service, so each binder play or pause
     * call here sets it to match.
     */
    private boolean isPlay;
    /**
     * Index into musicBeans of the selected track; onActivityResult shifts it when the list grows.
     */
    private int playPosition;
    private PlayLocalMusicService.PlayBinder playBinder;
    private PlayerConnection connection;

    /**
     * Created on the main thread, so messages posted from the wave writer's callbacks update the
     * dialog on the UI thread. Codes: 2 resets to zero and shows, 3 sets progress from arg1, 0
     * dismisses, 1 dismisses and shows a failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.what;
            if (status == 1) {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "绘制波形失败,请重试", Toast.LENGTH_SHORT).show();
            } else if (2 == status) {
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
            } else if (3 == status) {
                mProgressDialog.setProgress(msg.arg1);
            } else if (status == 0) {
                mProgressDialog.dismiss();
            }
        }
    };

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        initView();
        // The adapter is built on the shared list before getLocalMusic fills it, because
        // getLocalMusic calls adapter.initData.
        adapter = new LocalMusicAdapter(musicBeans, getApplicationContext());
        listView.setAdapter(adapter);
        getLocalMusic();
        initPlayTypeTv(isPlay);
        // The service receives the track list as a JSON extra. It is both bound, to obtain
        // playBinder, and started, so it does not depend on this binding alone.
        if (connection == null) {
            connection = new PlayerConnection();
            Intent intent = new Intent(getApplicationContext(), PlayLocalMusicService.class);
            intent.putExtra("musics", GsonUtils.objectToString(musicBeans));
            bindService(intent, connection, BIND_AUTO_CREATE);
            startService(intent);
        }
        // Must exist before any handler message arrives, which only happens after a dialog choice.
        initProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.local_back);
        listView = (ListView) findViewById(R.id.local_music_list);
        playTypeTv = (TextView) findViewById(R.id.local_play_type);
        addMusic = (TextView) findViewById(R.id.local_add_music);
        TextView title = (TextView) findViewById(R.id.local_title);
        title.setText("本地音频");
        back.setOnClickListener(this);
        addMusic.setOnClickListener(this);
        playTypeTv.setOnClickListener(this);
        // While playing, tapping the current row pauses and tapping another row switches straight
        // to it. While idle, a tap only records the row and asks through the dialog how to use it.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (isPlay) {
                if (playPosition == position) {
                    isPlay = false;
                    playBinder.pausePlayMusic();
                    initPlayTypeTv(isPlay);
                } else {
                    adapter.initPlayPosition(position);
                    isPlay = true;
                    playPosition = position;
                    playBinder.playMusic(position);
                    initPlayTypeTv(isPlay);
                }
            } else {
                playPosition = position;
                initPlaySetDialog();
            }
        });
    }

    private void initPlaySetDialog() {
        // The dialog and its listener are made once and reused. The listener reads playPosition
        // when it fires, so it acts on the latest tap.
        if(playSetDialog == null){
            playSetDialog = new PlaySetDialog(this,"");
            playSetDialog.setOnSectionListener((section, type) -> {
                // Type 0 plays here with the play mode stored in preferences; any other type
                // writes the track's wave file and opens the main screen.
                if(type==0){
                    playBinder.setPlayModel(SharedPreferencesUtil.getPlayerSet(getApplicationContext(),""));
                    adapter.initPlayPosition(playPosition);
                    isPlay = true;
                    playBinder.playMusic(playPosition);
                    initPlayTypeTv(isPlay);
                }else{
                    writeWav(musicBeans.get(playPosition));
                }
            });
            playSetDialog.setModel(1);
        }
        playSetDialog.show();
    }

    /**
     * The toggle is shown only while playing, labelled to pause. When idle it is hidden, so
     * resuming goes through a list tap.
     */
    private void initPlayTypeTv(boolean isPlay) {
        if (isPlay) {
            playTypeTv.setText("暂停");
            playTypeTv.setVisibility(View.VISIBLE);
        } else {
            playTypeTv.setText("播放");
            playTypeTv.setVisibility(View.GONE);
        }
    }

    private void getLocalMusic() {
        musicBeans.clear();
        // Saved entries are comma-separated paths, each a folder or a single file; missing ones
        // are skipped. The default folder is appended after them, so its tracks end the list.
        String str = PrefSave.getString("paths");
        List<String> paths = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            paths.addAll(Arrays.asList(str.split(",")));
        }
        paths.add(path);
        for (String p : paths) {
            File file = new File(p);
            if(!file.exists()){
                continue;
            }
            if (file.isDirectory()) {
                musicBeans.addAll(FileUtils.getPathMusic(p, 1048576L));
            } else {
                if (MusicUtil.isMusic(file)) {
                    musicBeans.add(FileUtils.fileToMusicBean(file));
                }
            }
        }
        adapter.initData(musicBeans);
    }


    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        } else if (v == addMusic) {
            // Playback is paused before the chooser opens, but isPlay is not changed here;
            // onPause, which runs as the chooser takes over, clears it.
            playBinder.pausePlayMusic();
            startActivityForResult(new Intent(getApplicationContext(), FileChooserListActivity.class), 19);
        } else if (v == playTypeTv) {
            if (isPlay) {
                playBinder.pausePlayMusic();
            } else {
                playBinder.playMusic(playPosition);
            }
            // The flag flips after the binder call, so the label shows the new state.
            isPlay = !isPlay;
            initPlayTypeTv(isPlay);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 19) {
            // Comparing sizes before and after the rescan shifts the selection by the number of
            // added tracks. For example, 5 tracks growing to 7 moves playPosition from 2 to 4,
            // while a shrink leaves it unchanged. The new list then replaces the service's copy.
            int lastSize = musicBeans.size();
            getLocalMusic();
            int nowSize = musicBeans.size();
            if (nowSize > lastSize) {
                playPosition += nowSize - lastSize;
            }
            playBinder.setMusicBeans(musicBeans);
            adapter.initPlayPosition(playPosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // connection is set in onCreate, so playback is paused and the binding released here. No
        // stop call is made for the started service.
        if (connection != null) {
            playBinder.pausePlayMusic();
            unbindService(connection);
        }
    }

    private void writeWav(final MusicBean musicBean) {
        // If the helper reports a usable wave file for this path and id, the main screen opens at
        // once. Otherwise the file is written first while the progress dialog is shown.
        if (PcmWaveFileHelper.canPlay(musicBean.getFileurl(), musicBean.getId())) {
            toMain(musicBean);
        } else {
            handler.sendEmptyMessage(2);
            PcmWaveFileHelper.write(musicBean.getFileurl(), musicBean.getId(),new IPcmWaveFileWriter.WriterProgressListener() {
                @Override
                public void onCompelet(PcmWaveFileInfo audioInfo) {
                    handler.sendEmptyMessage(0);
                    toMain(musicBean);
                }

                @Override
                public void onFailed() {
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void reportProgress(double progress) {
                    updateProgressDialogProgress(progress);
                }
            });
        }
    }

    private void toMain(MusicBean bean) {
        // Stores the whole list and the chosen track for the main screen before starting it.
        Utils.setPlayMusicBeans(getApplicationContext(), musicBeans);
        MusicUtil.saveLastedMusic(getApplicationContext(),bean);
        Utils.setPlayLastMusicBean(getApplicationContext(), bean);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    private void updateProgressDialogProgress(double progress) {
        Message message = Message.obtain();
        message.what = 3;
        // Progress arrives as a fraction and is scaled to the dialog maximum: with the default max
        // of 100, 0.42 gives 42.
        message.arg1 = (int) (mProgressDialog.getMax() * progress);
        handler.sendMessage(message);
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // Cancelable, so the user may close it while the writer keeps running.
        mProgressDialog.setCancelable(true);
    }

    private class PlayerConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service returning its PlayBinder; until this runs, playBinder
            // is null.
            playBinder = (PlayLocalMusicService.PlayBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always pauses playback and resets the flag and toggle, once the
        // binder has arrived.
        if (playBinder != null) {
            isPlay = false;
            playBinder.pausePlayMusic();
            initPlayTypeTv(isPlay);
        }
    }
}
