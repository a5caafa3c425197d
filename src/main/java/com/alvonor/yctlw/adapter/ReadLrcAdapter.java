/*
 * Shows lyric lines as rows, highlighting the row at `position` and splitting each line's English
 * into clickable word tags, where '#' marks underlined runs. Under a row it shows either that
 * line's new-word text or the current online dictionary result. A tapped word goes through
 * OnClick, which uses a 200 ms Handler delay to tell a single click from a double click and then
 * reports it through OnWordTagClick. setPosition moves the highlight, clears the clicked word and
 * drops the dictionary result. setOnlineWordUtil installs a result and redraws.
 */
package com.alvonor.yctlw.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.model.ReadLrcModel;
import com.alvonor.yctlw.utils.OnlineWordUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ReadLrcAdapter extends BaseQuickAdapter<ReadLrcModel, BaseViewHolder> {

    private boolean openLrc;
    /**
     * Layout position of the highlighted line; setPosition changes it.
     */
    private int position;
    private int readType;
    /**
     * Row and word index of the last tapped word, with -1 meaning none; the listener, the Handler
     * and setPosition all update these.
     */
    private int clickParentPosition = -1, clickChildPosition = -1;

    public ReadLrcAdapter(int layoutResId, List<ReadLrcModel> data, int position, int readType) {
        super(layoutResId, data);
        this.position = position;
        this.readType = readType;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReadLrcModel item) {
        TagFlowLayout tagFlowLayout = helper.getView(R.id.read_tag_item);
        // Only the row whose layout position equals `position` gets the highlight colour; every
        // other row is reset, because views are reused.
        if (position == helper.getLayoutPosition()) {
            helper.setBackgroundColor(R.id.read_item_bg, ContextCompat.getColor(mContext, R.color.FFE56F));
        } else {
            helper.setBackgroundColor(R.id.read_item_bg, ContextCompat.getColor(mContext, R.color.F4F4F4));
        }

        //点击词后显示词意
        if (onlineWordUtil == null) {
            // With no dictionary result, the new-word text shows only under the highlighted row,
            // and only when openLrc is true and readType is 0. An empty new word shows a fixed
            // placeholder instead.
            if (position == helper.getLayoutPosition() && openLrc && readType == 0) {
                helper.setGone(R.id.read_new_word_lrc_item_tv, true);
            } else {
                helper.setGone(R.id.read_new_word_lrc_item_tv, false);
            }
            helper.setText(R.id.read_new_word_lrc_item_tv, TextUtils.isEmpty(item.getNewWord()) ? "没有生词" : item.getNewWord());
        } else {
            // With a dictionary result, every row gets the same text, but only the row of the last
            // tapped word shows it.
            if (clickParentPosition == helper.getLayoutPosition()) {
                helper.setGone(R.id.read_new_word_lrc_item_tv, true);
            } else {
                helper.setGone(R.id.read_new_word_lrc_item_tv, false);
            }
            helper.setText(R.id.read_new_word_lrc_item_tv, onlineWordUtil.getAm_phonogram() + "\n" + onlineWordUtil.getEn_phonogram() + "\n" + onlineWordUtil.getTranslate());
        }

        // Tags come from initUnderList, so words inside an underlined run already end in '#'.
        TagAdapter adapter = new TagAdapter<String>(initUnderList(item.getEn())) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.spot_read_adapter_tag_item, tagFlowLayout, false);
                TextView tagTv = view.findViewById(R.id.spot_read_adapter_tag_tv);

                // str keeps the '#' marks after HTML removal and decides the underlining; showStr
                // drops them for display.
                String str = LrcParser.getRemoveHtml(s).trim();
                String showStr = str.replace("#", "").trim();

                SpannableString spannableString;
                // The last tag gets no trailing space, so its underline covers only the word.
                if (position == getCount() - 1) {
                    spannableString = new SpannableString(showStr);
                    //处理最后一个为下划线
                    if (str.contains("#")) {
                        spannableString.setSpan(new UnderlineSpan(), 0, showStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    spannableString = new SpannableString(showStr + " ");
                    if (str.contains("#")) {
                        //当前与下一个都为下划线时，连同空格一起加下划线
                        if (position != getCount() - 1 && getItem(position + 1).contains("#")) {
                            spannableString.setSpan(new UnderlineSpan(), 0, showStr.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            spannableString.setSpan(new UnderlineSpan(), 0, showStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                tagTv.setText(spannableString);

                // Blue marks only the word that was double-clicked, in its row. A single click
                // leaves every word grey.
                if (isDoubleClick) {
                    if (helper.getLayoutPosition() == clickParentPosition && position == clickChildPosition) {
                        tagTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    } else {
                        tagTv.setTextColor(ContextCompat.getColor(mContext, R.color.A2));
                    }
                } else {
                    tagTv.setTextColor(ContextCompat.getColor(mContext, R.color.A2));
                }

                view.setTag(str);
                tagTv.setTag(str);
                return view;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        // A tap on a new word resets the double-click timing so that it cannot pair with a tap on
        // another word. The tag text, which may still contain '#', goes to OnClick, and returning
        // false leaves the tap unconsumed.
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            //防止复用view造成点击错乱
            if (clickParentPosition != helper.getLayoutPosition() || clickChildPosition != position) {
                // A click on a different word resets the double-click state. Two quick clicks on
                // two words then count as single clicks, the later one replacing the earlier.
                clickChildPosition = position;
                clickParentPosition = helper.getLayoutPosition();

                firstClickTime = 0;
                isDoubleClick = false;
            }
            OnClick((String) adapter.getItem(position));
            return false;
        });
    }

    private boolean isDoubleClick;
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    /**
     * Runs 200 ms after a click that did not complete a double click. If no double click happened
     * in that time, it reports a single click and sets clickChildPosition to -1, so no word turns
     * blue. A double click leaves this message queued, but it then sees isDoubleClick true and
     * reports nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            firstClickTime = 0;//清空数据防止累加
            if (!isDoubleClick) {
                if (onWordTagClick != null) {
                    clickChildPosition = -1;//单击后点中不高亮
                    onWordTagClick.onWordTagClick(isDoubleClick, clickParentPosition, (String) msg.obj);
                }
            }
        }
    };

    /**
     * A second click on the same word within 200 ms is reported at once as a double click. Any
     * other click starts a 200 ms timer that later reports a single click, replacing one still
     * pending. Empty text never counts as a double click.
     */
    private void OnClick(String text) {

        // Trace: a click at t=1000 sets firstClickTime. A second click at t=1150 is 150 ms later,
        // so it reports a double click at once. A second click at t=1250 arrives after the 1200
        // message has set firstClickTime back to 0, so it counts as a new first click.
        if (firstClickTime > 0) {//已经点击过一次
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {//双击事件
                if (!TextUtils.isEmpty(text)) {
                    firstClickTime = 0;
                    isDoubleClick = true;
                    if (onWordTagClick != null) {
                        onWordTagClick.onWordTagClick(isDoubleClick, clickParentPosition, text);
                    }
                    return;
                }
            }
        }

        firstClickTime = System.currentTimeMillis();//首次点击初始化时间
        isDoubleClick = false;

        // Drops any pending single-click report, so that of several slow clicks only the last one
        // is reported.
        handler.removeCallbacksAndMessages(null);
        Message message = new Message();
        message.obj = text;
        handler.sendMessageDelayed(message, 200);

    }

    //点击词回调接口
    private OnWordTagClick onWordTagClick;

    public void setOnWordTagClick(OnWordTagClick onWordTagClick) {
        this.onWordTagClick = onWordTagClick;
    }

    public interface OnWordTagClick {
        //isDoubleClick true 双击 false 单击
        void onWordTagClick(boolean isDoubleClick, int parentPosition, String text);
    }

    //在线词典util
    private OnlineWordUtil onlineWordUtil;

    /**
     * Redraws at once, so the result appears under the row of the last tapped word.
     */
    public void setOnlineWordUtil(OnlineWordUtil onlineWordUtil) {
        this.onlineWordUtil = onlineWordUtil;
        notifyDataSetChanged();
    }

    public void setOpenLrc(boolean openLrc) {
        this.openLrc = openLrc;
    }

    /**
     * Does not redraw on its own; the caller must refresh for the new highlight and the cleared
     * state to show.
     */
    public void setPosition(int position) {
        this.position = position;

        clickParentPosition = -1;
        clickChildPosition = -1;

        onlineWordUtil = null;
    }

    /**
     * Splits on single spaces. A word holding one '#' opens an underline run, and a word holding
     * "##" closes it and is stored with a single '#'. Words between them get a '#' appended. For
     * example, "a #b c d## e" becomes "a", "#b", "c#", "d#", "e".
     */
    private List<String> initUnderList(String en) {
        String[] content = en.split(" ");
        List<String> newContent = new ArrayList<>();
        boolean inUnderline = false;
        for (String s : content) {
            if (s.contains("#")) {
                inUnderline = !s.contains("##");
                newContent.add(s.replace("##", "#"));
            } else {
                if (inUnderline) {
                    newContent.add(s + "#");
                } else {
                    newContent.add(s);
                }
            }
        }
        return newContent;
    }

}
