/*
 * Shows an in-app Japanese handwriting panel at the bottom of the activity's content view in place
 * of the system keyboard for one attached EditText. attachTo must be called first: it records the
 * field, suppresses the system keyboard and can hook a focus listener so focus shows or hides the
 * panel. The first showSoftKeyboard inflates and wires the panel once; later calls only reattach
 * it. Strokes go to HandwrittenHelper for recognition, setNewData fills the candidate strip, and
 * tapping a candidate inserts it at the cursor. A layout listener on the root scrolls the content
 * so the field stays above the panel, and undoes that scroll once the panel is detached.
 */
package com.alvonor.yctlw.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.RecordSetting;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HandwrittenAdapter;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 日文手写框
 */

public class JapanPopupKeyboardUtil implements View.OnClickListener
{
    public static final String TAG = "PopupKeyboardUtil";
    public View viewContainer;//手写框布局
    public SignaturePad signaturePad;//手写板
    public ImageButton closeKeyboard;//关闭输入框按钮
    public Button clearScreenBt, japanBackBt, deleteBt, sureBt, japanInputBt;//删除,确定按钮,语音按钮
    public EditText editText1;//输入框
    public InputListener inputListener;//输入框监听
    /**
     * The activity's content FrameLayout, so the panel can be added as a child with FrameLayout
     * params and bottom gravity.
     */
    public final ViewGroup mRootView;
    public Activity mActivity;
    /**
     * Holds every panel view added by showSoftKeyboard; hideSoftKeyboard walks it to detach them,
     * and nothing here ever clears it.
     */
    public final List<View> views;
    public CountDownTimer countDownTimer;
    /**
     * Receives the whole field text when the confirm button is pressed.
     */
    public InputFinishListener inputOver;
    public HandwrittenHelper handwrittenHelper;
    public HandwrittenAdapter handwrittenAdapter;
    public final OnRecordListener onRecordListener;
    /**
     * Reference text for the voice evaluation, set through setEngineString with underline and '#'
     * markers already stripped.
     */
    public String engineString;
    public String wavName;
    public String coreType;

    /**
     * onRecordListener may be null, and showSoftKeyboard then hides the voice button. No views are
     * inflated here; that waits for the first showSoftKeyboard.
     */
    public JapanPopupKeyboardUtil(Activity activity, HandwrittenHelper handwrittenHelper, OnRecordListener onRecordListener) {
        this.mActivity = activity;
        this.handwrittenHelper = handwrittenHelper;
        this.onRecordListener = onRecordListener;
        mRootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        views = new ArrayList<>();
    }

    /**
     * 拼读框焦点监听
     */
    public View.OnFocusChangeListener onFocusChangeListener1 = (v, hasFocus) -> {
        if (hasFocus) {
            showSoftKeyboard();
        } else {
            hideSoftKeyboard();
        }
    };


    /**
     * Call before showing the panel: the candidate, delete and layout handlers all read editText1
     * without a null check.
     */
    public void attachTo(EditText editText, boolean isFullScreenEdit) {
        this.editText1 = editText;
        hideSystemSofeKeyboard(this.editText1);
        setAutoShowOnFocs(isFullScreenEdit);
    }

    public void setAutoShowOnFocs(boolean hasFocusable) {
        if (this.editText1 == null) {
            return;
        }
        if (hasFocusable) {
            this.editText1.setOnFocusChangeListener(onFocusChangeListener1);
        }
    }

