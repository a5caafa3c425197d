package com.alvonor.yctlw.activitys;

import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.LrcCountEntity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SimpleExoPlayerUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.DubRoleSetDialog;
import com.alvonor.yctlw.views.PlayerVideoView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import okhttp3.Call;

/**
 * 配音：视频静音播放，用户对着字幕录下整段配音，完成后到DubPreviewActivity预览和发布。
 * Extras "uId" and "videoId"; the lines come from /api_product/forplay.
 */
public class DubActivity extends BaseActivity {
    PlayerVideoView dubPlayerView;
    RecyclerView dubRecyclerView;
    Button dubPreviewBt;
    Button dubRoleBt;
    Button dubDeleteBt;
    ImageButton dubBackBt;

    private String uId;
    private String videoId;
    private DubLrcEntity dubLrcEntity;
    private SimpleExoPlayer player;
    private MediaRecorder recorder;
    private String dubPath;
    private boolean isRecording;
    private boolean isDubOver;
    private String role = "";
    private int linePosition = -1;
    private final Handler handler = new Handler();
    private final Runnable lineTask = new Runnable() {
        @Override
        public void run() {
            if (player == null || dubLrcEntity == null) return;
            long position = player.getCurrentPosition();
            List<DubLrcEntity.TimeBean> times = times();
            for (int i = times.size() - 1; i >= 0; i--) {
                if ((int) (Double.parseDouble(times.get(i).getStart()) * 1000) <= position) {
                    if (i != linePosition) {
                        linePosition = i;
                        dubPlayerView.setLrcTv(times.get(i).getEn());
                        dubRecyclerView.getAdapter().notifyDataSetChanged();
                        dubRecyclerView.scrollToPosition(i);
                    }
                    break;
                }
            }
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uId = getIntent().getStringExtra("uId");
        videoId = getIntent().getStringExtra("videoId");
        setContentView(R.layout.activity_dub);
        ButterKnife.bind(this);
        dubRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dubRecyclerView.setAdapter(lineAdapter);
        dubPath = MusicUtil.getUserDir() + "dub/" + videoId + "_" + uId + ".aac";
        player = SimpleExoPlayerUtil.newSimpleExoPlayer(getApplicationContext());
        dubPlayerView.setPlayer(player);
        initBaseLoadingDialog();
        dialog.show();
        getDubData();
    }

    private void getDubData() {
        YcGetBuild.get().url("https://api.app-host.example/api_product/forplay")
                .addParams("id", videoId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        L.t(getApplicationContext(), getString(R.string.intent_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dialog.dismiss();
                        RequestResult<DubLrcEntity> result = new Gson().fromJson(response, new TypeToken<RequestResult<DubLrcEntity>>() {
                        }.getType());
                        if ("0".equals(result.ret) && result.data != null && result.data.getInfo() != null) {
                            dubLrcEntity = result.data;
                            lineAdapter.notifyDataSetChanged();
                            player.prepare(SimpleExoPlayerUtil.newVideoSource(dubLrcEntity.getInfo().getVideo_url(), getApplicationContext()));
                        } else {
                            checkIntent(result);
                        }
                    }
                }).Build();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dub_player_back:
                finish();
                break;
            case R.id.dub_preview_bt:
                if (dubLrcEntity == null) return;
                if (isRecording) {
                    stopDub(false);
                } else if (isDubOver) {
                    toPreview();
                } else {
                    startDub();
                }
                break;
            case R.id.dub_role:
                showRoleDialog();
                break;
            case R.id.dub_delete:
                if (isRecording) stopDub(true);
                new File(dubPath).delete();
                isDubOver = false;
                dubPreviewBt.setText("开始配音");
                break;
        }
    }

    /**
     * 静音从头播放并录音
     */
    private void startDub() {
        try {
            File file = new File(dubPath);
            file.getParentFile().mkdirs();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(dubPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            L.t(getApplicationContext(), "录音失败");
            return;
        }
        isRecording = true;
        dubPreviewBt.setText(R.string.stop);
        player.setVolume(0);
        player.seekTo(0);
        player.setPlayWhenReady(true);
        handler.post(lineTask);
    }

    private void stopDub(boolean discard) {
        handler.removeCallbacks(lineTask);
        player.setPlayWhenReady(false);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            discard = true;
        }
        recorder.release();
        recorder = null;
        isRecording = false;
        isDubOver = !discard;
        dubPreviewBt.setText(isDubOver ? "预览" : "开始配音");
    }

    private void toPreview() {
        android.content.Intent intent = new android.content.Intent(this, DubPreviewActivity.class);
        intent.putExtra("dubPath", dubPath);
        intent.putExtra("timeBeans", GsonUtils.objectToString(times()));
        intent.putExtra("videoImage", dubLrcEntity.getInfo().getVideo_thumb());
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoName", dubLrcEntity.getInfo().getUnit_name());
        intent.putExtra("uId", uId);
        intent.putExtra("type", 1);
        intent.putExtra("num", times().size());
        intent.putExtra("role", role);
        intent.putExtra("isDubOver", true);
        intent.putExtra("isRoleDubOver", !TextUtils.isEmpty(role));
        startActivity(intent);
        finish();
    }

    /**
     * 角色：字幕的comment是说话的角色
     */
    private void showRoleDialog() {
        if (dubLrcEntity == null) return;
        List<String> roleNames = new ArrayList<>();
        List<LrcCountEntity> counts = new ArrayList<>();
        List<DubLrcEntity.TimeBean> times = times();
        for (int i = 0; i < times.size(); i++) {
            String name = times.get(i).getComment();
            if (TextUtils.isEmpty(name)) continue;
            if (!roleNames.contains(name)) roleNames.add(name);
            LrcCountEntity count = new LrcCountEntity();
            count.role = name;
            count.time = (int) (Double.parseDouble(times.get(i).getStart()) * 1000);
            count.content = times.get(i).getEn();
            count.cnContent = times.get(i).getCn();
            count.index = i;
            counts.add(count);
        }
        if (roleNames.isEmpty()) {
            L.t(getApplicationContext(), "该视频没有角色");
            return;
        }
        new DubRoleSetDialog(this, roleNames, new DubRoleSetDialog.DubRoleListener() {
            @Override
            public void changeVoice(String roleName, int voice) {
            }

            @Override
            public void changeLrc(int lrcType, String language) {
            }

            @Override
            public void close(List<DubRoleSetDialog.RoleUtil> roles) {
                List<String> chosen = new ArrayList<>();
                for (DubRoleSetDialog.RoleUtil roleUtil : roles) {
                    if (roleUtil.isShow()) chosen.add(roleUtil.getName());
                }
                role = TextUtils.join(",", chosen);
            }
        }, counts, 0, "en", null).show();
    }

    private List<DubLrcEntity.TimeBean> times() {
        return dubLrcEntity == null || dubLrcEntity.getTime() == null ? new ArrayList<>() : dubLrcEntity.getTime();
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> lineAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setPadding(20, 20, 20, 20);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DubLrcEntity.TimeBean bean = times().get(position);
            TextView textView = (TextView) holder.itemView;
            textView.setText(bean.getEn() + "\n" + bean.getCn());
            textView.setBackgroundColor(position == linePosition ? Color.rgb(0xCC, 0xF5, 0xE0) : Color.TRANSPARENT);
        }

        @Override
        public int getItemCount() {
            return times().size();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            player.release();
        }
    }
}
