/*
 * Wraps a SingEngine speech-evaluation engine behind a builder and a single listener. Build holds
 * settings with defaults, and build() copies them into a new instance. initSingEngine creates and
 * configures the engine on a new thread and wires its callbacks to the SSoundBuildListener; the
 * engine's ready callback sets isReady. Until then startSSound reports onInitError, while stop,
 * feed and cancel do nothing. isStart tracks whether an evaluation is running, and release drops
 * the engine, so initSingEngine must run again before reuse.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.text.TextUtils;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.OffLineSourceEnum;
import com.constraint.ResultBody;
import com.xs.SingEngine;
import com.xs.impl.ResultListener;
import com.xs.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SSoundBuild {
    private int playPosition;
    private int sampleRate;
    private int channel;
    private int audioFormatEncode;
    private AudioTypeEnum audioType;
    private CoreProvideTypeEnum serverType;
    private SingEngine singEngine;
    private String appKey;
    private String secretKey;
    private String coreType;
    private SSoundBuildListener buildListener;
    /**
     * True between a successful startSSound and a stop, cancel or release; cancel acts only while
     * it is true.
     */
    private boolean isStart;
    /**
     * Set to true only by the engine's onReady callback; cleared by a JSONException during init
     * and by release.
     */
    private boolean isReady;
    /**
     * Mode of the running evaluation, recorded by startSSound so that cancel uses the matching
     * engine call.
     */
    private boolean isCustomAudio;

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * Copies the builder's settings; singEngine stays null until the thread started by
     * initSingEngine assigns it.
     */
    public SSoundBuild(Build build) {
        this.sampleRate = build.sampleRate;
        this.channel = build.channel;
        this.audioFormatEncode = build.audioFormatEncode;
        this.audioType = build.audioType;
        this.serverType = build.serverType;
        this.appKey = build.appKey;
        this.secretKey = build.secretKey;
        this.coreType = build.coreType;
        this.buildListener = build.buildListener;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getAudioFormatEncode() {
        return audioFormatEncode;
    }

    public void setAudioFormatEncode(int audioFormatEncode) {
        this.audioFormatEncode = audioFormatEncode;
    }

    public AudioTypeEnum getAudioType() {
        return audioType;
    }

    public void setAudioType(AudioTypeEnum audioType) {
        this.audioType = audioType;
    }

    public CoreProvideTypeEnum getServerType() {
        return serverType;
    }

    public void setServerType(CoreProvideTypeEnum serverType) {
        this.serverType = serverType;
    }

    public SingEngine getSingEngine() {
        return singEngine;
    }

    public void setSingEngine(SingEngine singEngine) {
        this.singEngine = singEngine;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getCoreType() {
        return coreType;
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    public SSoundBuildListener getBuildListener() {
        return buildListener;
    }

    public void setBuildListener(SSoundBuildListener buildListener) {
        this.buildListener = buildListener;
    }

    /**
     * Returns at once, because the engine is created and configured on a new thread, so
     * getSingEngine can still return null right after this call. Readiness arrives later through
     * onReady, not when this method returns.
     */
    public void initSingEngine(final Context context, boolean isOfflineSourceEnum) {
        new Thread(() -> {
            singEngine = SingEngine.newInstance(context);
            // 设置结果监听回调
            singEngine.setListener(resultListener);
            // 设置结束的回调
            singEngine.setOnEndCallback(result -> {
                if (buildListener != null)
                    buildListener.onEnd(result);
            });

            singEngine.setAudioErrorCallback(errcode -> {
                if (buildListener != null)
                    buildListener.onAudioError(errcode);
            });

            // 设置录音方式
            singEngine.setAudioType(audioType);
            // 设置服务提供方
            singEngine.setServerType(serverType);
            // 关闭录音音量回调功能
            singEngine.disableVolume();
            singEngine.setOpenVad(false, null);
            // 设置SDK的调试日志级别
            singEngine.setLogLevel(4L);
            // Offline mode sends raw audio and passes the configured sample rate and
            // audioFormatEncode to the engine; otherwise these setters are skipped.
            if (isOfflineSourceEnum) {
                singEngine.setCompress("raw");
                singEngine.setSampleRate(sampleRate);
                singEngine.setSampleBytes(audioFormatEncode);
                singEngine.setOffLineSource(OffLineSourceEnum.SOURCE_BOTN);
            }
            // A JSONException leaves isReady false, so later starts report onInitError.
            try {
                // 初始化构造参数
                JSONObject init = singEngine.buildInitJson(appKey, secretKey);
                // 设置评测配置
                singEngine.setNewCfg(init);
                // 创建对象实例
                singEngine.createEngine();
            } catch (JSONException e) {
                e.printStackTrace();
                isReady = false;
            }
        }).start();
    }

    /**
     * Forwards result, begin and ready events to buildListener and ignores the other engine
     * events.
     */
    private final ResultListener resultListener = new ResultListener() {
        @Override
        public void onResult(JSONObject result) {
            if (buildListener != null)
                buildListener.onResult(result);
        }

        @Override
        public void onBegin() {
            if (buildListener != null)
                buildListener.onBegin();
        }

        @Override
        public void onEnd(int error_code, String error_msg) {
        }

        @Override
        public void onReady() {
            if (buildListener != null)
                buildListener.onReady();
            // isReady becomes true only after the listener's onReady returns, so a startSSound
            // call made inside onReady still sees false and gets onInitError.
            isReady = true;
        }

        @Override
        public void onUpdateVolume(int volume) {
        }

        @Override
        public void onRecordingBuffer(byte[] data, int size) {
        }

        @Override
        public void onFrontVadTimeOut() {
        }

        @Override
        public void onBackVadTimeOut() {
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onRecordLengthOut() {
        }

        @Override
        public void onPlayCompeleted() {
        }
    };


    /**
     * Needs a ready engine and non-null content and coreType. '#' characters are removed from the
     * reference text, so "good#bye" is sent as "goodbye". An empty path leaves the engine's wav
     * path unchanged. Any exception while building or starting reports onInitError and leaves
     * isStart unchanged.
     */
    public void startSSound(String content, String path, boolean isCustomAudio) {
        if (!isReady) {
            if (buildListener != null)
                buildListener.onInitError();
            return;
        }
        content = content.replace("#", "");
        try {
            // 输出json数据
            JSONObject json = new JSONObject();
            // 更新评测参数
            json.put("coreType", coreType);
            json.put("refText", content);
            json.put("rank", 100);
            // Only the en.word.score core type gets the extra phdet field.
            if (coreType.equals("en.word.score"))
                json.put("phdet", 1);
            // 调用开始评测接口
            if (!TextUtils.isEmpty(path)) {
                singEngine.setWavPath(path);
            }
            JSONObject start = singEngine.buildStartJson("guest", json);
            singEngine.setStartCfg(start);
            if (isCustomAudio) {
                singEngine.startWithCustomAudio();
            } else {
                singEngine.start();
            }
            // Set only after the engine's start call returns without throwing.
            isStart = true;
            this.isCustomAudio = isCustomAudio;
        } catch (Exception e) {
            e.printStackTrace();
            if (buildListener != null)
                buildListener.onInitError();
        }
    }

    /**
     * Uses the flag passed in, not the recorded isCustomAudio, so callers must pass the mode used
     * at start. Does nothing before the engine is ready.
     */
    public void stopSSound(boolean isCustomAudio) {
        if (isReady) {
            if (isCustomAudio) {
                singEngine.stopWithCustomAudio();
            } else {
                singEngine.stop();
            }
            isStart = false;
            LogUtil.d("取消-2");
        }
    }

    /**
     * Acts only while an evaluation is running on a ready engine, and uses the cancel call that
     * matches the mode startSSound recorded.
     */
    public void cancel() {
        if (singEngine != null && isStart && isReady) {
            LogUtil.d("取消");
            if (this.isCustomAudio) {
                singEngine.cancelWithCustomAudio();
            } else {
                singEngine.cancel();
            }
            isStart = false;
        }
    }

    /**
     * Always uses the plain cancel call, whatever mode was started, then clears both flags and
     * drops the engine.
     */
    public void release() {
        if(singEngine!=null){
            singEngine.cancel();
            isReady = false;
            isStart = false;
            singEngine=null;
        }
    }

    /**
     * Audio fed before the engine is ready is dropped.
     */
    public void sSoundFeedWithCustomAudio(byte[] data, int len) {
        if (isReady)
            singEngine.ssoundFeedWithCustomAudio(data, len);
    }

    /**
     * Defaults are 44100 Hz, stereo input, 16-bit PCM and the en.word.score core type. audioType,
     * serverType and buildListener stay null unless set, and a null listener suppresses every
     * callback. Each setter returns the builder, so calls can be chained.
     */
    public static class Build {
        private int sampleRate = 44100;
        private int channel = AudioFormat.CHANNEL_IN_STEREO;
        private int audioFormatEncode = AudioFormat.ENCODING_PCM_16BIT;
        private AudioTypeEnum audioType;
        private CoreProvideTypeEnum serverType;
        private SingEngine singEngine;
        private String appKey = "YOUR_APP_KEY";
        private String secretKey = "YOUR_SECRET_KEY";
        private String coreType = "en.word.score";
        private SSoundBuildListener buildListener;

        public Build setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;

        }

        public Build setChannel(int channel) {
            this.channel = channel;
            return this;
        }

        public Build setAudioFormatEncode(int audioFormatEncode) {
            this.audioFormatEncode = audioFormatEncode;
            return this;
        }

        public Build setAudioType(AudioTypeEnum audioType) {
            this.audioType = audioType;
            return this;
        }

        public Build setServerType(CoreProvideTypeEnum serverType) {
            this.serverType = serverType;
            return this;
        }


        public Build setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Build setSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;

        }

        public Build setCoreType(String coreType) {
            this.coreType = coreType;
            return this;

        }

        public Build setBuildListener(SSoundBuildListener buildListener) {
            this.buildListener = buildListener;
            return this;
        }

        public SSoundBuild build() {
            return new SSoundBuild(this);
        }
    }


    /**
     * Of these callbacks, this class calls only onBegin, onEnd(ResultBody), onResult, onReady,
     * onInitError and onAudioError; an implementation must still provide the rest.
     */
    public interface SSoundBuildListener {
        void onBegin();

        void onEnd(ResultBody body);

        void onEnd(int errorCode, String errorMsg);

        void onRecordingBuffer(byte[] data, int size);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onRecordStop();

        void onRecordLengthOut();

        void onPlayCompleted();

        void onUpdateVolume(int volume);

        void onResult(JSONObject result);

        void onReady();

        void onInitError();

        void onAudioError(int errorCode);
    }
}
