/*
 * Replaces the system soft keyboard for one EditText with a custom Keyboard panel added at the
 * bottom of the activity's content view, with a horizontal strip of digits or punctuation above
 * it. Key presses go from keyboardActionListener to keyCode_delect, which edits the field's text
 * at the cursor and reports to the input, finish and item listeners. A 500 ms timer started on
 * each press turns a held space into a speech evaluation on the SingEngine, and a held lowercase
 * letter into its uppercase form. While the panel is attached, a layout listener scrolls the
 * content view's first child so the field stays above the panel, and keeps the total scrolled
 * amount in a view tag so it can be undone. attachTo should run before showSoftKeyboard, because
 * the click and layout handlers read editText without a null check.
 */
package com.alvonor.yctlw.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HorizontalListViewAdapter;
import com.alvonor.yctlw.views.HorizontalListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Describe:自定义键盘
 */

public class PopupKeyboardUtil {

    private static final String TAG = "PopupKeyboardUtil";
    /**
     * Supplies the window, the layout inflater and the UI thread for engine callbacks.
     */
    private Activity mActivity;
    /**
     * Inflated once and then reused; its visibility decides isShowing, and its parent decides
     * whether showSoftKeyboard may add it again.
     */
    private View viewContainer;
    private KeyboardView keyboardView;
    /**
     * The single Keyboard whose key labels and codes shiftEnglish and shiftNum change in place.
     */
    private Keyboard keyboard;
    private LinearLayout ll_keyboard;
    private HorizontalListView horizontalListView;
    private HorizontalListViewAdapter adapter;
    private EditText editText;
    /**
     * When true, space inserts a tab into the field; when false, space reports the text as
     * finished.
     */
    private boolean haveSpace;
    /**
     * Holds the timer for the current press; onPress replaces it each time.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by the timer's onFinish; onKey reads it to skip normal key handling after a long press.
     */
    private boolean isLongClick;
    private String[] numList = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    private String[] symbolList = {",", "?", ":", "'", ";", "!", "·", "-", "(", ")", "%", "@", "$", "&"};
    private boolean isCapital = false;
    /**
     * True while the strip shows digits; shiftNum flips it.
     */
    private boolean isNum = true;
    private InputListener inputListener;
    private InputFinishListener inputOver;
    private ItemListener itemListener;
    /**
     * Written by the background thread in initEngine and read on the UI thread; stays null until
     * createEngine has returned.
     */
    private volatile SingEngine mEngine;
    /**
     * 录音评测引擎语料
     */
    private String engineString;
    private String wavName;
    private InterfaceUtil.EngineListener engineListener;
    private String coreType;
    /**
     * android.R.id.content: the panel is added here, and its first child is scrolled to keep the
     * field visible.
     */
    private ViewGroup mRootView;
    /**
     * Every container added by showSoftKeyboard, so hideSoftKeyboard can detach each one.
     */
    private List<View> views;
    /**
     * Read only when the panel is shown, so setTransparent must be called before showSoftKeyboard
     * to take effect.
     */
    private boolean isTransparent;
    /**
     * Null until the first showSoftKeyboard, so startAnim does nothing before then.
     */
    private FrameLayout animIv;
    private Animation animation;

    public PopupKeyboardUtil(Activity activity, boolean haveSpace) {
        this.mActivity = activity;
        this.haveSpace = haveSpace;
        // Only the layout is loaded here; the keyboard view is inflated on the first show, and the
        // engine is created by initEngine.
        keyboard = new Keyboard(activity, R.xml.keyboard_english);
        mRootView = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        views = new ArrayList<>();
    }

    public void setEngineString(String engineString, String coreType, String wavName) {
        //去掉标识符
        String replace1 = engineString!=null?engineString.replace("<u>", ""):"";
        String replace2 = replace1!=null?replace1.replace("</u>",""):"";
        this.engineString = replace2;
        this.coreType = coreType;
        this.wavName = wavName;

    }