    /**
     * 显示键盘布局 如果未初始化则先进行初始化
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showSoftKeyboard() {
        // isShowing checks visibility, not attachment, so a panel hidden with GONE still gets past
        // this check.
        if (isShowing()) {
            return;
        }
        if (viewContainer == null) {
            viewContainer = mActivity.getLayoutInflater().inflate(R.layout.layout_japan_keyboard_view, null);
            // The layout listener is added on inflation and again on each later show, and removes
            // itself once the panel has no parent.
            mRootView.addOnLayoutChangeListener(mOnLayoutChangeListener);
            closeKeyboard = (ImageButton) viewContainer.findViewById(R.id.close_keyboard_bt);
            japanInputBt = viewContainer.findViewById(R.id.japan_input_bt);
            //重新绘制按钮
            japanBackBt = viewContainer.findViewById(R.id.japan_clear_bt);
            RecyclerView recyclerView = viewContainer.findViewById(R.id.japan_tip_recycler_view);
            signaturePad = viewContainer.findViewById(R.id.japan_pad);
            deleteBt = viewContainer.findViewById(R.id.japan_delete_bt);
            //完成按钮
            sureBt = viewContainer.findViewById(R.id.silent_fill_fragment_tag_sure);
            clearScreenBt = viewContainer.findViewById(R.id.japan_clear_screen_bt);
            closeKeyboard.setOnClickListener(this);
            sureBt.setOnClickListener(this);
            japanBackBt.setOnClickListener(this);
            deleteBt.setOnClickListener(this);
            clearScreenBt.setOnClickListener(this);
            // Pressing starts a recording scored against engineString and releasing or a cancelled
            // touch stops it;
            // returning true consumes the touch, so this button never gets a click.
            japanInputBt.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    RecordSetting recordSetting = new RecordSetting("sent.eval.jp", engineString);
                    recordSetting.setSlack(1.0);
                    SkEgnManager.getInstance(mActivity).startRecord(recordSetting, onRecordListener);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    SkEgnManager.getInstance(mActivity).stopRecord();
                }
                return true;
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            handwrittenAdapter = new HandwrittenAdapter(R.layout.word_signture_adapter, null);
            handwrittenAdapter.setOnItemClickListener((adapter, view, position) -> {
                // The cursor position is read before the focus check; the candidate goes in at
                // that position only if the field still has focus, but the pad is cleared either
                // way so the next character starts on an empty pad.
                Editable editable = editText1.getText();
                int position1 = editText1.getSelectionStart();
                if (editText1.hasFocus()) {
                    String result = handwrittenAdapter.getItem(position);
                    editable.insert(position1, result);
                    if (inputListener != null)
                        inputListener.inputHas(editable.toString(), false);
                }
                signaturePad.clear();
            });
            recyclerView.setAdapter(handwrittenAdapter);
            signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                @Override
                public void onSigned() {

                }

                @Override
                public void onClear(List<Short> strokes) {
                    // An empty stroke list means the pad was wiped, so stale candidates are
                    // dropped. Otherwise recognition is requested with a mode chosen by the course
                    // type (1 gives 2, 4 gives 0); any other course type requests nothing.
                    if (strokes.size() == 0) {//清除排行榜
                        handwrittenAdapter.setNewData(null);
                    } else {
                        if (MusicApplication.courseType == 1) {
                            handwrittenHelper.getWordResult(strokes, 2);
                        } else if (MusicApplication.courseType == 4) {
                            handwrittenHelper.getWordResult(strokes, 0);
                        }
                    }
                }

            });
            signaturePad.setAutoClear(false);
        } else {
            // Still attached, for example after a GONE hide whose removal was skipped, so adding
            // it again is skipped. The listener is removed before being added so the root never
            // holds two copies.
            if (viewContainer.getParent() != null)
                return;
            mRootView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mRootView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }
        // The voice button is hidden when there is no listener to receive recording results.
        if (onRecordListener == null && japanInputBt != null)
            japanInputBt.setVisibility(View.GONE);
        viewContainer.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        mRootView.addView(viewContainer, params);
        // Every show records the panel here, so the same view can appear in the list many times.
        views.add(viewContainer);

    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard() {
        // Each recorded view is detached from the panel's current parent while it is attached. The
        // panel is then set to GONE, which makes isShowing false; its detachment is what lets the
        // layout listener scroll the content back.
        for (View view : views) {
            if (view != null && view.getParent() != null && viewContainer != null)
                ((ViewGroup) viewContainer.getParent()).removeView(view);
        }
        if (viewContainer != null)
            viewContainer.setVisibility(View.GONE);
    }

    /**
     * 屏蔽系统软键盘
     */
    public void hideSystemSofeKeyboard(EditText editText) {
        // From API 11 on, setShowSoftInputOnFocus(false) is called by reflection so the field
        // keeps its cursor and text handling but opens no system keyboard; any failure is only
        // printed. Older versions fall back to TYPE_NULL, which turns text input off for the
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }

    public boolean isShowing() {
        return viewContainer != null && viewContainer.getVisibility() == View.VISIBLE;
    }

    public void clearFocus() {
        if (editText1 != null)
            editText1.clearFocus();
    }

    /**
     * 输入框监听和拼读框按键监听
     *
     * @param v 面板上面的按键。
     */
    @Override
    public void onClick(View v) {
        if (v == closeKeyboard) {
            hideSoftKeyboard();
            // Clearing focus also fires the focus listener when attachTo installed it, so hide may
            // run a second time; hideSoftKeyboard copes with an already detached panel.
            clearFocus();
        } else if (v == japanBackBt) {
            signaturePad.clearOne();
        } else if (v == clearScreenBt) {
            // This button does two jobs. With strokes on the pad it wipes them. With an empty pad
            // it works as backspace: the character before the cursor is deleted, nothing happens
            // at cursor 0, and an empty field still reports "" with isDel true.
            if (signaturePad.getStrokes().size() == 0) {
                Editable editable = editText1.getText();
                int position1 = editText1.getSelectionStart();
                if (editText1.hasFocus()) {
                    if (!TextUtils.isEmpty(editable)) {
                        if (position1 > 0) {
                            editable.delete(position1 - 1, position1);
                            if (inputListener != null)
                                inputListener.inputHas(editable.toString(), true);
                        }
                    } else {
                        if (inputListener != null)
                            inputListener.inputHas("", true);
                    }
                }
            } else {
                signaturePad.clear();
            }
        } else if (v == sureBt) {
            // The whole current text is reported, not only the handwritten part, and the panel
            // stays open.
            Editable editable = editText1.getText();
            if (inputOver != null)
                inputOver.inputHasOver(editable.toString());
        }
    }

