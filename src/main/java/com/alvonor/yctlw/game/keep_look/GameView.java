/*
 * Runs a timed letter-matching game. Each level deals pairs of letter cards into a grid, a tap on
 * two cards with the same letter hides both, clearing every card moves to the next level, and a
 * countdown reaching zero reports game over. The host passes in its buttons and text views through
 * the setters, then calls initWithGamePkg with the parsed levels. levelNum picks the grid and time
 * limit, and nGame shifts which letters are dealt. During a level cards are only made invisible,
 * never removed, so the card list plus visibility is the game state.
 */
package com.alvonor.yctlw.game.keep_look;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 字母连连看：点中两张相同字母的卡牌即消除；限时内全部消除进入下一关，时间到游戏结束。
 * 重排按钮打乱剩下的卡牌，提示按钮让一对相同的卡牌闪烁，暂停按钮停止计时。
 */
public class GameView extends FrameLayout {

    /**
     * onClear fires once per matched pair with that pair's letter; onOver fires when the countdown
     * finishes.
     */
    public interface GameOverListener {
        void onOver();

        /**
         * 消除一对卡牌
         */
        void onClear(String spellKey);
    }

    private static final int CARD_COLOR = Color.rgb(0x21, 0xB0, 0xFF);
    private static final int SELECT_COLOR = Color.rgb(0xF7, 0x63, 0x3C);

    private String mId;
    private Button breakCardsBtn, noteBtn, pauseBtn;
    private TextView levelTv, timeTv;
    /**
     * Zero-based level index, shown to the player as levelNum + 1 and raised by one each time a
     * level is cleared.
     */
    private int levelNum;
    /**
     * Offset into the letter list for dealing. It is also raised by one per cleared level, so each
     * level starts one letter further on.
     */
    private int nGame;
    private InnerGameReader.GamePkg gamePkg;
    private String[] letters;
    private GameOverListener listener;
    private final List<TextView> cards = new ArrayList<>();
    private TextView selected;
    private CountDownTimer timer;
    /**
     * Updated on every tick, so resuming after a pause restarts from the last tick's value, which
     * can be up to about a second more than was really left.
     */
    private long timeLeft;
    private boolean paused;

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setBreakCardsBtn(Button breakCardsBtn) {
        this.breakCardsBtn = breakCardsBtn;
        breakCardsBtn.setOnClickListener(v -> {
            if (!paused) shuffle();
        });
    }

    public void setNoteBtn(Button noteBtn) {
        this.noteBtn = noteBtn;
        noteBtn.setOnClickListener(v -> {
            if (!paused) note();
        });
    }

    public void setPauseBtn(Button pauseBtn) {
        this.pauseBtn = pauseBtn;
        pauseBtn.setText("暂停");
        pauseBtn.setOnClickListener(v -> {
            if (paused) {
                paused = false;
                pauseBtn.setText("暂停");
                startTimer(timeLeft);
            } else {
                paused = true;
                pauseBtn.setText("继续");
                cancelTimer();
            }
        });
    }

    public void setLevelTv(TextView levelTv) {
        this.levelTv = levelTv;
    }

    public void setTimeTv(TextView timeTv) {
        this.timeTv = timeTv;
    }

    public int getLevelNum() {
        return levelNum;
    }

    public void setLevelNum(int levelNum) {
        this.levelNum = levelNum;
    }

    public int getnGame() {
        return nGame;
    }

    public void setnGame(int nGame) {
        this.nGame = nGame;
    }

    /**
     * 开始游戏，从当前关卡开始
     *
     * @param letters 字母表，"-1"不是字母
     */
    public void initWithGamePkg(InnerGameReader.GamePkg gamePkg, String[] letters, GameOverListener listener) {
        this.gamePkg = gamePkg;
        // Drops "-1" entries. At least one real letter must remain, since dealing takes an index
        // modulo the array length.
        List<String> list = new ArrayList<>();
        for (String letter : letters) {
            if (!"-1".equals(letter)) list.add(letter);
        }
        this.letters = list.toArray(new String[0]);
        this.listener = listener;
        startLevel();
    }

    /**
     * With 5 levels, a levelNum of 7 still plays the level at index 4. The list must hold at least
     * one level, or the index becomes -1.
     */
    private InnerGameReader.Level currentLevel() {
        // After the last configured level, the last one repeats.
        return gamePkg.levels.get(Math.min(levelNum, gamePkg.levels.size() - 1));
    }

