/*
 * Plays pronunciations through one reused MediaPlayer. Plain text is turned into a TTS address by
 * TtsDBHelperUtil with a language guessed from its characters or reading. File paths and URLs play
 * as given. A sentence id first goes to the server through YcGetBuild, and the audio address it
 * answers is then played. Every request raises requestId, and each player or network callback
 * compares the id it captured. A later play, stop or synthesis call therefore silences every
 * earlier callback, and only the newest request reaches its listener.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SyntheticAudioGson;

import java.io.File;

import okhttp3.Call;

/**
 * 文件描述:发音播放(单词/句子/网络音频)
 * Plays a word or text through the TTS address of TtsDBHelperUtil, a file or url as it is, and the
 * spliced audio of a sentence that the server makes for its id. One sound at a time per instance.
 */
public class SyntheticAudio {
    private static final String SYNTHESIS_URL = "https://api.app.example/api_product/synthesis";
    private static final String LANG_EN = "en";
    private static final String LANG_JA = "ja";
    private static final String LANG_ZH = "zh-CHS";

    private final Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Set true only in the prepared callback, and false on completion, error or stop.
     */
    private boolean isPlaying;
    /**
     * Remembered because play sets the volume again on every call, so muting carries over to later
     * sounds.
     */
    private boolean isMute;
    /**
     * Counts requests, so a sentence audio that arrives after a newer request is dropped.
     */
    private int requestId;

