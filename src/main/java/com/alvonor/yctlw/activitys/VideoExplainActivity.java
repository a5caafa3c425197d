/*
 * Plays a help video chosen by the "explain" title passed in the launching intent. onCreate shows
 * a loading dialog, wires the player listeners and then asks the server for the video's file URL.
 * On success the URL is handed to the VideoView and playback starts. The dialog is hidden once the
 * player is prepared or when buffering ends. If the request fails or the server reports an error,
 * the screen shows a toast and closes; the server code "2000" is passed to repeatLogin instead.
 */
package com.alvonor.yctlw.activitys;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.VideoGson;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;

import okhttp3.Call;

public class VideoExplainActivity extends BaseActivity {

    private VideoView videoView;
    private Button close;

    private String explainString;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_explain);

        initView();

        initLoaderDialog();

        // Must be read before getVideoUrl runs, because the request sends it as the "title"
        // parameter.
        explainString = getIntent().getStringExtra("explain");

        videoView.setMediaController(new MediaController(this));

        // Hides the dialog that initLoaderDialog showed, once the stream is ready to play.
        videoView.setOnPreparedListener(mp -> loadingDialog.dismiss());

        // Info callbacks need API 17 or later; on older devices the dialog is hidden only by the
        // prepared listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            //show loading
            videoView.setOnInfoListener((mp, what, extra) -> {
                if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
                    //do something when buffering start
                    loadingDialog.show();
                }else {
                    //any other info hides the loading dialog
                    loadingDialog.dismiss();
                }
                // Returning true marks every info event as handled.
                return true;
            });
        }

        // Rewinds to the start on completion, so the media controller can replay the video.
        videoView.setOnCompletionListener(mp -> videoView.seekTo(0));

        getVideoUrl();
    }

    private void initView() {
        videoView = (VideoView) findViewById(R.id.video_explain_video);
        close = (Button) findViewById(R.id.video_explain_close);

        close.setOnClickListener(v -> finish());
    }

    private void getVideoUrl() {
        YcGetBuild.get()
                .url("https://api.app-host.example/api_user/vhelp")
                .addParams("title", explainString)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();

                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();

                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<VideoGson> result = gson.fromJson(response, new TypeToken<RequestResult<VideoGson>>() {
                        }.getType());

                        // Success needs both ret "0" and a row; anything else falls to the error
                        // branches.
                        if (result.ret.equals("0") && null != result.data.row){
                            Uri uri = Uri.parse(result.data.row.getFileurl());

                            videoView.setVideoURI(uri);

                            videoView.start();
                        }else {
                            if ("2000".equals(result.ret)){
                                //2000：重新登录
                                repeatLogin();
                            }else {
                                // Any other server code closes the screen and shows the server's
                                // own message.
                                loadingDialog.dismiss();

                                Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();

                                finish();
                            }
                        }
                    }
                })
                .Build();
    }

    /**
     * The dialog cannot be cancelled by the user. It is shown at once, so it covers the whole URL
     * request.
     */
    private void initLoaderDialog() {
        loadingDialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();

        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Pauses a playing video before the activity is torn down.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        super.onDestroy();
    }
}