    private void startLevel() {
        removeAllViews();
        cards.clear();
        selected = null;
        InnerGameReader.Level level = currentLevel();
        List<String> deck = new ArrayList<>();
        // Deals row*col/2 pairs, rounded down, taking consecutive letters from offset nGame and
        // wrapping around. With letters A to D, nGame 1 and a 2x3 grid, the pairs are B, C and D.
        for (int i = 0; i < level.row * level.col / 2; i++) {
            String letter = letters[(nGame + i) % letters.length];
            deck.add(letter);
            deck.add(letter);
        }
        Collections.shuffle(deck);
        for (String letter : deck) {
            TextView card = new TextView(getContext());
            card.setText(letter);
            card.setGravity(Gravity.CENTER);
            card.setTextColor(Color.WHITE);
            card.setTextSize(24);
            card.setBackgroundColor(CARD_COLOR);
            card.setOnClickListener(v -> onCardClick((TextView) v));
            cards.add(card);
            addView(card);
        }
        layoutCards();
        if (levelTv != null) levelTv.setText("第" + (levelNum + 1) + "关");
        paused = false;
        if (pauseBtn != null) pauseBtn.setText("暂停");
        startTimer(level.time * 1000L);
    }

    /**
     * 按行列摆放卡牌，宽度取Config中的屏幕宽度
     */
    private void layoutCards() {
        InnerGameReader.Level level = currentLevel();
        int width = Config.getScreenWidth() > 0 ? Config.getScreenWidth() : getResources().getDisplayMetrics().widthPixels;
        // Each cell is a square width/col pixels wide, and a card fills it less a 4-pixel gap on
        // every side. With width 1080 and 4 columns, cells are 270 and cards 262, and card 5 sits
        // at column 1, row 1: left 274, top 274.
        int size = width / level.col;
        for (int i = 0; i < cards.size(); i++) {
            LayoutParams params = new LayoutParams(size - 8, size - 8);
            params.leftMargin = (i % level.col) * size + 4;
            params.topMargin = (i / level.col) * size + 4;
            cards.get(i).setLayoutParams(params);
        }
    }

    private void onCardClick(TextView card) {
        if (paused || card.getVisibility() != VISIBLE) return;
        // Four cases: a first pick highlights the card, tapping it again deselects it, a second
        // card with the same letter clears both, and a different letter moves the highlight to the
        // new card.
        if (selected == null) {
            selected = card;
            card.setBackgroundColor(SELECT_COLOR);
        } else if (selected == card) {
            card.setBackgroundColor(CARD_COLOR);
            selected = null;
        } else if (selected.getText().equals(card.getText())) {
            // Blink animations are cleared first, because a parent still draws a child with an
            // animation attached even when it is invisible.
            selected.clearAnimation();
            card.clearAnimation();
            selected.setVisibility(INVISIBLE);
            card.setVisibility(INVISIBLE);
            selected = null;
            if (listener != null) listener.onClear(card.getText().toString());
            // Clearing the last pair stops the clock and deals the next level at once. Both
            // counters are raised first, so the new deal uses the next level and letter offset.
            if (remaining().isEmpty()) {
                cancelTimer();
                levelNum++;
                nGame++;
                startLevel();
            }
        } else {
            selected.setBackgroundColor(CARD_COLOR);
            selected = card;
            card.setBackgroundColor(SELECT_COLOR);
        }
    }

    private List<TextView> remaining() {
        List<TextView> list = new ArrayList<>();
        for (TextView card : cards) {
            if (card.getVisibility() == VISIBLE) list.add(card);
        }
        return list;
    }

    /**
     * 重排：剩下的卡牌交换字母
     */
    private void shuffle() {
        // Only permutes letters among the visible cards, so pair counts stay the same. Some cards
        // may keep their old letter.
        List<TextView> rest = remaining();
        List<CharSequence> texts = new ArrayList<>();
        for (TextView card : rest) texts.add(card.getText());
        Collections.shuffle(texts);
        for (int i = 0; i < rest.size(); i++) {
            rest.get(i).setText(texts.get(i));
            rest.get(i).setBackgroundColor(CARD_COLOR);
        }
        selected = null;
    }

    /**
     * 提示：一对相同的卡牌闪烁
     */
    private void note() {
        List<TextView> rest = remaining();
        // Blinks the first matching pair in card order and stops. If no visible letters match,
        // nothing happens.
        for (int i = 0; i < rest.size(); i++) {
            for (int j = i + 1; j < rest.size(); j++) {
                if (rest.get(i).getText().equals(rest.get(j).getText())) {
                    blink(rest.get(i));
                    blink(rest.get(j));
                    return;
                }
            }
        }
    }

    private void blink(TextView card) {
        CardNoteAnim anim = new CardNoteAnim();
        anim.setDuration(2000);
        card.startAnimation(anim);
    }

    private void startTimer(long millis) {
        cancelTimer();
        timeLeft = millis;
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                if (timeTv != null) timeTv.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timeLeft = 0;
                if (timeTv != null) timeTv.setText("0");
                if (listener != null) listener.onOver();
            }
        }.start();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 结束游戏，停止计时
     */
    public void finish() {
        cancelTimer();
    }
}