    public void initEngine(){
        // Runs on a background thread; any exception is only printed, which leaves mEngine null,
        // so onKey never calls stop on it.
        new Thread() {
            @Override
            public void run() {
                try {
                    SingEngine engine = SingEngine.newInstance(mActivity);
                    engine.setListener(mResultListener);
                    engine.setOnEndCallback(mOnEndCallback);
                    engine.setAudioErrorCallback(mAudioErrorCallback);
                    engine.setAudioType(AudioTypeEnum.WAV);
                    engine.setServerType(CoreProvideTypeEnum.CLOUD);
                    engine.setLogLevel(4L);
                    engine.disableVolume();
                    engine.setOpenVad(false, null);
                    JSONObject jsonObject = engine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    engine.setNewCfg(jsonObject);
                    engine.createEngine();
                    // Published only after full configuration, so the UI thread sees either null
                    // or a created engine.
                    mEngine = engine;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Describe: 绑定 editText
     */
    public void attachTo(EditText editText, boolean canShow) {
        this.editText = editText;
        // The system input method is suppressed whether or not the panel is set to appear on
        // focus.
        hideSystemSofeKeyboard(this.editText);
        setAutoShowOnFocs(canShow);
    }

    /**
     * Describe: 是否焦点弹出键盘
     */
    public void setAutoShowOnFocs(boolean canShow) {
        // Does nothing before attachTo. When canShow is false, an existing focus listener is left
        // in place, not removed.
        if (null == editText) return;
        if (canShow) {
            editText.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Gaining focus shows the panel and losing it hides it, so moving focus away closes the
     * keyboard.
     */
    View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
        if (hasFocus) {
            showSoftKeyboard();
        } else {
            hideSoftKeyboard();
        }
    };

    /**
     * Describe: 显示键盘
     */
    public void showSoftKeyboard() {
        // 已经显示
        if (isShowing()) return;
        // 添加容器布局
        if (viewContainer == null) {
            // Inflated without a parent; showSoftKeyboard attaches it to the content view further
            // down.
            viewContainer = mActivity.getLayoutInflater().inflate(R.layout.layout_keyboard_view, null);
        } else if (viewContainer.getParent() != null) {
            // A container that is hidden but still attached is left as it is, so the panel is
            // never added twice.
            return;
        }
        // Made visible first so isShowing reports true from here on.
        viewContainer.setVisibility(View.VISIBLE);
        // The listener removes itself on the first layout after the container has been detached.
        mRootView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        ll_keyboard = viewContainer.findViewById(R.id.ll_keyboard);
        horizontalListView = viewContainer.findViewById(R.id.horizontal_list_view);
        animIv=viewContainer.findViewById(R.id.keyboard_view_anim);
        if (isTransparent) {
            // mutate() keeps the alpha change from reaching other views that share the same
            // drawable.
            horizontalListView.getBackground().mutate().setAlpha(0);
        }
        RelativeLayout hideKeyboard = viewContainer.findViewById(R.id.close_keyboard);
        //列表数据
        adapter = new HorizontalListViewAdapter(isNum ? numList : symbolList, mActivity);
        horizontalListView.setAdapter(adapter);
        keyboardView = viewContainer.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyboardActionListener);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // Full width and wrap-content height with bottom gravity pin the panel to the bottom of
        // the content frame.
        mRootView.addView(viewContainer, layoutParams);
        views.add(viewContainer);
        //点击关闭按钮，隐藏键盘
        hideKeyboard.setOnClickListener(v -> {
            hideSoftKeyboard();
            // When a focus listener is set, clearing focus calls hideSoftKeyboard again; by then
            // the container is already detached and hidden.
            editText.clearFocus();
        });

        horizontalListView.setOnItemClickListener((parent, view, position, id) -> {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            // Strip taps insert the item at the cursor only while the field has focus, and report
            // isDelete false.
            if (editText.hasFocus()) {
                editable.insert(start, (CharSequence) adapter.getItem(position));
                if (inputListener != null) {
                    inputListener.inputHas(editable.toString(), false);
                }
            }
        });
    }

    public void setTransparent(boolean b) {
        isTransparent = b;
    }

    //隐藏键盘
    public void hideSoftKeyboard() {
        // Detaches every recorded view that still has a parent. Once the container is detached,
        // the next layout pass lets the layout listener undo its scroll.
        for (View view : views) {
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) viewContainer.getParent()).removeView(view);
                }
            }
        }
        if (viewContainer != null) {
            // GONE makes isShowing false while the container is kept for reuse.
            viewContainer.setVisibility(View.GONE);
        }
    }

