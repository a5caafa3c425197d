/*
 * Lists the WAV recordings found under a directory passed in by the caller and plays one when its
 * row is tapped. The list and player are set up only when the music service reports a current
 * track, and one MediaPlayer serves every tap until onDestroy releases it.
 */
package com.alvonor.yctlw.record;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.adapter.XFRecordAdapter;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.utils.FileUtils;

import java.io.IOException;
import java.util.List;

public class XFRecordActivity extends BaseActivity {

    private MusicBean musicBean;

    private TextView title;
    private ListView listView;
    private XFRecordAdapter xfRecordAdapter;
    private MediaPlayer mediaPlayer;
    private List<String> paths;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfrecord);

        initView();

        musicBean = MusicPlayService.getCurrentMusic(getApplicationContext());
        // Without a current track the method stops here, so the list stays empty and mediaPlayer
        // stays null, which is why onDestroy checks for null.
        if (musicBean == null) return;


        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Returning the player to the idle state after each finished file lets the next
                // tap call setDataSource, which needs an idle player.
                mediaPlayer.reset();
            }
        });

        String path = getIntent().getStringExtra("path");
        // The directory comes from the "path" extra of the starting intent; adapter and click
        // handler share this list, so a row position indexes it directly.
        paths = FileUtils.getFilePathWav(path);

        title.setText("录音文件");
        xfRecordAdapter = new XFRecordAdapter(paths, getApplicationContext());
        listView.setAdapter(xfRecordAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // A player still playing must be reset before a new source is set; one that
                    // finished was already reset by the completion listener.
                    if (mediaPlayer.isPlaying()) mediaPlayer.reset();
                    mediaPlayer.setDataSource(paths.get(position));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Resetting after a failed load leaves the player idle again so the next tap
                    // can still load a file.
                    mediaPlayer.reset();
                }
            }
        });

    }


    private void initView() {
        title = findViewById(R.id.base_title);
        listView = findViewById(R.id.xfrecord_list);
    }


    public void OnBack(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
