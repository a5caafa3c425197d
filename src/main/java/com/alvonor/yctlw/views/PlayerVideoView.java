package com.alvonor.yctlw.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.entity.DubLrcEntity;
import com.alvonor.yctlw.entity.VideoLrcSetEntity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.List;

/**
 * Video player view of the lesson, song and dubbing screens. It shows the player that the screen
 * hands it in a PlayerView, with the title on top, the current subtitle line at the bottom and a
 * control bar. Each control is reported to VideoControlListener.onModelControl with its code:
 * 5 back, 6 full screen, 10 previous, 11 next, 13 play/pause, 14 close the advert, 15 to 20 the
 * song modes (original, one song, in order, karaoke, next song, song list), and 0 to 3 the
 * subtitle modes of VideoLrcSetEntity (注, 英, 生, 无) shown as a row of buttons. The line-replay
 * button also reports 13: OkSongActivity's 13 pauses a playing song, takes a paused one back to the
 * line's start at normal volume while that button shows (hiding it), and plays it after; so the
 * button sends 13 to pause (if playing), to go back and to play: one tap replays the line. A screen
 * with a line of its own to replay sets its own click on that button (setOnRepeatClickListener).
 * Play/pause (13) of the control bar plays and pauses the player itself, except on the song screen
 * (setLrcBg), whose listener takes 13.
 * <p>
 * Adverts are not shown (no advert service here): setShowAd only keeps whether the video was
 * playing when one was due, which getCloseAdVideoType gives back when it is closed.
 */
public class PlayerVideoView extends FrameLayout {

    private static final int MODEL_BACK = 5, MODEL_FULL_SCREEN = 6, MODEL_PREVIOUS = 10,
            MODEL_NEXT = 11, MODEL_PLAY = 13, MODEL_REPEAT = 13;

    private static final String[] SONG_TYPES = {"原唱", "单曲", "顺序", "K歌", "切歌", "目录"};

    private static final int SONG_TYPE_MODEL = 15;

    private final PlayerView playerView;

    private final TextView titleTv, lrcTv, repeatBt;

    private final LinearLayout controlBar, songTypeBar, lrcTypeBar;

    private SimpleExoPlayer player;

    private InterfaceUtil.VideoControlListener videoControlListener;

    private boolean showAd, changeVideo, songView;

    private int closeAdVideoType;

    private int lrcType;

    private TextView nextBt;

    public PlayerVideoView(Context context) {
        this(context, null);
    }

