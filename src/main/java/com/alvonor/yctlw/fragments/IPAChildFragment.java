/*
 * Runs one phonetic fill-in-the-blank question page. The page shows the question's title tokens in
 * a flow layout, where each "_" token is a blank, and an option grid whose taps fill the current
 * blank and then move to the next one. The confirm button checks every blank against the answers
 * and allows one retry, and the result is stored on the shared IPAEntity and its question entity.
 * Because of that, initModel must rerun after each change to re-read the cached fields. Broadcasts
 * tell listeners about play requests and submit or redo changes, and a receiver registered in
 * onCreateView and released in onDestroyView lets an outside REDO broadcast reset this page.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.IPAChildOptionAdapter;
import com.alvonor.yctlw.entity.IPADataEntity;
import com.alvonor.yctlw.entity.IPAEntity;
import com.alvonor.yctlw.utils.IPADataDBHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.views.IPAPlayDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class IPAChildFragment extends Fragment implements View.OnClickListener, IPAChildOptionAdapter.ItemClick {
    /**
     * Action of the broadcast sent when audio should play; its "model" extra is 0 for the play
     * button and 1 for an option's sound.
     */
    public static final String PLAY_MUSIC = "com.yctlw.ycwy.fragments.IPAChildFragment.PLAY_MUSIC";
    /**
     * Action of the broadcast sent after a submit or a redo, carrying the page's keys and its new
     * submit and right flags.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.IPAChildFragment.REMOVE_CHECK_ANSWER";

    private String uId, qId, pId, mId, musicTitle;
    /**
     * Attempts left before a wrong answer is submitted as final. It starts at 2 and is reset to 2
     * on every final submit.
     */
    private int errorNum = 2;

    /**
     * Index into the title tokens, not into the answers, of the blank that the next option tap
     * fills. It is -1 when no blank was chosen yet.
     */
    private int fillPosition;
    private int pagePosition;
    private int type;
    private int sType;
    private int addType;

    private GridView optionGridView;
    private TextView lastFillTv, nextFillTv;
    private TagFlowLayout tagFlowLayout;
    private TextView sureTv;
    private ImageView playIv;
    private ImageView answerState;

    private IPAChildOptionAdapter adapter;
    private TagAdapter tagAdapter;

    private TextView wordNameTv;
    private TextView wordCnTv;
    private TextView wordPhonogram;

    private IPAEntity ipaEntity;
    private LinearLayout ipaBg1, ipaBg2, ipaBg3, ipaBg4, ipaBg5;

    /**
     * Expected answers and user answers are both indexed by blank ordinal, meaning the count of
     * "_" tokens before a blank; getFillInAnswerPosition converts a token index to that ordinal.
     */
    private List<String> answers;
    private List<String> userAnswers;
    private boolean isSubmit;
    private String[] lIds;
    private boolean isRight;
    private IPAPlayDialog playDialog;
    private MessageDialog errorMessageDialog;
    private List<IPADataEntity> ipaDataEntities;

    /**
     * Sets the fields directly rather than through an arguments bundle, so every value lives only
     * in this instance.
     */
    public static IPAChildFragment newInstance(int position, String musicTitle, String mId,
                                               int type, String uId, String pId, String qId, String[] lIds, int sType,
                                               int addType, IPAEntity ipaEntity, List<IPADataEntity> ipaDataEntities) {
        IPAChildFragment fragment = new IPAChildFragment();
        fragment.pagePosition = position;
        fragment.mId = mId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.addType = addType;
        fragment.ipaEntity = ipaEntity;
        fragment.musicTitle = musicTitle;
        fragment.ipaDataEntities = ipaDataEntities;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ipachild, container, false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (ipaEntity == null)
            return root;
        registerMyReceiver();
        initView(root);
        initModel();
        // The tag adapter rebuilds every token view on notifyDataChanged, so each change to
        // fillPosition, userAnswers or isSubmit is followed by that call.
        tagFlowLayout.setAdapter(tagAdapter = new TagAdapter<String>(ipaEntity.getTitles()) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View root = LayoutInflater.from(getContext()).inflate(R.layout.ipa_child_fragment_tag, tagFlowLayout, false);
                TextView tagTv = root.findViewById(R.id.ipa_child_fragment_tag_tv);
                // Blank tokens show the user's answer; other tokens show their own text in a plain
                // style.
                if (s.equals("_")) {
                    String userAnswer = userAnswers.get(getFillInAnswerPosition(position)).trim();
                    // After submit, each blank is coloured by whether its trimmed answer equals
                    // the expected one, and an empty answer is shown as the fixed placeholder
                    // text.
                    if (isSubmit) {
                        if (userAnswer.equals(answers.get(getFillInAnswerPosition(position)))) {
                            tagTv.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FE));
                        } else {
                            tagTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        }
                        tagTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));

                        if (TextUtils.isEmpty(userAnswer)) {
                            userAnswer = "无";
                        }
                    } else {
                        // Before submit, only the blank at fillPosition gets the highlighted
                        // underline.
                        if (fillPosition == position) {
                            tagTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_s21b0ff));
                        } else {
                            tagTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                        }

                        // An unfilled blank gets placeholder text in a transparent colour, so
                        // nothing visible shows while the tag still has text.
                        if (TextUtils.isEmpty(userAnswer)) {
                            tagTv.setTextColor(ContextCompat.getColor(getContext(), R.color.transparent));
                            userAnswer = "2";
                        } else {
                            tagTv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                        }
                    }
                    tagTv.setText(userAnswer);
                } else {
                    tagTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    tagTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_transparent));
                    tagTv.setText(s);
                }
                return root;
            }
        });

        // A tap on a blank makes it the current blank, both here and on the entity, so the choice
        // survives initModel. Taps on other tokens do nothing.
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            if (ipaEntity.getTitles().get(position).equals("_")) {
                ipaEntity.setFillPosition(position);
                fillPosition = position;
                tagAdapter.notifyDataChanged();
            }
            return false;
        });

        L.d("aaaaaaaaaa--" + ipaEntity.getWordUtil().getWordName());

        adapter = new IPAChildOptionAdapter(ipaEntity.getIpaOptions(), getContext(), musicTitle);
        adapter.setItemClick(this);
        optionGridView.setAdapter(adapter);

        // Joins the name, phonogram and translation with single spaces. initSureBg shows this line
        // only after submit and always hides the separate translation and phonogram views.
        wordNameTv.setText(ipaEntity.getWordUtil().getWordName() + " " +
                ipaEntity.getWordUtil().getWordPhonogram() + " " + ipaEntity.getWordUtil().getWordTranslate());
        wordCnTv.setText(ipaEntity.getWordUtil().getWordTranslate());
        wordPhonogram.setText(ipaEntity.getWordUtil().getWordPhonogram());
        return root;
    }

    /**
     * Copies the entity's state into the cached fields and refreshes the result icon and confirm
     * button. It must run after initView, because both refresh steps use the views.
     */
    private void initModel() {

        answers = ipaEntity.getAnswers();
        userAnswers = ipaEntity.getIpaQuestionEntity().getUserAnswers();
        isSubmit = ipaEntity.getIpaQuestionEntity().isSubmit();
        fillPosition = ipaEntity.getFillPosition();
        isRight = ipaEntity.getIpaQuestionEntity().isRight();
        // A reset or fresh entity stores -1, so the first blank is picked. If the titles hold no
        // blank, the value stays -1.
        if (fillPosition == -1)
            initFillPosition();
        initAnswerState();
        initSureBg();
    }

    private void initAnswerState() {
        if (isSubmit) {
            answerState.setVisibility(View.VISIBLE);
            if (isRight)
                answerState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            else
                answerState.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));

            // Titles containing either of these two fixed sequences show no extra panel after
            // submit.
            if (musicTitle.contains("[st]-[sd]、[sk]-[sg]、[sp]-[sb]") ||
                    musicTitle.contains("[kr]-[kw]、[gr]-[gw]")) {

            } else {
                // The key is the two ids joined as strings; for example, pId "04" and qId "10"
                // give "0410" and reveal the third panel. Any other key hides all five panels.
                switch (pId + qId) {
                    case "0401":
                        ipaBg1.setVisibility(View.VISIBLE); break;
                    case "0404":
                        ipaBg2.setVisibility(View.VISIBLE); break;
                    case "0410":
                        ipaBg3.setVisibility(View.VISIBLE); break;
                    case "0413":
                        ipaBg4.setVisibility(View.VISIBLE); break;
                    case "0416":
                        ipaBg5.setVisibility(View.VISIBLE); break;
                    default:
                        ipaBg1.setVisibility(View.GONE);
                        ipaBg2.setVisibility(View.GONE);
                        ipaBg3.setVisibility(View.GONE);
                        ipaBg4.setVisibility(View.GONE);
                        ipaBg5.setVisibility(View.GONE); break;
                }
            }
        } else {
            answerState.setVisibility(View.GONE);
            ipaBg1.setVisibility(View.GONE);
            ipaBg2.setVisibility(View.GONE);
            ipaBg3.setVisibility(View.GONE);
            ipaBg4.setVisibility(View.GONE);
            ipaBg5.setVisibility(View.GONE);
        }
    }

    /**
     * After submit the button's label changes and a tap on it redoes the page. Its text is red if
     * the answer was wrong and white if it was right.
     */
    private void initSureBg() {
        if (isSubmit) {
            sureTv.setText("重做");
            if (isRight) {
                sureTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                sureTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
            wordNameTv.setVisibility(View.VISIBLE);
        } else {
            wordNameTv.setVisibility(View.GONE);
            sureTv.setText("确认");
            sureTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        wordPhonogram.setVisibility(View.GONE);
        wordCnTv.setVisibility(View.GONE);
    }

    private void initFillPosition() {
        List<String> titles = ipaEntity.getTitles();
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).equals("_")) {
                fillPosition = i;
                break;
            }
        }
    }

    /**
     * Counts the blanks before the given token index. For titles [a, _, b, _] and position 3, only
     * index 1 is counted, so the blank at index 3 uses answer slot 1.
     */
    private int getFillInAnswerPosition(int position) {
        int temp = 0;
        List<String> titles = ipaEntity.getTitles();
        for (int i = 0; i < titles.size(); i++) {
            if (i == position)
                break;
            if (titles.get(i).equals("_"))
                temp++;
        }
        return temp;
    }

    private void initView(View root) {
        optionGridView = root.findViewById(R.id.ipa_child_fragment_grid);
        lastFillTv = root.findViewById(R.id.ipa_child_fragment_last_fill);
        nextFillTv = root.findViewById(R.id.ipa_child_fragment_next_fill);
        playIv = root.findViewById(R.id.ipa_child_fragment_play);
        sureTv = root.findViewById(R.id.ipa_child_fragment_sure);
        tagFlowLayout = root.findViewById(R.id.ipa_child_fragment_tag);
        wordCnTv = root.findViewById(R.id.ipa_child_fragment_word_cn);
        wordNameTv = root.findViewById(R.id.ipa_child_fragment_word_name);
        answerState = root.findViewById(R.id.ipa_child_fragment_answer_state);
        wordPhonogram = root.findViewById(R.id.ipa_child_fragment_word_sy);
        ipaBg1 = root.findViewById(R.id.ipa_child_fragment_ipa_1);
        ipaBg2 = root.findViewById(R.id.ipa_child_fragment_ipa_2);
        ipaBg3 = root.findViewById(R.id.ipa_child_fragment_ipa_3);
        ipaBg4 = root.findViewById(R.id.ipa_child_fragment_ipa_4);
        ipaBg5 = root.findViewById(R.id.ipa_child_fragment_ipa_5);

        nextFillTv.setOnClickListener(this);
        lastFillTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        playIv.setOnClickListener(this);
    }

    /**
     * Moves to the first blank after the current one. If there is none, fillPosition and the
     * entity keep their values.
     */
    private void nextFill() {
        List<String> titles = ipaEntity.getTitles();
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).equals("_") && i > fillPosition) {
                fillPosition = i;
                ipaEntity.setFillPosition(fillPosition);
                break;
            }
        }
    }

    /**
     * Scans backwards, moving to the nearest blank before the current one. If there is none,
     * nothing changes.
     */
    private void lastFill() {
        List<String> titles = ipaEntity.getTitles();
        for (int i = titles.size() - 1; i >= 0; i--) {
            if (titles.get(i).equals("_") && i < fillPosition) {
                fillPosition = i;
                ipaEntity.setFillPosition(fillPosition);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == lastFillTv) {
            lastFill();
            tagAdapter.notifyDataChanged();
        } else if (v == nextFillTv) {
            nextFill();
            tagAdapter.notifyDataChanged();
        } else if (v == sureTv) {
            if (isSubmit) {
                redoEntity();
            } else {
                // This local shadows the field and holds the fresh check result. It becomes false
                // at the first slot whose user answer differs from the expected one.
                boolean isRight = true;
                for (int i = 0; i < userAnswers.size(); i++) {
                    if (!userAnswers.get(i).equals(answers.get(i))) {
                        isRight = false;
                        break;
                    }
                }
                // With errorNum at 2, the first wrong check lowers it to 1, shows the remaining
                // count and returns without submitting. A second wrong check fails this test, so
                // it falls through and is submitted as wrong.
                if (!isRight && (errorNum != 1)) {
                    errorNum--;
                    String content = "选择错误,剩余" + errorNum + "答题机会";

                    // Type 0 shows a modal dialog whose confirm clears the answers; other types
                    // show only a toast, and the answers stay for editing.
                    if (type == 0) {
                        initErrorMessageDialog(content);
                    } else {
                        L.t(getContext(), content, Gravity.CENTER);
                    }
                    return;
                } else {
                    errorNum = 2;
                    ipaEntity.getIpaQuestionEntity().setSubmit(true);

                    if (isRight) {
                        // A right answer scores 0.3 and adds one to the stored question count for
                        // this user, pId and qId.
                        ipaEntity.getIpaQuestionEntity().setScore(0.3);

                        SharedPreferencesUtil.setQuestionNum(getContext(), uId, pId, qId,
                                SharedPreferencesUtil.getQuestionNum(getContext(), uId, pId, qId) + 1);

                        // The database call's flag is false for a right answer on type 1 and true
                        // for a wrong answer on type 0; other combinations make no database call.
                        if (type == 1) {
                            IPADataDBHelper.initIPADataDBHelper(getContext())
                                    .addOrRemoveIPAEntity(getContext(), pId, qId, mId, uId, sType, addType, false, ipaEntity);
                        }
                    } else {
                        if (type == 0) {
                            IPADataDBHelper.initIPADataDBHelper(getContext())
                                    .addOrRemoveIPAEntity(getContext(), pId, qId, mId, uId, sType, addType, true, ipaEntity);
                        }
                    }
                    ipaEntity.getIpaQuestionEntity().setRight(isRight);
                }
                // Re-reads the entity so the cached isSubmit turns true before the broadcast below
                // sends it.
                initModel();
                tagAdapter.notifyDataChanged();
                sendRedoOrSureBroadcast(isSubmit, isRight);
            }
        } else if (v == playIv) {
            sendPlayBroadcast(0, "");
        }
    }

    /**
     * The dialog is created once and reused, and its content is set after show on every call.
     * Confirming it redoes the page and asks for playback in mode 0.
     */
    private void initErrorMessageDialog(String content) {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    redoEntity();
                    sendPlayBroadcast(0, "");
                }

                @Override
                public void onCancelClick(int position) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(content);
    }

    /**
     * Clears the entity's state and blanks each user answer in place. The answer list is the same
     * one held by the question entity, so the change reaches it. initModel then picks the first
     * blank again and clears the result views before the broadcast.
     */
    private void redoEntity() {
        ipaEntity.setFillPosition(-1);
        ipaEntity.getIpaQuestionEntity().setRight(false);
        ipaEntity.getIpaQuestionEntity().setSubmit(false);
        ipaEntity.getIpaQuestionEntity().setScore(0.0);
        for (int i = 0; i < userAnswers.size(); i++)
            userAnswers.set(i, "");
        initModel();
        // Sends the values just re-read, so listeners receive false for both flags after a redo.
        sendRedoOrSureBroadcast(isSubmit, isRight);
        tagAdapter.notifyDataChanged();
    }

    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isRight) {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("position", pagePosition);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayBroadcast(int position, String playAIP) {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("model", position);
        intent.putExtra("playAIP", playAIP);
        intent.setAction(PLAY_MUSIC);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onItemClick(int clickType, int position) {
        // The tapped option's text is used both as the played sound key and as the filled answer.
        String ipa = (String) adapter.getItem(position);
        // After submit, taps only play the option and show its picture dialog; the answers stay
        // unchanged. Titles containing either fixed sequence get no playback at all.
        if (isSubmit) {
            if (!musicTitle.contains("[st]-[sd]、[sk]-[sg]、[sp]-[sb]") &&
                    !musicTitle.contains("[kr]-[kw]、[gr]-[gw]")) {
                sendPlayBroadcast(1, ipa);
                // The dialog is built once. Its button callback replays the given URL in mode 1.
                if (playDialog == null) {
                    playDialog = new IPAPlayDialog(getContext());
                    playDialog.setOnButtonClickedListener((index, url) -> {
                        sendPlayBroadcast(1, url);
                    });
                }
                playDialog.initData(ipa, getPlayIPAUrl(ipa), position);
            }
        } else {
            if (!musicTitle.contains("[st]-[sd]、[sk]-[sg]、[sp]-[sb]") &&
                    !musicTitle.contains("[kr]-[kw]、[gr]-[gw]")) {
                sendPlayBroadcast(1, ipa);
            }
            // Writes the option into the answer slot of the current blank, then advances. At the
            // last blank, fillPosition stays put, so another tap overwrites that answer.
            userAnswers.set(getFillInAnswerPosition(fillPosition), ipa);
            nextFill();
            tagAdapter.notifyDataChanged();
        }
    }

    /**
     * Returns the picture of the first entry whose sound, with every "/" removed, equals the
     * option. For example, a sound "/æ/" matches "æ". The result is "" if the list is null or
     * nothing matches.
     */
    private String getPlayIPAUrl(String playIPA) {
        String url = "";
        if (ipaDataEntities != null) {
            for (IPADataEntity ipaDataEntity : ipaDataEntities) {
                if (ipaDataEntity.sound.replace("/", "").equals(playIPA)) {
                    url = ipaDataEntity.picture;
                    break;
                }
            }
        }
        return url;
    }

    /**
     * Reacts only to REDO broadcasts whose page position, type, pId and qId all match this page. A
     * missing pagePosition or type extra reads as 0.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.IPAFragment.REDO")) {
                int pos = intent.getIntExtra("pagePosition", 0);
                int t = intent.getIntExtra("type", 0);
                String pid = intent.getStringExtra("pId");
                String qid = intent.getStringExtra("qId");

                if (pos == pagePosition && t == type && pId.equals(pid) && qId.equals(qid)) {
                    redoEntity();
                }
            }
        }
    };

    /**
     * Registered on each onCreateView that has an ipaEntity, so onDestroyView must unregister it
     * each time there is one to keep the calls paired.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.fragments.IPAFragment.REDO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the guard in onCreateView, where the receiver is registered only when an entity
        // is present.
        if (ipaEntity != null)
            getContext().unregisterReceiver(myReceiver);
    }
}