    /**
     * The scroll tag stores the total upward scroll applied to the root's first child, so later
     * layouts can adjust it and detaching the panel can undo it exactly.
     */
    public final View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Object temp = mRootView.getTag(R.id.scroll_height_by_keyboard);
            int scrollHeight = 0;
            if (temp != null) {
                scrollHeight = (int) temp;
            }
            // Once the panel has no parent, the listener removes itself and reverses whatever
            // scroll the tag records, then resets the tag to 0.
            if (viewContainer.getParent() == null) {//键盘隐藏 内容回滚
                mRootView.removeOnLayoutChangeListener(mOnLayoutChangeListener);

                if (scrollHeight > 0) {
                    mRootView.getChildAt(0).scrollBy(0, scrollHeight * -1);
                    mRootView.setTag(R.id.scroll_height_by_keyboard, 0);
                }
                return;
            }

            Rect rect = new Rect();
            mRootView.getWindowVisibleDisplayFrame(rect);

            int[] location = new int[2];
            editText1.getLocationOnScreen(location);
            int bottomNotVisibleHeight = location[1] + editText1.getHeight() + 1;

            // An anchor view stored on the field under this tag replaces the field as the bottom
            // edge that must stay visible.
            Object anchorTag = editText1.getTag(R.id.anchor_view);
            View anchorView = null;
            if (anchorTag instanceof View) {
                anchorView = (View) anchorTag;
            }
            if (anchorView != null) {
                anchorView.getLocationOnScreen(location);
                bottomNotVisibleHeight = location[1] + anchorView.getHeight() + 1;
            }

            // The result is how far that bottom edge would sit under the panel. Example: field top
            // 1400 and height 99 give 1500; a 600 px panel with a visible frame ending at 1920
            // gives 1500 + 600 - 1920 = 180, so the content scrolls up 180 and the tag grows by
            // 180.
            bottomNotVisibleHeight += viewContainer.getHeight() - rect.bottom;

            if (bottomNotVisibleHeight > 0) {//内容向上回滚
                mRootView.getChildAt(0).scrollBy(0, bottomNotVisibleHeight);
                mRootView.setTag(R.id.scroll_height_by_keyboard, scrollHeight + bottomNotVisibleHeight);
            } else {
                // With room to spare, only up to the stored scroll is given back. Example: a
                // result of -50 with 180 stored scrolls down 50 and leaves 130 in the tag.
                int usedScrollHeight = Math.min(scrollHeight, Math.abs(bottomNotVisibleHeight));
                if (usedScrollHeight > 0) {
                    mRootView.getChildAt(0).scrollBy(0, usedScrollHeight * -1);
                    mRootView.setTag(R.id.scroll_height_by_keyboard, scrollHeight - usedScrollHeight);
                }
            }
        }
    };

    public EditText getEditText() {
        return editText1;
    }

    /**
     * 设置更新的排行数据
     */
    public void setNewData(List<String> strings) {
        if (handwrittenAdapter != null)
            handwrittenAdapter.setNewData(strings);
        // A null list also wipes the pad, and signaturePad only exists after the panel has been
        // inflated, so this needs showSoftKeyboard to have run once.
        if (strings == null) //为空的时候清除手写板
            signaturePad.clear();
    }

    public interface InputListener {
        /**
         * isDel is true for deletions from the backspace button and false for inserted candidates;
         * s is always the field's full text after the change.
         */
        void inputHas(String s, boolean isDel);
    }

    public void setInputListener(InputListener inputListener){
        this.inputListener = inputListener;
    }

    public interface InputFinishListener {
        void inputHasOver(String mewOutPut);
    }

    public void setInputOverListener(InputFinishListener inputFinishListener) {
        this.inputOver = inputFinishListener;
    }


    /**
     * The tags and '#' are stripped so the evaluator gets plain text; these are the same '#' and
     * underline markers that LrcUtils uses for underlining. Null becomes "", so the recorder never
     * gets a null reference text.
     */
    public void setEngineString(String engineString) {
        if (engineString != null) {
            this.engineString = engineString.replaceAll("<u>", "").replaceAll("</u>", "").replaceAll("#", "");
        } else {
            this.engineString = "";
        }
    }
}
