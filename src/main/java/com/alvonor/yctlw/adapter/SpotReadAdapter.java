/*
 * Renders one list row per timed item, taking each row's text from four parallel LrcBean item
 * lists and from per-row read flags, scores and marked words. spotType picks which list is the
 * main line, and expandType picks the secondary line. Word taps, either in the tag flow or in the
 * nested new-word list, go through OnClick, which splits single from double taps on a 200 ms timer
 * and reports both through OnSpotReadTagClick. The click indices, showPosition and the
 * record-removal list live in fields shared by every row, so callers change them through the init
 * and set methods. Some of those methods call notifyDataSetChanged themselves and some leave the
 * refresh to the caller.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OnlineWordUtil;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 点读AD
 *
 */

public class SpotReadAdapter extends BaseAdapter {
    /**
     * Used for inflating rows and resolving colours and drawables, and passed to the nested
     * new-word adapter.
     */
    private Context context;
    // 原视频或增强视频
    private boolean isEngine;
    /**
     * Chooses the list that fills the secondary line tv2; the default -1 matches no case, so tv2
     * stays empty until initExpandType is called.
     */
    private int expandType = -1;
    /**
     * Chooses the main-line source: 0 new words, 1 notes, 2 English split into tappable words, 3
     * Chinese, 4 English run through Utils.getX. Any other value leaves the row's text empty, so
     * the row is hidden.
     */
    private int spotType = 1;

    /**
     * The four beans are indexed by the same row position, and getCount returns 0 unless their
     * item counts all match.
     */
    private LrcBean enLrcBean;
    private LrcBean cnLrcBean;
    private LrcBean notesLrcBean;
    private LrcBean newWordLrcBean;

    /**
     * Reassigned on every getView call, so the tag adapter's getView, which runs later, reads
     * whichever holder was bound most recently.
     */
    private MyHolder myHolder;
    /**
     * Row that gets the highlight background, the optional sentence number and, in checkpoint
     * mode, the taller spacer.
     */
    private int playPosition = 1;
    /**
     * Indexed by row and read only when the matching isRead entry is true; the thresholds used are
     * 60, 70 and 80.
     */
    private List<Integer> eScores;
    /**
     * Must hold at least getCount entries, because every bound row calls isRead.get(position).
     */
    private List<Boolean> isRead;

    /**
     * Set only by a second tap on the same word within 200 ms; cleared by single taps, sentence
     * changes and a null initTagData.
     */
    private boolean isDoubleClick;
    //大中小
    private int[] typefaceSizes = {14, 18, 20};
    /**
     * Index into typefaceSizes, so it must be 0, 1 or 2; for example, 1 gives 18sp text.
     */
    private int typefaceSize;
    private boolean sentenceIdOpen;
    private String mId;
    private boolean isStudent;

    /**
     * Rows that own a recording; only these rows show the delete checkbox while record checking is
     * on.
     */
    private List<Integer> recordPositions;
    private boolean isShowRecordCheck;
    /**
     * Rows ticked for removal; the same list object is handed out by removeRecordPositions() and
     * cleared by setRecordPositions.
     */
    private List<Integer> removeRecordPositions = new ArrayList<>();
    /**
     * Keys built as mId followed by Utils.getFourDigits(row + 1); a row whose key is present shows
     * the play-record icon.
     */
    private List<String> sentenceSigns;

    private int playRecordPosition = -1;
    private boolean isShowRecordBg;

    /**
     * Time of the last tap that has not yet been settled as a single or double tap; 0 means none
     * is pending.
     */
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private OnSpotReadTagClick onSpotReadTagClick;
    private OnlineWordUtil onlineWordUtil;

    /**
     * Row and word index of the last tapped word, or -1 for none; a tap on a different word resets
     * the double-tap timing.
     */
    private int clickParentPosition = -1;
    private int clickChildPosition = -1;