    //键盘是否在显示
    public boolean isShowing() {
        if (viewContainer == null) return false;
        return viewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Describe: 隐藏系统键盘
     */
    public void hideSystemSofeKeyboard(EditText editText) {
        // On API 11 and later, setShowSoftInputOnFocus(false) is called through reflection so the
        // field keeps its cursor but does not raise the system keyboard; failures are only
        // printed. Older versions use TYPE_NULL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 低版本 禁用系统输入法
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * Describe: 按键事件处理
     */
    private KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onPress(int primaryCode) {
            // Each press starts a one-shot 500 ms timer; if the key is released before it fires,
            // onKey cancels it and the press counts as a normal tap.
            isLongClick = false;
            countDownTimer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Key code 32 is space: holding it starts evaluation with the current
                    // engineString, coreType, mEngine and wavName.
                    if (primaryCode == 32) {
                        isLongClick = true;
                        SSoundUtil.strtEvaluate(engineString, coreType, mEngine, wavName);
                    } else {
                        String s = Character.toString((char) primaryCode);
                        // A held lowercase letter is inserted in uppercase here, and isLongClick
                        // stops onKey from inserting the lowercase letter as well. For any other
                        // held key, isLongClick stays false and the key is handled normally.
                        if (Utils.isLetter(s)) {
                            if (!Utils.isCapital(s)) {
                                isLongClick = true;
                                String s1 = s.toUpperCase();
                                if (editText != null) {
                                    Editable editable = editText.getText();
                                    editable.insert(editText.getSelectionStart(), s1);
                                    if (inputListener != null) {
                                        inputListener.inputHas(editable.toString(), false);
                                    }
                                }
                            }

                        }
                    }
                }
            };
            countDownTimer.start();
        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // For a short press, the key is handled and the pending timer is cancelled. After a
            // long press, only space needs work here: it stops the recording started in onFinish.
            if (!isLongClick) {
                if (editText != null) keyCode_delect(primaryCode, editText);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            } else {
                if (primaryCode == 32 && mEngine != null) {
                    mEngine.stop();
                }
            }
            // Redraws the view so labels changed by the shift keys appear.
            keyboardView.postInvalidate();
        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };

