/*
 * Lets the user check one lyric file line by line against its audio, switch between several lyric
 * variants of the same song, and submit the edited text to a server. onCreate reads its inputs
 * from the Intent, parses the local lyric file through LrcParser and prepares a MediaPlayer; only
 * when that player is prepared are the rows built, the UserEditAdapter attached and feedback
 * counts fetched. Switching a tab sets type and url, then initType picks the server-side type name
 * and initPath rebuilds path and downloads the file; the finished download is parsed again and
 * feedback is fetched again. Playing a row loops the audio between that row's timestamp and the
 * next one, using a Handler that checks the position every 500 ms.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.UserEditAdapter;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserFedBackGson;
import com.alvonor.yctlw.gson.UserFedBackListGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcPlayManager;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.LrcEditUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EditActivity extends BaseActivity implements UserEditAdapter.UserEditOnPlayListener, View.OnClickListener {
    /**
     * Rows shown by the adapter, rebuilt by initData each time feedback arrives.
     */
    private List<LrcEditUtil> myLrcEditUtils;
    private UserEditAdapter userEditAdapter;
    private ListView editListView;
    private Button editSc, editEn, editZs, editFy, editTemp;
    /**
     * Raw lyric lines from LrcParser for the current path; replaced after each download and read
     * by initData.
     */
    private List<String> editLrcList;
    /**
     * Tab code: 0, 1, 2, 3 and 5 are the values handled by initType and onClick.
     */
    private int type;
    /**
     * Selected row, set from the Intent, by item clicks, by playback and by initData when a row
     * contains time.
     */
    private int position;
    private String musicTitle;
    private TextView title;
    private String id;
    private String path;
    private EditActivity instance;
    private MediaPlayer mediaPlayer;
    /**
     * Download sources for each tab, taken from the Intent.
     */
    private String makeUrl, commentUrl, enUrl, cnUrl, tempUrl;
    /**
     * Row currently being played; -1 until the first row is played.
     */
    private int index = -1;
    /**
     * Loop bounds in the player's milliseconds; the handler compares endTime with
     * getCurrentPosition.
     */
    private int startTime;
    private int endTime;
    /**
     * Type name sent as the "type" parameter in every request, so it must follow the current tab.
     */
    private String lrcType;
    /**
     * Source for the download started by a tab switch; cleared when that download completes or
     * fails.
     */
    private String url;
    //标记从其他界面返回到此界面时需要获取留言
    private boolean isBack;
    /**
     * Timestamp from the Intent; initData uses it to choose which row to select.
     */
    private String time;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the polling tick that keeps a single row looping.
            if (msg.what == 1) {
                // Polling stops once playback is paused or the player is released; onPlayListener
                // restarts it with a fresh message.
                if (mediaPlayer == null || !mediaPlayer.isPlaying())
                    return;
                // Once the position passes the next row's timestamp, the player jumps back to
                // startTime, so the same line repeats.
                if (mediaPlayer.getCurrentPosition() >= endTime) {
                    mediaPlayer.pause();
                    mediaPlayer.start();
                    mediaPlayer.seekTo(startTime);
                }
                // Dropping pending ticks first leaves only one chain of ticks, even when
                // onPlayListener sends another message while one is queued. The check can
                // therefore overshoot endTime by up to about 500 ms.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        instance = this;
        initView();
        id = getIntent().getStringExtra("id");
        path = getIntent().getStringExtra("path");
        String musicPath = getIntent().getStringExtra("musicPath");
        position = getIntent().getIntExtra("index", 0);
        musicTitle = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        makeUrl = getIntent().getStringExtra("makeUrl");
        commentUrl = getIntent().getStringExtra("commentUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        tempUrl = getIntent().getStringExtra("tempUrl");
        time = getIntent().getStringExtra("time");
        // Runs before any request so that lrcType is already set when getFedBack sends it.
        initType(type);
        //获取处理编辑后歌词
        editLrcList = LrcParser.getUserEditLrc(path, new File(path + ".tmp").exists());
        title.setText("用户编辑");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepareAsync();
            // The list and adapter are created only here, so userEditAdapter stays null until the
            // audio is prepared; the submit button and getFedBack both check for that. Passing
            // null to initData gives every row zero counts until feedback arrives.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    myLrcEditUtils = initData(null);
                    userEditAdapter = new UserEditAdapter(getApplicationContext(), myLrcEditUtils, position, instance, true, type, id);
                    editListView.setAdapter(userEditAdapter);
                    editListView.setSelection(position);
                    getFedBack();
                }
            });
        } catch (IOException e) {
            // If setDataSource fails, the screen shows a message and closes, because nothing can
            // be played or edited.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "读取音频字幕出错,请重试", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isBack is set in onStop, so returning from the feedback screen reloads the counts once.
        if (isBack) {
            getFedBack();
            isBack = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isBack = true;
    }

    public void initView() {
        title = findViewById(R.id.base_title);
        editListView = findViewById(R.id.user_edit);
        Button editSubmit = findViewById(R.id.edit_submit);
        editSc = findViewById(R.id.edit_sc);
        editEn = findViewById(R.id.edit_en);
        editZs = findViewById(R.id.edit_zs);
        editFy = findViewById(R.id.edit_fy);
        editTemp = findViewById(R.id.edit_temp);
        editEn.setOnClickListener(this);
        editSc.setOnClickListener(this);
        editFy.setOnClickListener(this);
        editZs.setOnClickListener(this);
        editTemp.setOnClickListener(this);

        editListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is stored before the adapter is told, so later refreshes keep this
                // selection.
                EditActivity.this.position = position;
                userEditAdapter.initSelect(position);
            }
        });

        editSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to submit before the audio is prepared and the adapter exists.
                if (userEditAdapter == null)
                    return;
                List<LrcEditUtil> editLrcList = userEditAdapter.getEditLrcList();
                String lrcContent = "";
                // Every row, the last included, ends with CRLF. For example, rows "[00:01.00]a"
                // and "[00:03.00]b" give "[00:01.00]a\r\n[00:03.00]b\r\n".
                for (LrcEditUtil editLrcUtil : editLrcList) {
                    lrcContent += editLrcUtil.getContent() + "\r\n";
                }
                Log.d("Edit", lrcContent);
                postLrc(lrcContent);
            }
        });
    }

    public void OnBack(View v) {
        finish();
    }

    private void postLrc(String lrcContent) {
        // Saves the joined text under this id and the current lrcType, so what is submitted is the
        // variant of the selected tab.
        YcPostBuild.post()
                .url("https://api.app.example/api_product/savesong")
                .addParams("id", id)
                .addParams("type", lrcType)
                .addParams("content", lrcContent)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<Object> result = new Gson().fromJson(response, new TypeToken<RequestResult<Object>>() {
                        }.getType());
                        Log.d("Edit", response);
                        // "0" means success and "2000" requires logging in again; any other code
                        // shows the server's message.
                        if (result.ret.equals("0")) {
                            Toast.makeText(getApplicationContext(), "编辑成功", Toast.LENGTH_LONG).show();
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "提交失败,请检查网络是否连接", Toast.LENGTH_LONG).show();
                    }
                })
                .Build();
    }

    @Override
    public void onPlayListener(int clickPosition, int state) {
        switch (state) {
            case 0:
                // Tapping the row that is playing pauses it; tapping another row, or the same row
                // while paused, plays that row from its start.
                if (clickPosition == index && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    index = clickPosition;
                    this.position = index;
                    // The start comes from the row's bracket header; -1 means no time could be
                    // read, and the row is not played, although index and position have already
                    // moved to it.
                    startTime = LrcParser.convertTime(LrcParser.getHeaderContent(myLrcEditUtils.get(index).getContent()));
                    if (startTime == -1)
                        return;
                    // The last row loops to the end of the track; any other row loops to the next
                    // row's timestamp. For example, a row at [00:12.50] followed by one at
                    // [00:15.00] repeats the audio between those two times.
                    if (clickPosition == myLrcEditUtils.size() - 1) {
                        //记录本次播放结束时间
                        endTime = mediaPlayer.getDuration();
                    } else
                        endTime = LrcParser.convertTime(LrcParser.getHeaderContent(myLrcEditUtils.get(clickPosition + 1).getContent()));
                    mediaPlayer.start();
                    mediaPlayer.seekTo(startTime);
                    handler.sendEmptyMessage(1);
                }
                break;
            case 1:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                // The "type" extra carries state, which is 1 here, and the index comes from
                // LrcPlayManager rather than from this list.
                Intent intent = new Intent(this, UserFedBackActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("lrcType", lrcType);
                intent.putExtra("path", path);
                intent.putExtra("type", state);
                intent.putExtra("index", LrcPlayManager.getLrcIndex());
                intent.putExtra("title", musicTitle);
                intent.putExtra("lrcContent", myLrcEditUtils.get(clickPosition).getContent());
                intent.putExtra("fedBackType", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a tab code and its URL: Sc 0, Zs 1, En 2, Fy 3, Temp 5. Clicking the
        // tab that is already active returns early, so the file is not downloaded again.
        if (v == editEn) {
            if (type == 2)
                return;
            type = 2;
            url = enUrl;
        } else if (v == editFy) {
            if (type == 3)
                return;
            type = 3;
            url = cnUrl;
        } else if (v == editSc) {
            if (type == 0)
                return;
            type = 0;
            url = makeUrl;
        } else if (v == editZs) {
            if (type == 1)
                return;
            type = 1;
            url = commentUrl;
        } else if (v == editTemp) {
            if (type == 5)
                return;
            type = 5;
            url = tempUrl;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // initType must run before initPath, so that the feedback fetch after the download sends
        // the new lrcType.
        initType(type);
        initPath(type);
    }

    private void initType(int type) {
        // Sets lrcType and highlights exactly one tab button; any other code leaves both
        // unchanged.
        switch (type) {
            case 0:
                lrcType = "make_url";
                editSc.setSelected(true);
                editEn.setSelected(false);
                editZs.setSelected(false);
                editFy.setSelected(false);
                editTemp.setSelected(false);
                break;
            case 1:
                lrcType = "comment_url";
                editSc.setSelected(false);
                editEn.setSelected(false);
                editZs.setSelected(true);
                editFy.setSelected(false);
                editTemp.setSelected(false);
                break;
            case 2:
                lrcType = "en_url";
                editSc.setSelected(false);
                editEn.setSelected(true);
                editZs.setSelected(false);
                editFy.setSelected(false);
                editTemp.setSelected(false);
                break;
            case 3:
                lrcType = "cn_url";
                editSc.setSelected(false);
                editEn.setSelected(false);
                editZs.setSelected(false);
                editFy.setSelected(true);
                editTemp.setSelected(false);
                break;
            case 5:
                lrcType = "temp_url";
                editSc.setSelected(false);
                editEn.setSelected(false);
                editZs.setSelected(false);
                editFy.setSelected(false);
                editTemp.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void initPath(int type) {
        // The local file name joins the title, the type name for the code and the id, under the
        // user's "lrc/" folder. For example, title "Song" and id "42" give ".../lrc/Song" + type
        // name + "42.lrc".
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(type) + id + ".lrc";
        downLrcFile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Setting the field to null makes a late handler tick return at its null check.
            mediaPlayer = null;
        }
    }

    private void getFedBack() {
        // Fetches the feedback list for this id and lrcType, rebuilds the rows with their counts,
        // and passes them to the adapter with the current position and type.
        YcGetBuild.get()
                .url("https://api.app.example/api_product/errorlist")
                .addParams("id", id)
                .addParams("type", lrcType)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "删除失败,请检查网络是否连接", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<UserFedBackListGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<UserFedBackListGson>>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            List<UserFedBackGson> list = result.data.list;
                            myLrcEditUtils = initData(list);
                            // Before the player is prepared, the rebuilt rows are kept but not
                            // shown; onPrepared builds them again.
                            if (userEditAdapter == null)
                                return;
                            userEditAdapter.initData(myLrcEditUtils, position, type);
                            editListView.setSelection(position);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .Build();
    }

    /**
     * Builds one row per raw line. errorCount is the size of the whole feedback list and is the
     * same on every row. num counts the feedback entries whose times text appears in a line that
     * starts with "[". For example, with 3 entries, two of them matching "[00:05.00]hello", that
     * row gets errorCount 3 and num 2, and other rows get 3 and 0.
     */
    private List<LrcEditUtil> initData(List<UserFedBackGson> gsonList) {
        List<LrcEditUtil> editUtils = new ArrayList<>();
        // With no parsed lines the result is an empty list.
        if (editLrcList == null) return editUtils;

        for (int i = 0; i < editLrcList.size(); i++) {
            String content = editLrcList.get(i);
            LrcEditUtil lrcEditUtil = new LrcEditUtil();
            int num = 0;
            int errorNum = 0;
            // Later matches overwrite earlier ones, so the last row containing time becomes the
            // selection.
            if (!TextUtils.isEmpty(time) && content.contains(time)) {
                position = i;
            }
            if (gsonList != null) {
                errorNum = gsonList.size();
                for (UserFedBackGson gson : gsonList) {
                    if (content.contains(gson.getTimes()) && content.indexOf("[") == 0) {
                        num++;
                    }
                }
            }
            lrcEditUtil.setErrorCount(errorNum);
            lrcEditUtil.setContent(content);
            lrcEditUtil.setNum(num);
            editUtils.add(lrcEditUtil);
        }
        return editUtils;
    }

    private void downLrcFile() {
        // Downloads the selected tab's file to path, overwriting any existing copy because
        // re-download is forced.
        FileDownloader.getImpl().create(url)
                .setPath(path)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // encodeLrc processes the downloaded file before it is parsed, then the
                        // rows and counts are rebuilt through getFedBack.
                        LrcParser.encodeLrc(path);
                        //获取处理编辑后歌词
                        editLrcList = LrcParser.getUserEditLrc(path, new File(path + ".tmp").exists());
                        getFedBack();
                        url = null;
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // On failure the old rows stay on screen, although path, type and lrcType
                        // already refer to the new tab.
                        url = null;
                        Toast.makeText(getApplicationContext(), "下载字幕文件出错,请检查网络是否连接", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
    }
}