    private PlayRecordClick playRecordClick;
    private boolean isCheckpoint;
    /**
     * Furthest row revealed so far; in checkpoint mode, rows past it are hidden.
     */
    private int showPosition;
    /**
     * Per-row lists of marked words used when a read sentence scored under 60; a missing or empty
     * entry falls back to plain text.
     */
    private List<List<String>> evaWords;
    private boolean isQuestion;

    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
        }

    };
    /**
     * Created when the adapter is constructed, so it posts to that thread's looper. It delivers
     * delayed single taps, drops them if a double tap has happened since, and reports child index
     * -1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDoubleClick) {
                if (onSpotReadTagClick != null) {
                    // Single taps always report child -1, so the next tap on any word counts as a
                    // new word and restarts the double-tap timing.
                    clickChildPosition = -1;
                    onSpotReadTagClick.onTagClick(clickParentPosition, clickChildPosition, isDoubleClick, (String) msg.obj);
                }
            }
        }
    };


    /**
     * Leaves spotType at 1 and evaWords null, and sets showPosition to playPosition. isStudent is
     * copied once from the static MusicApplication.isStudent.
     */
    public SpotReadAdapter(Context context, LrcBean newWordLrcBean, LrcBean enLrcBean,
                           LrcBean cnLrcBean, LrcBean notesLrcBean, int typefaceSize, List<Integer> eScores, List<Boolean> isRead, String mId, boolean sentenceIdOpen, int playPosition) {
        this.context = context;
        this.newWordLrcBean = newWordLrcBean;
        this.enLrcBean = enLrcBean;
        this.cnLrcBean = cnLrcBean;
        this.notesLrcBean = notesLrcBean;
        this.typefaceSize = typefaceSize;
        this.eScores = eScores;
        this.isRead = isRead;
        isStudent = MusicApplication.isStudent;
        this.mId = mId;
        this.sentenceIdOpen = sentenceIdOpen;
        this.playPosition = playPosition;
        showPosition = playPosition;

    }

    /**
     * Same as the first constructor, but also sets the starting spotType and the marked-word lists
     * used for sentences scored under 60.
     */
    public SpotReadAdapter(Context context, LrcBean newWordLrcBean, LrcBean enLrcBean,
                           LrcBean cnLrcBean, LrcBean notesLrcBean, int typefaceSize, List<Integer> eScores, List<Boolean> isRead, String mId, boolean sentenceIdOpen, int playPosition
            , int spotType, List<List<String>> evaWords) {
        this.context = context;
        this.newWordLrcBean = newWordLrcBean;
        this.enLrcBean = enLrcBean;
        this.cnLrcBean = cnLrcBean;
        this.notesLrcBean = notesLrcBean;
        this.typefaceSize = typefaceSize;
        this.eScores = eScores;
        this.isRead = isRead;
        isStudent = MusicApplication.isStudent;
        this.mId = mId;
        this.sentenceIdOpen = sentenceIdOpen;
        this.playPosition = playPosition;
        showPosition = playPosition;
        this.spotType = spotType;
        this.evaWords = evaWords;
    }

    /**
     * Same as the first constructor, but also sets isQuestion; when true, spotType 2 rows skip the
     * tag flow and show the plain name line.
     */
    public SpotReadAdapter(Context context, LrcBean newWordLrcBean, LrcBean enLrcBean,
                           LrcBean cnLrcBean, LrcBean notesLrcBean, int typefaceSize, List<Integer> eScores, List<Boolean> isRead, String mId, boolean sentenceIdOpen, int playPosition
            , boolean isQuestion) {
        this.context = context;
        this.newWordLrcBean = newWordLrcBean;
        this.enLrcBean = enLrcBean;
        this.cnLrcBean = cnLrcBean;
        this.notesLrcBean = notesLrcBean;
        this.typefaceSize = typefaceSize;
        this.eScores = eScores;
        this.isRead = isRead;
        isStudent = MusicApplication.isStudent;
        this.mId = mId;
        this.sentenceIdOpen = sentenceIdOpen;
        this.playPosition = playPosition;
        showPosition = playPosition;
        this.isQuestion = isQuestion;
    }


    /**
     * Returns the item count only when all four lists have the same length. For example, sizes 10,
     * 10, 10 and 9 give 0, and the list shows nothing.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (enLrcBean.items.size() == newWordLrcBean.items.size()
                && enLrcBean.items.size() == cnLrcBean.items.size()
                && enLrcBean.items.size() == notesLrcBean.items.size()) {
            count = enLrcBean.items.size();
        }
        return count;
    }

    /**
     * Returns the timestamp of the English item at this row rather than a row object.
     */
    @Override
    public Object getItem(int position) {
        return enLrcBean.items.get(position).time;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the main text for the row from spotType, then hides the row or chooses one of three
     * bodies: the tag flow for English words, a nested list for new words, or the plain name line.
     * After that it colours by score, fills the secondary line from expandType, applies highlight
     * and background, and binds the record checkbox.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view keeps its holder in its tag, so the findViewById calls run only for
        // newly inflated rows.
        if (convertView == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.spot_read_list_item, parent, false);
            myHolder = new MyHolder();
            myHolder.tv1 = (TextView) view.findViewById(R.id.spot_read_list_item_tv1);
            myHolder.nameBg = (LinearLayout) view.findViewById(R.id.spot_read_list_item_name_bg);
            myHolder.tv2 = (TextView) view.findViewById(R.id.spot_read_list_item_tv2);
            myHolder.bg = (TextView) view.findViewById(R.id.spot_read_list_item_bg);
            myHolder.number = (TextView) view.findViewById(R.id.spot_read_list_item_number);
            myHolder.tagFlowLayout = view.findViewById(R.id.spot_read_tag);
            myHolder.onlienWordBg = view.findViewById(R.id.spot_read_tag_word_bg);
            myHolder.onlineEn = view.findViewById(R.id.spot_read_tag_word_en);
            myHolder.onlineAm = view.findViewById(R.id.spot_read_tag_word_am);
            myHolder.onlineTranslate = view.findViewById(R.id.spot_read_tag_word_translate);
            myHolder.tv1Bg = view.findViewById(R.id.spot_read_list_item_tv1_bg);
            myHolder.listView = view.findViewById(R.id.spot_read_item_list);
            myHolder.playRecordTv = view.findViewById(R.id.review_play_record);//复用的复习预习的播放录音
            myHolder.checkBox = view.findViewById(R.id.review_play_record_check);
            view.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        // Starts empty, so a spotType outside 0–4 or an empty source leaves name empty, and the
        // row then takes the hidden branch below.
        StringBuilder name = new StringBuilder();
        switch (spotType) {
            case 3:
                name = new StringBuilder(cnLrcBean.items.get(position).content);
                break;
            case 0:
                name = new StringBuilder(newWordLrcBean.items.get(position).content);
                // A row with no new words but with an English line shows the 无生词 placeholder. That
                // string is matched again later to pick the placeholder background.
                if (TextUtils.isEmpty(name.toString()) && !TextUtils.isEmpty(enLrcBean.items.get(position).content)) {
                    name = new StringBuilder("无生词");
                }
                break;
            case 2:
                name = new StringBuilder(enLrcBean.items.get(position).content);
                break;
            case 1:
                if (isRead.get(position)) {//判断该句已读
                    //判断该句分数
                    if (eScores.get(position) >= 60) {
                        name = new StringBuilder(notesLrcBean.items.get(position).content);
                    } else {
                        // Reached only for a read sentence scoring under 60. Empty notes leave
                        // name empty, which hides the row.
                        String notes = notesLrcBean.items.get(position).content;
                        if (!TextUtils.isEmpty(notes)) {
                            // Runs of whitespace become single spaces so that splitting on a space
                            // yields no empty words; for example, "a  b" gives ["a", "b"].
                            notes = notes.replaceAll("\\s+", " ");
                            String[] split = notes.split(" ");
                            //点读心语小于60分标记词
                            if (evaWords != null && position < evaWords.size() && evaWords.get(position) != null && evaWords.get(position).size() > 0) {
                                for (String word : split) {
                                    // Words containing "(" are copied as they are and never
                                    // checked against the marked words.
                                    if (word.contains("(")) {
                                        name.append(word);
                                        name.append(" ");
                                        continue;
                                    }
                                    // The word is matched in its pure form. When it matches, that
                                    // part of the original word is wrapped in the #7d5fff font
                                    // tag, and any other characters in the word are kept.
                                    String text = Utils.pureString(word);
                                    if (evaWords.get(position).contains(text)) {
                                        word = word.replaceAll(text, "<font-color='#7d5fff'>" + text + "</font>");
                                        name.append(word);
                                        name.append(" ");
                                    } else {
                                        name.append(word);
                                        name.append(" ");
                                    }
                                }
                                name.toString().trim();
                            } else {
                                name = new StringBuilder(notesLrcBean.items.get(position).content);
                            }
                        }
                    }
                } else {
                    name = new StringBuilder(notesLrcBean.items.get(position).content);
                }
                break;
            case 4:
                // Score 60 or above shows the raw English line. Under 60 with marked words, the
                // row is rebuilt from those words. In every other case the line is passed through
                // Utils.getX.
                if (isRead.get(position)) {//判断该句已读
                    //判断该句分数
                    if (eScores.get(position) >= 60) {
                        name = new StringBuilder(enLrcBean.items.get(position).content);
                    } else {
                        if (evaWords != null && position < evaWords.size() && evaWords.get(position) != null && evaWords.get(position).size() > 0) {
                            //点读评测
                            List<String> words = evaWords.get(position);
                            for (String word : words) {
                                // Entries containing "*" have each asterisk turned into "x" and
                                // stay unmarked; for example, "a*b" becomes "axb". Every other
                                // entry is wrapped in the font tag.
                                if (word.contains("*")) {
                                    name.append(word.replaceAll("\\*", "x"));
                                    name.append(" ");
                                } else {
                                    name.append("<font-color='#7d5fff'>");
                                    name.append(word);
                                    name.append("</font>");
                                    name.append(" ");
                                }
                            }
                            name.toString().trim();
                        } else {
                            name = new StringBuilder(Utils.getX(enLrcBean.items.get(position).content));
                        }
                    }
                } else {
                    name = new StringBuilder(Utils.getX(enLrcBean.items.get(position).content));
                }
                break;
        }
        // Both lines use the same size from the three-entry table, so typefaceSize must stay
        // within 0–2.
        myHolder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, typefaceSizes[typefaceSize]);
        myHolder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, typefaceSizes[typefaceSize]);
        LogUtil.d("读背行Name=" + name);
        // The name may carry font tags from cases 1 and 4, so it is passed through
        // Utils.getSpanned rather than set as plain text.
        myHolder.tv1.setText(Utils.getSpanned(name.toString()));
        // Hidden rows are those with empty text, the first row, the last row, and, in checkpoint
        // mode, rows after showPosition. For example, with 12 rows, checkpoint on and showPosition
        // 4, rows 0 and 5–11 are hidden.
        if (TextUtils.isEmpty(name.toString()) || position == 0 || position == getCount() - 1
                || (isCheckpoint && position > showPosition)) {
            // Only the first row keeps its spacer visible, with the fixed text; other hidden rows
            // collapse completely.
            if (position == 0) {
                myHolder.bg.setVisibility(View.VISIBLE);
                myHolder.bg.setText("zzzzzz");
            } else {
                myHolder.bg.setVisibility(View.GONE);
                myHolder.bg.setText("");
            }
            myHolder.nameBg.setVisibility(View.GONE);
            myHolder.tagFlowLayout.setVisibility(View.GONE);
            myHolder.listView.setVisibility(View.GONE);
            myHolder.playRecordTv.setVisibility(View.GONE);
            myHolder.checkBox.setVisibility(View.GONE);
            myHolder.tv1Bg.setVisibility(View.GONE);
        } else {
            myHolder.tv1Bg.setVisibility(View.VISIBLE);

            // A new TagAdapter is built on every bind from the name split on single spaces, one
            // tag per word.
            if (spotType == 2 && !isQuestion) {
                TagFlowLayout tagFlowLayout = myHolder.tagFlowLayout;
                TagAdapter adapter = new TagAdapter<String>(Arrays.asList(name.toString().split(" "))) {
                    @Override
                    public View getView(FlowLayout parent, int position1, String item) {
                        View view = LayoutInflater.from(context).inflate(R.layout.spot_read_adapter_tag_item,
                                myHolder.tagFlowLayout, false);
                        TextView tv1 = (TextView) view.findViewById(R.id.spot_read_adapter_tag_tv);
                        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, typefaceSizes[typefaceSize]);
                        // Markup and "#" are stripped from the shown word, and the stripped text
                        // is also stored as the tag so later lookups see the plain word.
                        String html = LrcParser.getRemoveHtml(item);
                        if (position1 == getCount() - 1) {
                            tv1.setText(html.replace("#", ""));
                        } else {
                            tv1.setText(html.replace("#", "") + " ");
                        }

                        // Word colour follows the sentence score: under 60 uses red, or
                        // lrc_eva_color for marked words; under 70 uses F67A54; under 80 uses
                        // blue; 80 and above uses title_bar_bg_color; unread uses A2.
                        if (isRead.get(position)) {//判断该句已读
                            //判断该句分数
                            if (eScores.get(position) < 60) {//不通过
                                if (evaWords != null && position < evaWords.size() && evaWords.get(position) != null && evaWords.get(position).size() > 0) {
                                    String text = Utils.pureString(html);
                                    if (evaWords.get(position).contains(text)) {
                                        tv1.setTextColor(ContextCompat.getColor(context, R.color.lrc_eva_color));
                                    } else {
                                        tv1.setTextColor(ContextCompat.getColor(context, R.color.red));
                                    }
                                } else {
                                    tv1.setTextColor(ContextCompat.getColor(context, R.color.red));
                                }
                            } else if (eScores.get(position) < 70) {
                                tv1.setTextColor(ContextCompat.getColor(context, R.color.F67A54));
                            } else if (eScores.get(position) < 80) {
                                tv1.setTextColor(ContextCompat.getColor(context, R.color.blue));
                            } else {
                                tv1.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                            }

                        } else {//未读
                            tv1.setTextColor(ContextCompat.getColor(context, R.color.A2));
                        }
                        //双击选中的词高亮
                        if (isDoubleClick && position == clickParentPosition && position1 == clickChildPosition) {
                            tv1.setTextColor(ContextCompat.getColor(context, R.color.blue));
                        }
                        view.setTag(html);
                        tv1.setTag(html);
                        return view;
                    }
                };
                tagFlowLayout.setAdapter(adapter);
                // The lambda captures this row's position, so a tap records the row and word index
                // before OnClick decides between single and double tap.
                myHolder.tagFlowLayout.setOnTagClickListener((view1, position1, parent1) -> {
                    // Moving to a different word clears the pending first tap, so two quick taps
                    // on different words count as two single taps.
                    if (clickParentPosition != position || clickChildPosition != position1) {
                        clickChildPosition = position1;
                        clickParentPosition = position;
                        firstClickTime = 0;
                        isDoubleClick = false;
                    }
                    OnClick((String) adapter.getItem(position1));
                    return false;
                });

                // A long press toggles the record checkboxes and rebinds every row, since each row
                // reads the shared isShowRecordCheck.
                myHolder.tagFlowLayout.setOnLongClickListener(v -> {
                    isShowRecordCheck = !isShowRecordCheck;
                    notifyDataSetChanged();
                    return true;
                });

            } else if (spotType == 0) {
                // The new-word text is split at newline characters, each line becoming one item of
                // a nested list that receives the current click indices and scores.
                SoptReadItemAdapter adapter = new SoptReadItemAdapter(name.toString().split("\\\n"),
                        context, typefaceSizes[typefaceSize], position, clickChildPosition, clickParentPosition, eScores, isRead, playPosition);
                myHolder.listView.setAdapter(adapter);
                Utils.setListViewHeightBasedOnChildren(myHolder.listView);
                // Uses the same click rule as the tag flow: selecting another line resets the
                // double-tap state before OnClick runs.
                myHolder.listView.setOnItemClickListener((parent1, view1, position1, id) -> {
                    if (clickParentPosition != position || clickChildPosition != position1) {
                        clickChildPosition = position1;
                        clickParentPosition = position;
                        firstClickTime = 0;
                        isDoubleClick = false;
                    }
                    OnClick((String) adapter.getItem(position1));
                });

                //生词暂不支持删除
                myHolder.listView.setOnItemLongClickListener((parent1, view1, position1, id) -> {
                    L.t(context, "生词不支持删除录音");
                    return true;
                });
            }
            // spotType 2 shows only the tag flow; when a double tap has loaded online word data,
            // its panel replaces the secondary line.
            if (spotType == 2 && !isQuestion) {
                myHolder.nameBg.setVisibility(View.GONE);
                myHolder.listView.setVisibility(View.GONE);
                myHolder.tagFlowLayout.setVisibility(View.VISIBLE);
                if (isDoubleClick && onlineWordUtil != null) {
                    myHolder.onlienWordBg.setVisibility(View.VISIBLE);
                    myHolder.tv2.setVisibility(View.GONE);
                    myHolder.onlineEn.setText(onlineWordUtil.getEn_phonogram());
                    myHolder.onlineAm.setText(onlineWordUtil.getAm_phonogram());
                    myHolder.onlineTranslate.setText(onlineWordUtil.getTranslate());
                } else {
                    myHolder.onlienWordBg.setVisibility(View.GONE);
                    myHolder.tv2.setVisibility(View.VISIBLE);
                }

            } else if (spotType == 0) {
                myHolder.nameBg.setVisibility(View.GONE);
                myHolder.listView.setVisibility(View.VISIBLE);
                myHolder.tagFlowLayout.setVisibility(View.GONE);
                myHolder.onlienWordBg.setVisibility(View.GONE);
                myHolder.tv2.setVisibility(View.VISIBLE);
            } else {
                myHolder.nameBg.setVisibility(View.VISIBLE);
                myHolder.tagFlowLayout.setVisibility(View.GONE);
                myHolder.onlienWordBg.setVisibility(View.GONE);
                myHolder.listView.setVisibility(View.GONE);
                myHolder.onlienWordBg.setVisibility(View.GONE);
                myHolder.tv2.setVisibility(View.VISIBLE);
            }
            // The spacer under each visible row is reset to empty text and sized in pixels.
            myHolder.bg.setVisibility(View.VISIBLE);
            myHolder.bg.setText("");
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) myHolder.bg.getLayoutParams();
            // -1 is MATCH_PARENT, so the spacer spans the row width.
            params.width = -1;
            // In checkpoint mode the playing row gets a 60 px spacer instead of 30 px.
            if (isCheckpoint && playPosition == position) {
                params.height = 60;
            } else {
                params.height = 30;
            }
            myHolder.bg.setLayoutParams(params);
            // Example: the fifth row (position 4) shows the play icon only when sentenceSigns
            // holds mId joined with Utils.getFourDigits(5).
            if (sentenceSigns != null && sentenceSigns.size() > 0) {
                if (sentenceSigns.contains(mId
                        + Utils.getFourDigits(position + 1))) {
                    myHolder.playRecordTv.setVisibility(View.VISIBLE);
                } else {
                    myHolder.playRecordTv.setVisibility(View.GONE);
                }
            } else {
                myHolder.playRecordTv.setVisibility(View.GONE);
            }
            // The listener is set again on every bind so that it reports the current row. Type 2
            // is sent for play, and type 1 is sent by the checkbox.
            myHolder.playRecordTv.setOnClickListener(v -> {
                if (playRecordClick != null) {
                    playRecordClick.onPlayRecord(position, 2);
                }
            });
        }
        //按测评分数设置颜色，未测评保持不变
        if (isRead.get(position)) {
            // Same bands as the tag words but without marked-word handling; for example, a read
            // row scoring 65 gets F67A54.
            if (eScores.get(position) < 60) {
                myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else if (eScores.get(position) < 70) {
                myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.F67A54));
            } else if (eScores.get(position) < 80) {
                myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.blue));
            } else {
                myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            }
        } else {//未读
            myHolder.tv1.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        String tv2Str = "";
        // Uses the same source mapping as spotType, but notes and English appear here without
        // score-based marking; with the default -1, tv2Str stays empty.
        switch (expandType) {
            case 3:
                tv2Str = cnLrcBean.items.get(position).content;
                break;
            case 0:
                tv2Str = newWordLrcBean.items.get(position).content;
                break;
            case 2:
                tv2Str = enLrcBean.items.get(position).content;
                break;
            case 1:
                tv2Str = notesLrcBean.items.get(position).content;
                break;
            case 4:
                tv2Str = Utils.getX(enLrcBean.items.get(position).content);
                break;
        }
        // Repeats the panel choice for every spotType so that recycled rows do not keep another
        // type's panel state.
        if (isDoubleClick && onlineWordUtil != null) {
            myHolder.onlienWordBg.setVisibility(View.VISIBLE);
            myHolder.tv2.setVisibility(View.GONE);
            myHolder.onlineEn.setText(onlineWordUtil.getEn_phonogram());
            myHolder.onlineAm.setText(onlineWordUtil.getAm_phonogram());
            myHolder.onlineTranslate.setText(onlineWordUtil.getTranslate());
        } else {
            myHolder.onlienWordBg.setVisibility(View.GONE);
            myHolder.tv2.setVisibility(View.VISIBLE);
        }
        //原视频
        if (isEngine) {
            if (myHolder.onlienWordBg.getVisibility() == View.VISIBLE) {
                myHolder.onlienWordBg.setVisibility(View.INVISIBLE);
            } else {
                myHolder.tv2.setText(Utils.getSpanned(tv2Str, false, "", true));
                myHolder.tv2.setTextColor(ContextCompat.getColor(context, R.color.transparent));
            }

        } else {
            if (myHolder.onlienWordBg.getVisibility() == View.INVISIBLE) {
                myHolder.onlienWordBg.setVisibility(View.VISIBLE);
                myHolder.tv2.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            } else {
                myHolder.tv2.setText(Utils.getSpanned(tv2Str, false, "", true));
                myHolder.tv2.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            }
        }
        // The playing row gets the FFE56F background, and, when sentence ids are on, a number made
        // of mId and Utils.getFourDigits(position + 1).
        if (playPosition == position) {
            if (sentenceIdOpen) {
                myHolder.number.setVisibility(View.VISIBLE);
                myHolder.number.setText(String.valueOf(mId
                        + Utils.getFourDigits(position + 1)));
            } else {
                myHolder.number.setVisibility(View.GONE);
            }
            myHolder.tv1Bg.setBackground(ContextCompat.getDrawable(context, R.color.FFE56F));
        } else {
            //根据无生词 添加背景
            if ("无生词".equals(name.toString())) {
                myHolder.tv1Bg.setBackground(ContextCompat.getDrawable(context, R.color.blue_44A2FC));
            } else {
                myHolder.tv1Bg.setBackground(ContextCompat.getDrawable(context, R.color.F4F4F4));
            }

            myHolder.number.setVisibility(View.GONE);
        }
        //录音删除添加
        if (isShowRecordCheck) {
            // Rows without a recording hide the checkbox even in check mode.
            if (recordPositions != null && recordPositions.contains(position)) {
                myHolder.checkBox.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked, so setting the recycled box's
                // state does not fire a listener bound to another row.
                myHolder.checkBox.setOnCheckedChangeListener(null);
                myHolder.checkBox.setChecked(removeRecordPositions.contains(position));
                myHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked && !removeRecordPositions.contains(position)) {
                        removeRecordPositions.add(position);
                    } else if (!isChecked && removeRecordPositions.contains(position)) {
                        // The Integer cast picks List.remove(Object), which removes the row number
                        // itself rather than the element at that index.
                        removeRecordPositions.remove((Integer) position);
                    }
                    if (playRecordClick != null) {
                        playRecordClick.onPlayRecord(position, 1);
                    }
                });
            } else {
                myHolder.checkBox.setVisibility(View.GONE);
            }
        } else {
            // Leaving check mode clears the box without firing a listener, so
            // removeRecordPositions is left as it is.
            myHolder.checkBox.setOnCheckedChangeListener(null);
            myHolder.checkBox.setChecked(false);
            myHolder.checkBox.setVisibility(View.GONE);
        }
        return view;
    }

    public void setShowRecordBg(boolean showRecordBg) {
        isShowRecordBg = showRecordBg;
    }

    public void setPlayRecordPosition(int playRecordPosition) {
        this.playRecordPosition = playRecordPosition;
    }

    /**
     * Only stores the type; the secondary lines change on the next bind.
     */
    public void initExpandType(int expandType) {
        this.expandType = expandType;
    }

    /**
     * Switching to another type resets showPosition to 0 and clears the selected word, so word
     * indices from the old layout are not reused.
     */
    public void initSpotType(int spotType) {
        if (this.spotType != spotType) {
            showPosition = 0;
        }
        this.spotType = spotType;
        clickChildPosition = -1;
        clickParentPosition = -1;
    }

    /**
     * Sets the type without touching showPosition or the click indices, unlike initSpotType.
     */
    public void setSpotType(int spotType) {
        this.spotType = spotType;
    }

    /**
     * showPosition only moves forward: with showPosition 5, playing row 3 keeps 5 and playing row
     * 7 raises it to 7. No refresh is triggered here.
     */
    public void initPlayPosition(int playPosition, List<Integer> eScores, List<Boolean> isRead) {
        this.playPosition = playPosition;
        this.eScores = eScores;
        this.isRead = isRead;
        //切换句切换回单击
        isDoubleClick = false;
        if (showPosition < playPosition) {
            showPosition = playPosition;
        }
    }

    /**
     * Same as the other initPlayPosition, but also swaps in the marked-word lists for the new
     * scores.
     */
    public void initPlayPosition(int playPosition, List<Integer> eScores, List<Boolean> isRead, List<List<String>> evaWords) {
        this.playPosition = playPosition;
        this.eScores = eScores;
        this.isRead = isRead;
        //切换句切换回单击
        isDoubleClick = false;
        this.evaWords = evaWords;
        if (showPosition < playPosition) {
            showPosition = playPosition;
        }
    }

    /**
     * Reads the saved size index and rebinds all rows; the value must be 0–2 to index
     * typefaceSizes.
     */
    public void initTypefaceSize() {
        typefaceSize = Utils.getSpotReadTypefaceSize(context);
        notifyDataSetChanged();
    }


    /**
     * Reloads the sentence-number setting and rebinds, so the playing row shows or hides its
     * number.
     */
    public void initSentenceIdOpen() {
        sentenceIdOpen = Utils.getSpotReadSentenceId(context);
        notifyDataSetChanged();
    }

    /**
     * Caches row views in the row's tag; one holder serves every layout variant, with unused parts
     * set to GONE.
     */
    class MyHolder {
        LinearLayout nameBg;
        TextView tv1;
        TextView tv2;
        TextView bg;
        TextView number;
        TagFlowLayout tagFlowLayout;
        LinearLayout onlienWordBg;
        TextView onlineEn, onlineAm, onlineTranslate;
        LinearLayout tv1Bg;
        ListView listView;
        ImageView playRecordTv;
        CheckBox checkBox;
    }

    /**
     * Decides between single and double taps on one word. A tap records its time and starts a
     * thread that sleeps 200 ms, then on the handler's thread clears firstClickTime and posts the
     * word, unless a later tap has changed firstClickTime meanwhile. A second
     * tap on the same word within 200 ms, with a non-empty word, sets isDoubleClick and reports
     * the double tap at once. The pending post is then skipped, and the handler would drop it
     * anyway because isDoubleClick is now true.
     */
    private void OnClick(String item) {
        // A pending first tap exists; the 200 ms check below applies only to taps that the click
        // listeners left pending on the same word.
        if (firstClickTime > 0) {
            //如果时间间隔小于200ms，则为双击事件.必须为同一个词
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                // An empty word never counts as a double tap and falls through to start a new
                // single-tap timer.
                if (!TextUtils.isEmpty(item)) {
                    firstClickTime = 0;
                    isDoubleClick = true;
                    if (onSpotReadTagClick != null) {
                        onSpotReadTagClick.onTagClick(clickParentPosition, clickChildPosition, isDoubleClick, item);
                    }
                    return;
                }
            }
        }
        // Each new single tap replaces the timestamp, which invalidates any earlier pending post.
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        // Captured copy compared later; if firstClickTime no longer equals it, a newer tap or a
        // double tap has taken over.
        final long clickTime = firstClickTime;
        new Thread(() -> {
            try {
                Thread.sleep(200);
                // The check and the reset run on the handler's thread, the same thread on which
                // this method updates firstClickTime, so the comparison sees the latest tap.
                handler.post(() -> {
                    if (firstClickTime != clickTime) {
                        return;
                    }
                    firstClickTime = 0;
                    // The message carries the word to handleMessage, which still skips it if
                    // isDoubleClick became true meanwhile.
                    Message m = new Message();
                    m.obj = item;
                    handler.sendMessage(m);
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();

    }

    /**
     * Stores the looked-up word data and rebinds. A null argument also ends double-tap mode, so
     * rows go back to the secondary line.
     */
    public void initTagData(OnlineWordUtil onlineWordUtil) {
        if (onlineWordUtil == null) {
            isDoubleClick = false;
        }
        this.onlineWordUtil = onlineWordUtil;
        notifyDataSetChanged();
    }

    public void setOnSpotReadTagClick(OnSpotReadTagClick onSpotReadTagClick) {
        this.onSpotReadTagClick = onSpotReadTagClick;
    }

    public void setPlayRecordClick(PlayRecordClick playRecordClick) {
        this.playRecordClick = playRecordClick;
    }

    public void initEngine(boolean engine) {
        this.isEngine = engine;
        notifyDataSetChanged();
    }

    /**
     * A new set of recorded rows clears the pending removals, because those row numbers refer to
     * the previous set.
     */
    public void setRecordPositions(List<Integer> recordPositions) {
        this.recordPositions = recordPositions;
        removeRecordPositions.clear();
        notifyDataSetChanged();
    }

    public void setSentenceSigns(List<String> sentenceSigns) {
        this.sentenceSigns = sentenceSigns;
        notifyDataSetChanged();
    }

    /**
     * Does not rebind; callers call notifyDataSetChanged for the checkboxes to appear or
     * disappear.
     */
    public void setShowRecordCheck(boolean showRecordCheck) {
        this.isShowRecordCheck = showRecordCheck;
    }

    public boolean getShowRecordCheck() {
        return isShowRecordCheck;
    }

    /**
     * Returns the live list, so changes made through it affect the adapter and the adapter's
     * changes show up in it.
     */
    public List<Integer> removeRecordPositions() {
        return removeRecordPositions;
    }

    /**
     * Checkpoint mode hides rows past showPosition and gives the playing row a taller spacer; it
     * takes effect on the next bind.
     */
    public void setCheckpoint(boolean checkpoint) {
        isCheckpoint = checkpoint;
    }

    /**
     * Lets callers save and restore how far checkpoint rows have been revealed.
     */
    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    /**
     * Receives row and word indices and the word text; a single tap reports child -1, and a double
     * tap reports the word's own index.
     */
    public interface OnSpotReadTagClick {
        void onTagClick(int parentPostion, int childPostion, boolean isDouble, String item);
    }

    /**
     * type 1 is sent when a record checkbox changes and type 2 when the play-record icon is
     * tapped.
     */
    public interface PlayRecordClick {
        void onPlayRecord(int postion, int type);
    }


}