    //布局监听
    private final View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int scrollHeightByKeyboard;
            // The tag holds the total pixels scrolled up for the keyboard so far, or 0 if nothing
            // has been scrolled yet.
            Object tag = mRootView.getTag(R.id.scroll_height_by_keyboard);
            if (tag != null) {
                scrollHeightByKeyboard = (int) tag;
            } else {
                scrollHeightByKeyboard = 0;
            }
            // Once the panel is detached, the listener unregisters itself, scrolls back by the
            // full stored amount and resets the tag to 0.
            if (viewContainer.getParent() == null) {
                mRootView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                if (scrollHeightByKeyboard > 0) {
                    mRootView.getChildAt(0).scrollBy(0, -1 * scrollHeightByKeyboard);
                    mRootView.setTag(R.id.scroll_height_by_keyboard, 0);
                }
            } else {

                Rect rootRect = new Rect();
                // rootRect.bottom is the lowest visible pixel of the window, which the panel's
                // bottom is compared against.
                mRootView.getWindowVisibleDisplayFrame(rootRect);
                int[] argv = new int[2];
                editText.getLocationOnScreen(argv);
                // Bottom edge of the field plus 1 px. An anchor_view tag, when
                // it holds a View, replaces the field as the edge that must stay visible.
                int inputY = argv[1] + editText.getHeight() + 1;
                View anchorView = null;
                Object tag1 = editText.getTag(R.id.anchor_view);
                if (tag1 instanceof View)
                    anchorView = (View) tag1;
                if (anchorView != null) {
                    int[] argv2 = new int[2];
                    anchorView.getLocationOnScreen(argv2);
                    inputY = argv2[1] + anchorView.getHeight() + 1;
                }
                // keyboardY is where the panel's bottom would lie if it sat directly under the
                // edge. Example: inputY 1200, panel height 600 and visible bottom 1600 give
                // offsetY 200, so the content scrolls up 200 and the tag grows by 200.
                int keyboardY = inputY + viewContainer.getHeight();
                int offsetY = keyboardY - rootRect.bottom;
                if (offsetY > 0) {
                    mRootView.getChildAt(0).scrollBy(0, offsetY);
                    mRootView.setTag(R.id.scroll_height_by_keyboard, scrollHeightByKeyboard + offsetY);
                } else {
                    // Otherwise the content scrolls back by the stored amount or the free space,
                    // whichever is smaller. Example: stored 200 and offsetY -50 scroll back 50 and
                    // leave 150 in the tag.
                    int scrollY = Math.min(scrollHeightByKeyboard, Math.abs(offsetY));
                    if (scrollY > 0) {
                        mRootView.getChildAt(0).scrollBy(0, -1 * scrollY);
                        mRootView.setTag(R.id.scroll_height_by_keyboard, scrollHeightByKeyboard - scrollY);
                    }
                }
            }
        }
    };


    /***********************按键处理********************************/
    /**
     * @param primaryCode 键值
     * @param editText 输入框
     */
    private void keyCode_delect(int primaryCode, EditText editText) {
        // Negative codes are function keys, 32 is space, and any other code is inserted as one
        // character. itemListener gets every code at the end, even for keys that changed nothing.
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        //回删键
        if (primaryCode == -5) {
            if (editText.hasFocus()) {
                if (!TextUtils.isEmpty(editable)) {
                    if (start > 0) {
                        // Backspace (-5) removes the character before the cursor; with the cursor
                        // at 0 nothing is removed and no callback is made. An empty field reports
                        // "" with isDelete true.
                        editable.delete(start - 1, start);
                        if (inputListener != null) {
                            inputListener.inputHas(editable.toString(), true);
                        }
                    }
                } else if (inputListener != null) {
                    inputListener.inputHas("", true);
                }
            }
        } else if (primaryCode == -1) {
            //大小写键
            shiftEnglish();
            // The keyboard is set again so the view picks up the relabelled keys.
            keyboardView.setKeyboard(keyboard);
        } else if (primaryCode == -2) {
            //数字键盘
            shiftNum();
        } else if (primaryCode == -4) {
            //完成键回调
            if (inputOver != null) {
                // The done key (-4) passes the current text to the finish listener.
                inputOver.inputHasOver(editable.toString());
            }
        } else if (primaryCode == 32) {
            //空格键
            if (inputOver != null) {
                //是否有空格的回调
                if (haveSpace) {
                    // Space acts only when a finish listener is set, even in tab mode; without
                    // one, space does nothing except the item callback.
                    if (editText.hasFocus()) {
                        editable.insert(start, "\t");
                        if (inputListener != null) {
                            inputListener.inputHas(editable.toString(), false);
                        }
                    }

                } else {
                    inputOver.inputHasOver(editable.toString());
                }
            }
        } else {

            if (editText.hasFocus()) {
                editable.insert(start, Character.toString((char) primaryCode));
                // Capitals last for one character: after a letter is typed in capital mode, the
                // layout shifts back to lowercase.
                if (isCapital) {
                    shiftEnglish();
                    keyboardView.setKeyboard(keyboard);
                }
                if (inputListener != null) {
                    inputListener.inputHas(editable.toString(), false);
                }
            }

        }
        if (itemListener != null) {
            itemListener.itemHas(primaryCode);
        }
    }

    //字母切换大小写
    private void shiftEnglish() {

        // Letter keys have their label case and code switched together; the ASCII gap of 32 maps
        // 'a' (97) to 'A' (65) and back.
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.label != null && isKey(key.label.toString())) {
                if (isCapital) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                } else {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
        isCapital = !isCapital;

    }

    //数字切换标点符号
    private void shiftNum() {
        for (Keyboard.Key key : keyboard.getKeys()) {
            // The mode key shows the mode it switches to: 标点 while digits are shown, 123 while
            // punctuation is shown.
            if (key.label != null && (key.label.toString().equals("标点") || key.label.toString().equals("123"))) {

                if (isNum) {
                    key.label = "123";
                } else {
                    key.label = "标点";
                }
            }
        }

        isNum = !isNum;
        if (isNum) {
            // The strip's data is swapped in the existing adapter, so the change takes effect
            // without reattaching.
            adapter.initData(numList);
        } else {
            adapter.initData(symbolList);
        }
    }

    //英文字母
    private boolean isKey(String words) {
        String keys = "abcdefghijklmnopqrstuvwxyz";
        // True when the lowercased label appears anywhere in the alphabet string; labels such as
        // "123" or "标点" return false.
        return keys.indexOf(words.toLowerCase()) > -1;
    }

    /**
     * Describe: 清除焦点
     */
    public void clearFocus() {
        if (null != editText) {
            editText.clearFocus();
        }
    }


    /**************************************接口*****************************************/
    /**
     * Describe: 设置评测引擎回调监听器
     */
    public void setEngineListener(InterfaceUtil.EngineListener engineListener) {
        // Receives begin, result and end events from the engine, always on the UI thread.
        this.engineListener = engineListener;
    }

    public void setInputOverListener(InputFinishListener inputOverListener) {
        // Called by the done key, and by space when haveSpace is false.
        this.inputOver = inputOverListener;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    //启动动画
    public void startAnim() {
        if (animIv == null) return;
        if (animation == null) {
            // Loaded once and reused on later calls.
            animation = AnimationUtils.loadAnimation(mActivity, R.anim.s_sound_anim);
        }
        animIv.startAnimation(animation);
    }

    //键盘按键点击回调监听接口
    public interface InputFinishListener {
        void inputHasOver(String result);
    }

    public interface InputListener {
        /**
         * isDelete is true only for backspace events.
         */
        void inputHas(String result, boolean isDelete);
    }

    public interface ItemListener {
        /**
         * Receives the raw key code for every key handled by keyCode_delect.
         */
        void itemHas(int key);
    }

    /****************************** 清空引擎*********************************/

    public void cancelEngine() {
        // Does nothing if the engine has not finished initializing.
        if (mEngine != null) {
            mEngine.cancel();
        }
    }

    /****************************** 评测回调接口*********************************/
    private OnEndCallback mOnEndCallback = new OnEndCallback() {
        // Left empty; the end of an evaluation is reported through mResultListener.onEnd instead.
        @Override
        public void onEnd(ResultBody resultBody) {
        }
    };
    /*
        错误回调
     */
    private AudioErrorCallback mAudioErrorCallback = new AudioErrorCallback() {
        @Override
        public void onAudioError(int code) {
            // Audio errors are only logged and are not passed to engineListener.
            android.util.Log.d("SSound", "错误码：" + code);
        }
    };
    /*
     自定义的识别结果回调
     */
    private ResultListener mResultListener = new ResultListener() {
        @Override
        public void onBegin() {
            // Engine callbacks may arrive on another thread, so they are posted to the UI thread,
            // and engineListener is read when the post runs.
            mActivity.runOnUiThread(() -> {
                if (engineListener != null) {
                    engineListener.onBegin();
                }
            });
        }

        @Override
        public void onResult(JSONObject data) {
            android.util.Log.d(TAG, data.toString());
            mActivity.runOnUiThread(() -> {
                if (engineListener != null) {
                    // The JSON result is passed on as a string.
                    engineListener.onResult(data.toString());
                }
            });
        }

        @Override
        public void onPlayCompeleted() {
        }

        @Override
        public void onEnd(int error, String errorText) {
            android.util.Log.w("PopupKeyboardUtil", "threadId: " + String.valueOf(Thread.currentThread().getId()) + "  onEnd: " + error);
            mActivity.runOnUiThread(() -> {
                if (engineListener != null) {
                    engineListener.onEnd(error, errorText);
                }
            });
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onRecordingBuffer(byte[] pcm, int length) {
            // 音频预处理回调
        }

        @Override
        public void onUpdateVolume(int volume) {
            android.util.Log.w("PopupKeyboardUtil", "threadId: " + String.valueOf(Thread.currentThread().getId()) + "  onUpdateVolume: " + volume);
        }

        @Override
        public void onFrontVadTimeOut() {
            android.util.Log.w("PopupKeyboardUtil", "threadId: " + String.valueOf(Thread.currentThread().getId()) + "  onFrontVadTimeOut: 前置超时");
        }

        @Override
        public void onBackVadTimeOut() {
            android.util.Log.w("PopupKeyboardUtil", "threadId: " + String.valueOf(Thread.currentThread().getId()) + "  onBackVadTimeOut: 后置超时");
        }

        @Override
        public void onRecordLengthOut() {
            android.util.Log.w("PopupKeyboardUtil", "threadId: " + String.valueOf(Thread.currentThread().getId()) + "  onRecordLengthOut: 录音超时");
        }

        @Override
        public void onReady() {
            android.util.Log.w("PopupKeyboardUtil", "threadId: " + String.valueOf(Thread.currentThread().getId()) + "  onReady");
        }
    };
}
