/*
 * Hosts a letter-matching game and plays the matching letter sound each time the game reports a
 * cleared pair. onCreate passes the screen size to Config, reads this user's saved level and game
 * count from preferences, loads one sound per letter, and then hands the views, the progress and a
 * game package read from letter_config.json to GameView. GameView calls back through
 * GameOverListener: onOver closes the screen and onClear plays a letter sound. onDestroy writes
 * GameView's current level and game count back under the same per-user keys, then releases the
 * sound pool.
 */
package com.alvonor.yctlw.activitys;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.game.keep_look.Config;
import com.alvonor.yctlw.game.keep_look.GameView;
import com.alvonor.yctlw.game.keep_look.InnerGameReader;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.HashMap;

public class GameKeepLookActivity extends BaseActivity {
    ImageButton gameBackBt;
    TextView gameTitleTv;
    Button gameResetBt;
    Button gameTipBt;
    GameView gameView;
    TextView gameLevelTv;
    TextView gameOverTimeTv;
    Button gamePauseBt;

    private SoundPool soundPool;//音频播放
    /**
     * Maps an uppercase letter to the sound ID returned by SoundPool.load; onClear uppercases its
     * key before looking it up here.
     */
    private HashMap<String, Integer> pools = new HashMap<>();
    /**
     * Stream ID of the sound that onClear started last, or -1 before any has played. It is kept so
     * that the next clear, or onDestroy, can pause that sound.
     */
    private int audioId = -1;

    private String title;
    /**
     * Base preference key. onCreate appends the user id to it, so each user keeps separate
     * progress.
     */
    private String KEY = "GAME_KEEP_LOOK_KEY";
    private String uId;
    private String nKey;
    private int LEVEL;
    private int numGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        // The screen size is stored in Config before setContentView inflates the layout that holds
        // gameView.
        Config.setScreenWidth(screenWidth);
        Config.setScreenHeight(screenHeight);
        setContentView(R.layout.activity_game_keep_look);
        uId = getIntent().getStringExtra("uId");
        String mId = getIntent().getStringExtra("mId");
        // With uId "42", KEY becomes "GAME_KEEP_LOOK_KEY_42" and nKey becomes
        // "GAME_KEEP_LOOK_KEY_42_GAME". A missing extra gives the suffix "_null".
        KEY = KEY + "_" + uId;
        nKey = KEY + "_GAME";
        // Binding must happen before the lines below, because it fills gameTitleTv, gameView and
        // the other view fields through GameKeepLookActivity_ViewBinding.
        ButterKnife.bind(this);
        title = getIntent().getStringExtra("title");
        // Both counters default to 0 when nothing has been saved for this user.
        LEVEL = SharedPreferencesUtil.getInt(getApplicationContext(), null, KEY, 0);
        numGame = SharedPreferencesUtil.getInt(getApplicationContext(), null, nKey, 0);
        initSoundPool();
        gameTitleTv.setText(title);
        gameView.setmId(mId);
        gameView.setBreakCardsBtn(gameResetBt);
        gameView.setNoteBtn(gameTipBt);
        gameView.setLevelTv(gameLevelTv);
        gameView.setTimeTv(gameOverTimeTv);
        gameView.setPauseBtn(gamePauseBt);
        gameView.setLevelNum(LEVEL);
        gameView.setnGame(numGame);
        // The game package is read from the letter_config.json asset and paired with the 26-letter
        // list.
        gameView.initWithGamePkg(InnerGameReader.readGame(this, "letter_config.json"), Utils.get26Letter(), new GameView.GameOverListener() {
            @Override
            public void onOver() {
                finish();
            }

            @Override
            public void onClear(String spellKey) {
                // Pauses the previous letter sound so that sounds don't overlap when pairs are
                // cleared quickly.
                if (audioId != -1) {
                    soundPool.pause(audioId);
                }
                // Keys with no loaded sound are skipped after the pause, so nothing new plays.
                if (!pools.containsKey(spellKey.toUpperCase())) {
                    return;
                }
                // Plays at full volume on both channels, priority 0, with no loop and normal rate.
                audioId = soundPool.play(pools.get(spellKey.toUpperCase()), 1, 1, 0, 0, 1);
            }
        });
    }

    /**
     * Receives clicks from the back button through the debounced listener that the binding class
     * sets up.
     */
    public void onViewClicked(View view) {
        if (view.getId() == R.id.game_back_bt) {
            gameView.finish();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Progress is saved before gameView.finish(), which keeps the values that GameView held at
        // destruction.
        SharedPreferencesUtil.setInt(getApplicationContext(), KEY, gameView.getLevelNum());
        SharedPreferencesUtil.setInt(getApplicationContext(), nKey, gameView.getnGame());
        gameView.finish();
        if (soundPool != null) {
            if (audioId != -1) {
                soundPool.pause(audioId);
            }
            soundPool.release();
        }
    }

    private void initSoundPool() {
        // API levels above LOLLIPOP use SoundPool.Builder; older ones use the constructor. Both
        // allow 26 streams on the system stream type.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(26);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             * 第三个参数：int srcQuality：采样率转换器的质量。 目前没有效果。 使用0作为默认值。
             */
            soundPool = new SoundPool(26, AudioManager.STREAM_SYSTEM, 0);
        }
        // Loads each raw letter sound with priority 1 and keys it by uppercase letter, giving 26
        // entries in all.
        pools.put("A", soundPool.load(this, R.raw.a, 1));
        pools.put("B", soundPool.load(this, R.raw.b, 1));
        pools.put("C", soundPool.load(this, R.raw.c, 1));
        pools.put("D", soundPool.load(this, R.raw.d, 1));
        pools.put("E", soundPool.load(this, R.raw.e, 1));
        pools.put("F", soundPool.load(this, R.raw.f, 1));
        pools.put("G", soundPool.load(this, R.raw.g, 1));
        pools.put("H", soundPool.load(this, R.raw.h, 1));
        pools.put("I", soundPool.load(this, R.raw.i, 1));
        pools.put("J", soundPool.load(this, R.raw.j, 1));
        pools.put("K", soundPool.load(this, R.raw.k, 1));
        pools.put("L", soundPool.load(this, R.raw.l, 1));
        pools.put("M", soundPool.load(this, R.raw.m, 1));
        pools.put("N", soundPool.load(this, R.raw.n, 1));
        pools.put("O", soundPool.load(this, R.raw.o, 1));
        pools.put("P", soundPool.load(this, R.raw.p, 1));
        pools.put("Q", soundPool.load(this, R.raw.q, 1));
        pools.put("R", soundPool.load(this, R.raw.r, 1));
        pools.put("S", soundPool.load(this, R.raw.s, 1));
        pools.put("T", soundPool.load(this, R.raw.t, 1));
        pools.put("U", soundPool.load(this, R.raw.u, 1));
        pools.put("V", soundPool.load(this, R.raw.v, 1));
        pools.put("W", soundPool.load(this, R.raw.w, 1));
        pools.put("X", soundPool.load(this, R.raw.x, 1));
        pools.put("Y", soundPool.load(this, R.raw.y, 1));
        pools.put("Z", soundPool.load(this, R.raw.z, 1));
    }
}
