/*
 * Lets the user type a note and save it into a per-user lyric-style file for one song, with each
 * line written as a bracketed formatted time followed by the text. onCreate reads startTime,
 * musicId and musicName from the intent and loads the existing entries through
 * LrcParser.playMyLrc. On save, checkStartTime looks for an entry within 3000 of startTime. With
 * no such entry the note is appended; otherwise a dialog offers to rebuild the whole file with
 * that entry replaced. TakeNotes writes timeContent in append or truncate mode, chosen by addEnd,
 * then reports the outcome.
 */
package com.alvonor.yctlw.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.lrc.LrcPlayManager;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 记笔记的这个activity
 * 需要传值  ：musicId，musicName，startTime（开始时间）
 */

public class TakeNotesActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private Button save;
    private int startTime;
    private UserEntity userEntity;
    private String musicId,musicName;
    private LrcBean myLrcBean;
    private TextView title;
    private boolean addEnd = true;//默认为后面添加，目前只有点击覆盖的按钮要走false这个逻辑
    private String timeContent;//写入的内容

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_notes);

        // Defaults to 0 when the extra is absent, so the note would be stamped at time 0.
        startTime = getIntent().getIntExtra("startTime",0);//获取开始时间
        musicId = getIntent().getStringExtra("musicId");
        musicName = getIntent().getStringExtra("musicName");

        MusicApplication application = MusicApplication.the();//放一个判空，避免崩溃
        // Returning here leaves userEntity, myLrcBean, the views and the save listener unset, so
        // the layout shows but saving cannot start.
        if (application==null){
            return;
        }

        userEntity = application.getUserInfo();


        // May be null, and checkStartTime treats null as having no existing notes.
        myLrcBean = LrcParser.playMyLrc(musicId,musicName);//根据歌曲的id和歌名，获取我的歌词

        initView();

        // Must come after initView, because title is null until findViewById assigns it.
        title.setText("记笔记");

        save.setOnClickListener(this);
    }

    private void initView(){
        editText = findViewById(R.id.take_notes_ed);
        save = findViewById(R.id.take_notes_save);
        title = findViewById(R.id.base_title);
    }

    /**
     * Public and takes a View, so it can act as a click handler; it only closes the screen.
     */
    public void OnBack(View v){
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v == save){

            String content = editText.getText().toString();
            if (TextUtils.isEmpty(content)){
                Toast.makeText(getApplicationContext(),"内容不能为空",Toast.LENGTH_SHORT).show();
            }else {

                // A result of -1 means no nearby entry. Any other value is the matching entry's
                // own time, not startTime.
                final int newStartTime = checkStartTime();

                if(newStartTime == -1){
                    // With addEnd at its default of true, TakeNotes appends just this one line to
                    // the file.
                    timeContent = "[" + Utils.caculateTimeFormat(startTime) + "] " + content + "\r\n";
                    TakeNotes();//存储笔记
                }else {

                    // Copied into a final local so the anonymous listener below can read it.
                    final String finalContent = content;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("记笔记");
                    builder.setMessage("该时段已有笔记，是否覆盖原笔记?");
                    builder.setPositiveButton("覆盖", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuilder stringBuilder = new StringBuilder();

                            // Reaching this branch means checkStartTime found a match, so
                            // myLrcBean is non-null. Every entry is rewritten in order: the
                            // matched one gets startTime and the new text, and the rest keep their
                            // own time and content. Example: with entries at 10000 and 20000 and
                            // startTime 21000, the match is 20000, so the lines written are for
                            // 10000 and 21000.
                            for (LrcTimeItem lrcTimeItem : myLrcBean.items){
                                if (lrcTimeItem.time == newStartTime){
                                    stringBuilder.append("[" + Utils.caculateTimeFormat(startTime) + "] " + finalContent + "\r\n");
                                }else {
                                    stringBuilder.append("[" + Utils.caculateTimeFormat(lrcTimeItem.time) + "] " + lrcTimeItem.content + "\r\n");
                                }
                            }
                            // false makes the FileOutputStream truncate, so the rebuilt text
                            // replaces the file instead of being appended after the old entries.
                            addEnd = false;//重写
                            timeContent = stringBuilder.toString();
                            TakeNotes();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * 检测当前时间是否已有笔记
     */

    private int checkStartTime(){
        if (null == myLrcBean){
            return -1;
        }

        for (LrcTimeItem lrcTimeItem : myLrcBean.items){
            // Matches when startTime lies within 3000 on either side of an entry, bounds included,
            // and the first match in list order wins. Example: against an entry at 5000, a
            // startTime of 8000 matches, while 8001 does not.
            if ((startTime >= lrcTimeItem.time && startTime <= lrcTimeItem.time + 3000) ||
                (startTime <= lrcTimeItem.time && startTime >= lrcTimeItem.time - 3000)){
                return lrcTimeItem.time;
            }
        }
        return -1;
    }


    /**
     * 保存为本地数据
     */

    private void TakeNotes(){
        File dir;
        File file;
        // userEntity must be non-null here, because its uid forms part of the directory path.
        String filePath = MusicUtil.getUserDir() + "lrc/" + userEntity .getUid() + "/lrc/";
        dir = new File(filePath );
        // The file name is musicId followed directly by musicName plus .lrc, with no separator
        // between them.
        file = new File(filePath + musicId + musicName + ".lrc" );

        if (!dir.exists()){
            dir.mkdirs();
        }

        // A failed createNewFile only prints the stack trace. The FileOutputStream below also
        // creates a missing file, or its failure clears saved.
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BufferedWriter bufferedWriter =null;
        boolean saved = true;
        try {
            // addEnd chooses append when true or truncate when false, and the text is encoded as
            // UTF-8.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,addEnd) ,"UTF-8"));
            bufferedWriter.write(timeContent);
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }finally {
            // A failure while closing also counts as not saved, since buffered text is flushed
            // during close.
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            }catch (IOException e){
                e.printStackTrace();
                saved = false;
            }
        }

        // A failed write is reported and the screen stays open; otherwise the toast and finish run.
        if (!saved){
            Toast.makeText(getApplicationContext(),"保存失败",Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getApplicationContext(),"记录成功",Toast.LENGTH_SHORT).show();

        // Called only after a successful write and just before the screen closes.
        LrcPlayManager.getInstance().setLrcType2(4,1);

       finish();

    }
}