    public SyntheticAudio(Context context) {
        // Keeps the application context of what was passed, or null, so an Activity given here is
        // not held by this object.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static SyntheticAudio createSynthesizer(Context context) {
        return new SyntheticAudio(context);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * true silences playback (e.g. while the user records), false gives the sound back.
     */
    public void setSound(boolean mute) {
        isMute = mute;
        // Applies at once to the current player. With no player yet, only the flag is kept for the
        // next play.
        if (mediaPlayer != null) {
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void startSpeaking(String text, SyntheticAudioListener listener) {
        startSpeaking(text, null, listener);
    }

    /**
     * Speaks text; reading (phonogram or pinyin) only tells the language when text has none.
     */
    public void startSpeaking(String text, String reading, SyntheticAudioListener listener) {
        if (TextUtils.isEmpty(text)) {
            error(listener, "empty text");
            return;
        }
        if (isAudioAddress(text)) {
            startUrlSpeaking(text, listener);
            return;
        }
        // Text with kana is Japanese, and text with ideographs but no kana is Chinese. Otherwise
        // the reading decides, so "cat" with an empty reading goes out as English.
        String lang = containsCjk(text) ? (containsKana(text) ? LANG_JA : LANG_ZH) : readingLang(reading);
        play(TtsDBHelperUtil.initTtsDBHelper().getPlayUrl(text.trim(), lang), listener);
    }

    public void startJapanSpeaking(String word, String phonogram, String language, SyntheticAudioListener listener) {
        if (TextUtils.isEmpty(word)) {
            error(listener, "empty text");
            return;
        }
        play(TtsDBHelperUtil.initTtsDBHelper().getPlayUrl(word.trim(), LANG_JA), listener);
    }

    /**
     * Speaks a pinyin syllable with its tone (1-4, other values mean the neutral tone).
     */
    public void startChinaSpeaking(String pinYin, String tone, SyntheticAudioListener listener) {
        if (TextUtils.isEmpty(pinYin)) {
            error(listener, "empty text");
            return;
        }
        int t;
        try {
            // A tone of " 3 " parses to 3. A null tone becomes "", which throws
            // NumberFormatException just as "x" does, so both end as 0.
            t = Integer.parseInt(tone == null ? "" : tone.trim());
        } catch (NumberFormatException e) {
            t = 0;
        }
        play(TtsDBHelperUtil.initTtsDBHelper().getPlayUrl(PinYinTone.mark(pinYin.trim(), t), LANG_ZH), listener);
    }

    public void startUrlSpeaking(String url, SyntheticAudioListener listener) {
        if (TextUtils.isEmpty(url)) {
            error(listener, "empty url");
            return;
        }
        play(url, listener);
    }

    /**
     * Plays the audio of one sentence: the server cuts it for the sentence id and answers its
     * address (mp3_url, else url).
     */
    public void startSynthesisAudio(String sentenceId, final SyntheticAudioListener listener) {
        // Stopping first silences the current sound even when the id turns out empty.
        stopSpeaking();
        if (TextUtils.isEmpty(sentenceId)) {
            error(listener, "empty sentence id");
            return;
        }
        // The id captured here stops matching as soon as any later play, stop or synthesis call
        // raises requestId. From then on both callbacks ignore this response.
        final int id = ++requestId;
        YcGetBuild.get()
                .url(SYNTHESIS_URL)
                .addParams("sid", sentenceId)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        if (id == requestId) {
                            error(listener, e == null ? "network error" : e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String data, int i) {
                        if (id != requestId) {
                            return;
                        }
                        RequestResult<SyntheticAudioGson> result;
                        try {
                            // Any parse failure becomes null and is reported as "bad response".
                            result = new Gson().fromJson(data, new TypeToken<RequestResult<SyntheticAudioGson>>() {
                            }.getType());
                        } catch (Exception e) {
                            result = null;
                        }
                        // Success needs ret "0" and a data part. Otherwise the server's msg, which
                        // may be null, goes to onError.
                        if (result == null || !"0".equals(result.ret) || result.data == null) {
                            error(listener, result == null ? "bad response" : result.msg);
                            return;
                        }
                        // mp3_url is preferred over url. If both are empty, startUrlSpeaking
                        // reports "empty url".
                        String url = !TextUtils.isEmpty(result.data.mp3_url) ? result.data.mp3_url : result.data.url;
                        startUrlSpeaking(url, listener);
                    }
                }).Build();
    }

    public void stopSpeaking() {
        // Raising the counter first makes every pending prepared, error and network callback see a
        // stale id and do nothing.
        requestId++;
        if (mediaPlayer != null) {
            try {
                // MediaPlayer.isPlaying throws IllegalStateException in the error state. The catch
                // lets reset still run.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            // reset puts the player back in its idle state, so play can give it a new data source.
            mediaPlayer.reset();
        }
        isPlaying = false;
    }

    public void release() {
        stopSpeaking();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // After release, the next play builds a new MediaPlayer.
            mediaPlayer = null;
        }
    }

    private void play(String source, final SyntheticAudioListener listener) {
        stopSpeaking();
        // play's own stopSpeaking has just raised requestId, so the id taken here is the one this
        // call's callbacks must match.
        final int id = requestId;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        float volume = isMute ? 0f : 1f;
        mediaPlayer.setVolume(volume, volume);
        // The listeners are replaced on each call. The id checks still guard events from an
        // earlier source that were already queued.
        mediaPlayer.setOnPreparedListener(mp -> {
            if (id != requestId) {
                return;
            }
            mp.start();
            isPlaying = true;
            if (listener != null) {
                listener.onStart();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // isPlaying is cleared even for a stale completion, since the single player has
            // stopped either way.
            isPlaying = false;
            if (id == requestId && listener != null) {
                listener.onCompleted(mp);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            isPlaying = false;
            if (id == requestId) {
                error(listener, "play error " + what + "," + extra);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(source);
            // prepareAsync returns at once, and playback starts later in the prepared callback.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A source that cannot be set is reset and reported, and no player callback fires for
            // it.
            mediaPlayer.reset();
            error(listener, e.getMessage());
        }
    }

    private void error(SyntheticAudioListener listener, String text) {
        isPlaying = false;
        if (listener != null) {
            listener.onError(text);
        }
    }

    private static boolean isAudioAddress(String text) {
        String t = text.trim();
        // A path starting with "/" counts only if the file exists; any other text goes to TTS.
        return t.startsWith("http://") || t.startsWith("https://") || t.startsWith("file:")
                || (t.startsWith("/") && new File(t).exists());
    }

    private static boolean containsCjk(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            // Only the basic ideograph block, hiragana and katakana count. A string of Latin
            // letters returns false.
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.HIRAGANA
                    || block == Character.UnicodeBlock.KATAKANA) {
                return true;
            }
        }
        return false;
    }

    private static String readingLang(String reading) {
        if (TextUtils.isEmpty(reading)) {
            return LANG_EN;
        }
        if (containsKana(reading)) {
            return LANG_JA;
        }
        // A reading with a tone, or one that contains ü, means Chinese. Any other non-empty
        // reading without kana falls back to English.
        if (PinYinTone.toneOf(reading.toLowerCase()) > 0 || reading.toLowerCase().indexOf('ü') >= 0) {
            return LANG_ZH;
        }
        return LANG_EN;
    }

    private static boolean containsKana(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA) {
                return true;
            }
        }
        return false;
    }
}
