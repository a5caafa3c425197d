/*
 * Works through a server list of items one at a time. For each item it splits the audio at its
 * lyric timestamps, converts the pieces to MP3, uploads them, and then registers the uploaded URLs
 * for that item. Control passes through listener callbacks: lyric loading starts a background
 * decode, whose result comes back to the main thread through handler, which then runs a
 * convert-then-upload chain with one segment per round trip. cutPosition selects the current list
 * item and encodePosition the current segment, while times and submitUrls hold that item's cut
 * points and uploaded URLs until submitMp3Url sends them. Failures reported through the listeners
 * and server replies end in setErrorCutBtText, and clicking the button starts again from the
 * current item.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.CutMp3Adapter;
import com.alvonor.yctlw.entity.CutMp3Entity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SyntheticAudioGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.DubVideoManager;
import com.alvonor.yctlw.views.LoadingDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 自动拆分mp3并上传
 */

public class CutAndUploadMp3Activity extends BaseActivity {
    Button startCutBt;
    TextView baseTitle;
    RecyclerView cutRecyclerView;
    private LoadingDialog dialog;
    private DownLoaderLrcUtil downLoaderLrcUtil;
    private DubVideoManager dubVideoManager;
    // cutType 0表示开始拆音频，-1表示出错重新开始
    private int cutType;
    private CutMp3Adapter mp3Adapter;
    /**
     * cutPosition indexes mp3List and advances only after an item's URLs are accepted;
     * encodePosition indexes segments within that item and is set back to 0 only after an item's
     * last upload, since startCutMp3 leaves it untouched.
     */
    private int cutPosition, encodePosition;
    private List<CutMp3Entity.ListBean> mp3List;
    private String cutPath;
    /**
     * Cut points for the current item: one entry per lyric line plus a trailing -1, so it always
     * holds one more entry than there are segments to upload.
     */
    private long[] times;

    /**
     * The generated binding calls this when the start button is clicked; after an error it picks
     * up again at the current cutPosition.
     */
    public void onViewClicked() {
        startCutMp3();
    }

    private DownLoaderLrcUtil.DownLoaderListener downLoaderListener = new DownLoaderLrcUtil.DownLoaderListener() {
        @Override
        public void onComplete(LrcBean lrcBean) {
            // Kept in a field because the upload loop uses its length to find the last segment and
            // submitMp3Url uses its entries as segment start times.
            times = cutAudioTimes(lrcBean);
            dialog.setMessageText("音频截断中...");
            // Decoding runs on a worker thread, and its listener reports back only through
            // handler.
            new Thread(() -> dubVideoManager.initDecodeVideoToAudioWav(cutPath,
                    mp3List.get(cutPosition).getVideo_url(),
                    mp3List.get(cutPosition).getId(), times, true, true)).start();
        }

        @Override
        public void onError(String s) {
            setErrorCutBtText(s);
        }
    };