    public PlayerVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        playerView = new PlayerView(context);
        addView(playerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleTv = newText(context, 16);
        addView(titleTv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        lrcTv = newText(context, 14);
        lrcTv.setGravity(Gravity.CENTER);
        LayoutParams lrcParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lrcParams.bottomMargin = dp(40);
        addView(lrcTv, lrcParams);

        repeatBt = newText(context, 14);
        repeatBt.setText("重播本句");
        repeatBt.setVisibility(GONE);
        repeatBt.setOnClickListener(v -> {
            if (player != null && player.getPlayWhenReady()) control(MODEL_REPEAT);
            control(MODEL_REPEAT);
            control(MODEL_PLAY);
        });
        addView(repeatBt, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        songTypeBar = new LinearLayout(context);
        songTypeBar.setVisibility(GONE);
        for (int i = 0; i < SONG_TYPES.length; i++) {
            addButton(songTypeBar, SONG_TYPES[i], SONG_TYPE_MODEL + i);
        }
        addView(songTypeBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        lrcTypeBar = new LinearLayout(context);
        lrcTypeBar.setVisibility(GONE);
        LayoutParams lrcTypeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lrcTypeParams.topMargin = dp(32);
        addView(lrcTypeBar, lrcTypeParams);

        controlBar = new LinearLayout(context);
        controlBar.setBackgroundColor(Color.parseColor("#80000000"));
        addButton(controlBar, "返回", MODEL_BACK);
        addButton(controlBar, "上一个", MODEL_PREVIOUS);
        addButton(controlBar, "播放/暂停", MODEL_PLAY);
        nextBt = addButton(controlBar, "下一个", MODEL_NEXT);
        addButton(controlBar, "全屏", MODEL_FULL_SCREEN);
        addView(controlBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView newText(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setPadding(dp(8), dp(4), dp(8), dp(4));
        return textView;
    }

    private TextView addButton(LinearLayout bar, String text, final int model) {
        TextView button = newText(getContext(), 14);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setOnClickListener(v -> control(model));
        bar.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    private void control(int model) {
        if (model == MODEL_PLAY && !songView && player != null) {
            // an ended video starts again from its beginning
            boolean ended = player.getPlaybackState() == Player.STATE_ENDED;
            if (ended) player.seekTo(0);
            player.setPlayWhenReady(ended || !player.getPlayWhenReady());
        } else if (videoControlListener != null) {
            videoControlListener.onModelControl(model);
        }
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        playerView.setPlayer(player);
    }

    public void setVideoControlListener(InterfaceUtil.VideoControlListener videoControlListener) {
        this.videoControlListener = videoControlListener;
    }

    /**
     * Whether the control bar shows.
     */
    public void setUseController(boolean useController) {
        controlBar.setVisibility(useController ? VISIBLE : GONE);
    }

    public void setShowBuffering(boolean showBuffering) {
        playerView.setShowBuffering(showBuffering);
    }

    public void setCustomErrorMessage(String message) {
        playerView.setCustomErrorMessage(message);
    }

    public void setTitleTv(String title) {
        titleTv.setText(title);
    }

    /**
     * The subtitle line now playing; null or empty hides it.
     */
    public void setLrcTv(CharSequence lrc) {
        lrcTv.setText(lrc);
        lrcTv.setVisibility(TextUtils.isEmpty(lrc) ? GONE : VISIBLE);
    }

    /**
     * Larger subtitles in full screen.
     */
    public void setLrcTvSize(boolean fullScreen) {
        lrcTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fullScreen ? 20 : 14);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fullScreen ? 20 : 16);
    }

    /**
     * A dark band behind the subtitles, for the song videos.
     */
    public void setLrcBg() {
        songView = true;
        lrcTv.setBackgroundColor(Color.parseColor("#80000000"));
    }

    /**
     * The subtitle mode now shown (0 to 3), highlighted in the mode buttons.
     */
    public void setLrcType(int lrcType) {
        this.lrcType = lrcType;
        updateLrcTypeBar();
    }

    private void updateLrcTypeBar() {
        for (int i = 0; i < lrcTypeBar.getChildCount(); i++) {
            TextView button = (TextView) lrcTypeBar.getChildAt(i);
            button.setTextColor((Integer) button.getTag() == lrcType ? Color.parseColor("#2E9BFF") : Color.WHITE);
        }
    }

    /**
     * The subtitle lines of a new video: no line is shown until the screen sets one.
     */
    public void setLrc(List<DubLrcEntity.TimeBean> lrcTimes, boolean isChange) {
        setLrcTv(null);
    }

    /**
     * The lines of a new song: no line is shown until it plays.
     */
    public void setLrcRecyclerView(List<DubLrcEntity.TimeBean> lrcTimes) {
        setLrcTv(null);
    }

    /**
     * Subtitle settings: the mode buttons that are switched on and the background colour.
     */
    public void setVideoLrcSetEntity(VideoLrcSetEntity videoLrcSetEntity) {
        lrcTypeBar.removeAllViews();
        if (videoLrcSetEntity == null) {
            lrcTypeBar.setVisibility(GONE);
            return;
        }
        List<VideoLrcSetEntity.LrcModel> models = videoLrcSetEntity.getLrcModels();
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).isShow()) {
                    addButton(lrcTypeBar, models.get(i).getModelName(), i).setTag(i);
                }
            }
        }
        lrcTypeBar.setVisibility(lrcTypeBar.getChildCount() > 0 ? VISIBLE : GONE);
        updateLrcTypeBar();
        List<VideoLrcSetEntity.LrcBgColorModel> colors = videoLrcSetEntity.getLrcBgColorModels();
        int position = videoLrcSetEntity.getColorBgPosition();
        if (colors != null && position >= 0 && position < colors.size()) {
            lrcTv.setBackgroundColor(colors.get(position).getBgColor());
        }
    }

    /**
     * 1: the next video follows by itself, which the next button shows.
     */
    public void setVideoOrderType(int videoOrderType) {
        nextBt.setText(videoOrderType == 1 ? "下一个(自动)" : "下一个");
    }

    /**
     * The song mode now chosen (-1 原唱, 0 单曲, 1 顺序, 2 K歌), highlighted in the song mode bar that this shows.
     */
    public void setSongType(int songType) {
        songTypeBar.setVisibility(VISIBLE);
        for (int i = 0; i < songTypeBar.getChildCount(); i++) {
            ((TextView) songTypeBar.getChildAt(i)).setTextColor(i == songType + 1 ? Color.parseColor("#2E9BFF") : Color.WHITE);
        }
    }

    /**
     * Set when the screen switches to another video, so that a pending advert is dropped.
     */
    public void setChangeVideo(boolean changeVideo) {
        this.changeVideo = changeVideo;
        if (changeVideo) {
            showAd = false;
        }
    }

    /**
     * An advert is due. None is shown; whether the video was playing is kept for
     * getCloseAdVideoType.
     */
    public void setShowAd(boolean showAd) {
        this.showAd = showAd && !changeVideo;
        if (this.showAd) {
            closeAdVideoType = player != null && player.getPlayWhenReady() ? 1 : 0;
        }
    }

    /**
     * Resets the advert state after an advert was closed or skipped.
     */
    public void initAutoAdView() {
        showAd = false;
    }

    /**
     * 1 when the video was playing before the advert and should go on, else 0.
     */
    public int getCloseAdVideoType() {
        return closeAdVideoType;
    }

    /**
     * The button that replays the current line.
     */
    public void showVideoRepeatBt(boolean show) {
        repeatBt.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The screen's own replay of its line, in place of the 13s to the listener.
     */
    public void setOnRepeatClickListener(OnClickListener listener) {
        repeatBt.setOnClickListener(listener);
    }

    public boolean videoRepeatVisibility() {
        return repeatBt.getVisibility() == VISIBLE;
    }
}