    private DubVideoManager.DecodeVideoListener decodeVideoListener = new DubVideoManager.DecodeVideoListener() {
        @Override
        public void onManagerSuccess() {
            // Both outcomes are posted as messages because this listener may run on the decoding
            // thread, while the dialog and button must be updated on the main thread.
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onManagerError() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Built during activity construction, so it is bound to the main looper; what 0 means the
     * decode succeeded, and any other value is treated as a decode failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dialog.setMessageText("音频转码中...");
                encodeWavToMp3();
            } else {
                setErrorCutBtText("音频截断出错");
            }
        }
    };

    /**
     * Handles one segment, named from the item id and encodePosition; for example, item id 42 and
     * segment 1 give 42_1.wav and 42_1.mp3 in cutPath.
     */
    private void encodeWavToMp3() {
        File wavFile = new File(cutPath, mp3List.get(cutPosition).getId() + "_" + encodePosition + ".wav");
        if (!wavFile.exists()) {
            setErrorCutBtText("获取转码音频出错");
            return;
        }
        File mp3File = new File(cutPath, mp3List.get(cutPosition).getId() + "_" + encodePosition + ".mp3");
        // An MP3 left on disk by an earlier attempt is uploaded as is, skipping conversion, by
        // calling the converter callback directly.
        if (mp3File.exists()) {
            callback.onSuccess(mp3File);
        } else {
            AndroidAudioConverter.with(getApplicationContext())
                    .setFile(wavFile)
                    .setFormat(AudioFormat.MP3)
                    .setCallback(callback)
                    .convert();
        }
    }

    private IConvertCallback callback = new IConvertCallback() {
        @Override
        public void onSuccess(File convertedFile) {
            LogUtil.d("转码成功" + convertedFile.getAbsoluteFile());
            // The upload name is rebuilt from cutPosition and encodePosition rather than taken
            // from convertedFile, so both fields must still point at this segment when conversion
            // finishes.
            submitFile(mp3List.get(cutPosition).getId() + "_" + encodePosition + ".mp3", convertedFile);
        }

        @Override
        public void onFailure(Exception error) {
            setErrorCutBtText("音频转码出错");
        }
    };

    /**
     * URLs returned by the upload service for the current item, in segment order; index i here
     * lines up with times[i] in submitMp3Url.
     */
    private List<String> submitUrls = new ArrayList<>();

    private void submitFile(String encodeFileName, File file) {
        YcPostBuild.post().url("https://upload.audio-service.example/api_upload/service")
                .addParams("file", "file")
                .addFile("file", encodeFileName, file).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                setErrorCutBtText("网络错误");
            }

            @Override
            public void onResponse(String response, int id) {
                Type type = new TypeToken<RequestResult<SyntheticAudioGson>>() {
                }.getType();
                RequestResult<SyntheticAudioGson> result = new Gson().fromJson(response, type);
                // ret "0" is success, "2000" sends the user through repeatLogin, and any other
                // value shows the server message on the button.
                if (result.ret.equals("0")) {
                    // A run that starts over at segment 0 begins a fresh URL list.
                    if (encodePosition == 0) submitUrls.clear();
                    submitUrls.add(result.data.url);
                    // Segments run from 0 to times.length - 2 because the last entry of times is
                    // the -1 sentinel; for example, times {0, 5000, 12000, -1} uploads segments 0,
                    // 1 and 2 and then submits.
                    if (encodePosition < times.length - 2) {
                        encodePosition++;
                        encodeWavToMp3();
                    } else {
                        LogUtil.d((times.length) + "-" + submitUrls.size());
                        dialog.dismiss();
                        // Reset here so the next item starts at segment 0 and its first successful
                        // upload clears submitUrls.
                        encodePosition = 0;
                        submitMp3Url();
                    }
                } else if (result.ret.equals("2000")) {
                    repeatLogin();
                } else {
                    setErrorCutBtText(result.msg);
                }
            }
        }).Build();
    }

    //提交mp3地址
    private void submitMp3Url() {
        // Builds one record per uploaded URL: sid is the item id followed by Utils.getFourDigits(i
        // + 1), time is times[i] formatted by Utils.caculateTimeFormat, and url is the upload
        // address URL-encoded as UTF-8.
        List<Mp3Url> list = new ArrayList<>();
        CutMp3Entity.ListBean listBean = mp3List.get(cutPosition);
        for (int i = 0; i < submitUrls.size(); i++) {
            Mp3Url mp3Url = new Mp3Url();
            mp3Url.setSid(listBean.getId() + Utils.getFourDigits(i + 1));
            mp3Url.setTime(Utils.caculateTimeFormat(times[i]));
            try {
                String url = URLEncoder.encode(submitUrls.get(i), "utf-8");
                mp3Url.setUrl(url);
                list.add(mp3Url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // All records go out as one JSON string in the data parameter, with the item id sent as
        // cid.
        String objectToString = GsonUtils.objectToString(list);
        LogUtil.d("data="+objectToString);
        YcPostBuild.post().url("https://api.lesson-app.example/api_product/addmp3").addParams("cid", mp3List.get(cutPosition).getId())
                .addParams("data", objectToString).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                setErrorCutBtText("提交MP3url出错");
            }

            @Override
            public void onResponse(String response, int id) {
                Type type = new TypeToken<RequestResult>() {
                }.getType();
                RequestResult result = new Gson().fromJson(response, type);
                if ("0".equals(result.ret)) {
                    // The accepted item is marked cur_mp3 2, where startCutMp3 had marked it 3
                    // while it was being worked on, and the loop moves straight on to the next
                    // item.
                    mp3List.get(cutPosition).setCur_mp3(2);
                    mp3Adapter.notifyDataSetChanged();
                    submitUrls.clear();
                    cutPosition += 1;
                    startCutMp3();
                } else {
                    setErrorCutBtText(result.msg);
                }
            }
        }).Build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_and_upload_mp3);
        ButterKnife.bind(this);
        // Segment files for every item are read from and written to this app-specific external
        // directory.
        cutPath = getExternalFilesDir("cut").getAbsolutePath();
        initLoadingDialog();
        downLoaderLrcUtil = new DownLoaderLrcUtil();
        downLoaderLrcUtil.setDownLoaderListener(downLoaderListener);
        dubVideoManager = new DubVideoManager(decodeVideoListener);
        baseTitle.setText("音频剪辑");
        // The first list response only fills the adapter and closes the dialog; cutting begins
        // when the button is clicked.
        getMp3List();
    }

    public void OnBack(View view) {
        finish();
    }

    /**
     * Either starts the current item or, when the list is missing or exhausted, reloads it with
     * cutPosition back at 0. For example, after the last of 3 items cutPosition is 3, so the list
     * is fetched again and setAdapter either resumes or reports completion.
     */
    private void startCutMp3() {
        dialog.show();
        dialog.setMessageText("加载中...");
        cutType = 0;
        initCutBtText(getResources().getString(R.string.start_cut));
        if (mp3List == null || cutPosition >= mp3List.size()) {
            cutPosition = 0;
            getMp3List();
        } else {
            dialog.setMessageText("下载歌词...");
            downLrc();
            mp3List.get(cutPosition).setCur_mp3(3);
            mp3Adapter.notifyDataSetChanged();
        }
    }

    private void initCutBtText(String content) {
        startCutBt.setText(content);
    }

    /**
     * Each failure path ends here: the dialog closes and the button label is replaced by the
     * message.
     */
    private void setErrorCutBtText(String content) {
        dialog.dismiss();
        cutType = -1;
        // 列表为空或已全部处理时没有当前条目的id
        String prefix = mp3List != null && cutPosition < mp3List.size() ? mp3List.get(cutPosition).getId() : "";
        initCutBtText(prefix + content);
    }

    private void getMp3List() {
        YcGetBuild.get().url("https://api.lesson-app.example/api_product/vlist").addParams("cur_mp3", "1")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        setErrorCutBtText("网络错误");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Type type = new TypeToken<RequestResult<CutMp3Entity>>() {
                        }.getType();
                        RequestResult<CutMp3Entity> result = new Gson().fromJson(response, type);
                        if ("0".equals(result.ret)) {
                            mp3List = result.data.getList();
                            setAdapter();
                        } else {
                            // Clearing the list makes the next startCutMp3 fetch again instead of
                            // reusing stale entries.
                            mp3List = null;
                            setErrorCutBtText(result.msg);
                        }
                    }
                }).Build();
    }

    private void setAdapter() {
        // Only the first load creates the adapter; later loads are triggered by startCutMp3 and
        // continue the run.
        if (mp3Adapter == null) {
            mp3Adapter = new CutMp3Adapter(R.layout.cut_mp3_adapter, mp3List);
            LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
            cutRecyclerView.setLayoutManager(manager);
            cutRecyclerView.setAdapter(mp3Adapter);
            dialog.dismiss();
        } else {
            mp3Adapter.setNewData(mp3List);
            if (mp3List == null || cutPosition >= mp3List.size()) {
                // An empty reload shows the completion text through the error path, with an empty
                // id prefix because cutPosition 0 is not below a size of 0.
                setErrorCutBtText("全部截取完成");
            } else {
                startCutMp3();
            }
        }
    }

    // 歌词文件是否存在，存在就不重新下载
    private void downLrc() {
        // The type value 5 is passed both to getLrcBeanPath and to getLrcTypeName for the download
        // name. A cached file calls onComplete synchronously on the main thread; otherwise
        // downLrcFile reports later through downLoaderListener.
        CutMp3Entity.ListBean cutBean = mp3List.get(cutPosition);
        String filePath = downLoaderLrcUtil.getLrcBeanPath(cutBean.getCourse_name(), cutBean.getId(), 5);
        if (new File(filePath).exists()) {
            LrcBean lrcBean = downLoaderLrcUtil.getDownLrcBean(filePath);
            downLoaderListener.onComplete(lrcBean);
        } else {
            downLoaderLrcUtil.downLrcFile(LrcParser.getLrcDir(), cutBean.getCourse_name() + LrcParser.getLrcTypeName(5) + cutBean.getId() + ".lrc",
                    cutBean.getTemp_url());
        }
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this).setMessage("加载中...")
                .setCancelable(false).setCancelOutside(false).create();
    }

    //歌词时间转剪辑时间
    private long[] cutAudioTimes(LrcBean bean) {
        // Appends -1 after the last lyric time; for example, items at 0, 5000 and 12000 give {0,
        // 5000, 12000, -1}, which is three segments, and an empty lyric list gives {-1}.
        long[] times = new long[bean.items.size() + 1];
        for (int i = 0; i < bean.items.size() + 1; i++) {
            if (i == bean.items.size()) {
                times[i] = -1L;
            } else {
                times[i] = bean.items.get(i).time;
            }
        }
        return times;
    }

    /**
     * One record of the JSON array posted as data in submitMp3Url, describing one uploaded
     * segment.
     */
    public static class Mp3Url {
        private String sid;
        private String time;
        private String url;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }
    }
}
