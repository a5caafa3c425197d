/*
 * Shows one sentence-cloze exercise page: a row of title tokens, where each token containing "___"
 * is a blank the user fills from an option list, plus tabs that swap the token row for text blocks
 * held by the shared util. All answers, options and submit/right flags live in the
 * SpotReadSentenceClozeUtil passed to getInstance, in three parallel sets picked by
 * spotReadClozeSpeed (0 uses the "2" methods, 1 the plain ones, any other value the "3" ones).
 * Tapping a blank selects it, tapping an option stores the answer for that blank and moves to the
 * next blank, and both adapters are redrawn from the util after each change. Confirm, redo and
 * settings broadcasts trigger redraws; confirm and redo apply only to the page whose pager
 * position and fragment type match. Blank positions in the title list map to answer indexes by
 * counting blanks, so the answer lists hold one entry per blank.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.adapter.SpotReadSentenceClozeChildFragmentListAdapter;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.OptionUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.WordModelDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * The fragment is its own OnClickListener, so the five tab views and the error-report view share
 * onClick, which tells them apart by object identity.
 */
public class SpotReadSentenceClozeChildFragment extends Fragment implements View.OnClickListener {
    private TextView enLrc, tiTv, cnLrc, newWordLrc, notesWordLrc, lrcTv;
    private TagFlowLayout tagFlowLayout;
    private ListView listView;
    /**
     * position and fragmentType identify this page in broadcasts; seleceTitlePosition indexes the
     * title list, not the answer list, and points at the currently selected blank.
     */
    private int position, seleceTitlePosition, fragmentType;
    private SpotReadSentenceClozeChildFragmentListAdapter listAdapter;
    private SpotReadSentenceClozeUtil spotReadSentenceClozeUtil;
    private TagAdapter tagAdapter;
    /**
     * Read from Utils when the view is created and again on the settings broadcast; it decides
     * which of the util's three answer, option and flag sets every method below reads and writes.
     */
    private int spotReadClozeSpeed;
    /**
     * Cached flags for the current set, written only by initAnswerBg; the option-more listener
     * reads isSubmit from here, so it reflects the last initAnswerBg call rather than the util's
     * live value.
     */
    private boolean isSubmit, isRight;
    /**
     * Selected tab: 0 shows the token row, 1 to 4 show the English, new-word, notes and Chinese
     * text; starts at 0 and REDO resets it to 0.
     */
    private int lrcType;
    private ImageView answerBg;
    private LinearLayout lrcBg, lrcError;
    /**
     * Built on the first option-more tap and reused afterwards, with setTypes swapping in the new
     * option list.
     */
    private WordModelDialog wordModelDialog;
    /**
     * Every handler touches views and adapters, so the receiver is only registered once
     * onCreateView has built them, and it is removed in onDestroyView.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SpotReadSentenceClozeFragment.SURE")) {
                int position = intent.getIntExtra("pagerPosition", 0);
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                // Confirm and redo are sent for one page, so other pages that share the receiver
                // setup ignore them unless both the pager position and the fragment type match.
                if (position == SpotReadSentenceClozeChildFragment.this.position
                        && fragmentType == SpotReadSentenceClozeChildFragment.this.fragmentType) {
                    listAdapter.notifyDataSetChanged();
                    tagAdapter.notifyDataChanged();
                    initAnswerBg();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SpotReadSentenceClozeFragment.REDO")) {
                int position = intent.getIntExtra("pagerPosition", 0);
                int fragmentType = intent.getIntExtra("fragmentType", 0);
                if (position == SpotReadSentenceClozeChildFragment.this.position
                        && fragmentType == SpotReadSentenceClozeChildFragment.this.fragmentType) {
                    // Redo returns to the token tab, reselects the first blank and points the
                    // option list at that blank's answer index, then redraws the result badge,
                    // which is hidden again if the util no longer reports a submission.
                    lrcType = 0;
                    initLrcType();
                    getTrueQuestionPosition();
                    tagAdapter.notifyDataChanged();
                    listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                    initAnswerBg();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET")) {
                // The settings broadcast is not filtered by page, so every live child re-reads the
                // speed and redraws both adapters against the newly chosen answer set.
                initSpotReadClozeSpeed();
                listAdapter.initData();
                tagAdapter.notifyDataChanged();
                listAdapter.notifyDataSetChanged();
                initAnswerBg();
            }
        }
    };

    /**
     * The fields are set directly instead of through an arguments Bundle, so if the system
     * recreates this fragment without this factory the util is null and onCreateView returns the
     * bare layout.
     */
    public static SpotReadSentenceClozeChildFragment getInstance(int fragmentType,
                                                                 int position,
                                                                 SpotReadSentenceClozeUtil spotReadSentenceClozeUtil) {
        SpotReadSentenceClozeChildFragment spotReadSentenceClozeChildFragment = new SpotReadSentenceClozeChildFragment();
        spotReadSentenceClozeChildFragment.position = position;
        spotReadSentenceClozeChildFragment.spotReadSentenceClozeUtil = spotReadSentenceClozeUtil;
        spotReadSentenceClozeChildFragment.fragmentType = fragmentType;
        return spotReadSentenceClozeChildFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_read_sentence_word_child_fragment, container, false);
        // With no util nothing is wired: no listeners, no adapters and no receiver, which is why
        // unregisterMyReceiver checks the same condition.
        if (spotReadSentenceClozeUtil != null) {
            // The speed must be known before any adapter draws, because getView and every listener
            // branch on it; initView must run before the adapter is set, because it assigns
            // listView.
            initSpotReadClozeSpeed();
            initView(view);
            registerMyReceiver();
            listAdapter = new SpotReadSentenceClozeChildFragmentListAdapter(getContext(), spotReadSentenceClozeUtil);
            listView.setAdapter(listAdapter);
            // Picks the first blank before the token adapter exists, so the first draw already
            // underlines it.
            getTrueQuestionPosition();
            tagAdapter = new TagAdapter<String>(spotReadSentenceClozeUtil.getTitles()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View inflate = LayoutInflater.from(getContext()).inflate(R.layout.spot_read_sentence_word_fragment_grid_adapter, parent, false);
                    TextView titleTv = inflate.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_title);
                    TextView viewTv = inflate.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_view);
                    TextView answerTv = inflate.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_answer);
                    // These locals shadow the fields and are read fresh from the util for each
                    // token, so a redraw never depends on when initAnswerBg last ran.
                    boolean isSubmit;
                    boolean isRight;
                    String myAnswerStr = "";
                    if (spotReadClozeSpeed == 0) {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit2();
                        isRight = spotReadSentenceClozeUtil.isRight2();
                        if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                            myAnswerStr = spotReadSentenceClozeUtil.getMyAnswers2().get(getAnswerPosition(position));
                        }
                    } else if (spotReadClozeSpeed == 1) {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit();
                        isRight = spotReadSentenceClozeUtil.isRight();
                        if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                            myAnswerStr = spotReadSentenceClozeUtil.getMyAnswers().get(getAnswerPosition(position));
                        }
                    } else {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit3();
                        isRight = spotReadSentenceClozeUtil.isRight3();
                        if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                            myAnswerStr = spotReadSentenceClozeUtil.getMyAnswers3().get(getAnswerPosition(position));
                        }
                    }
                    // A blank shows the user's answer in its place; after a wrong submission the
                    // blank also reveals the correct answer under it.
                    if (s.contains("___")) {
                        String correctAnswer = spotReadSentenceClozeUtil.getAnswers().get(getAnswerPosition(position));
                        if (isSubmit) {
                            // The fixed placeholder text appears only after submission, so an
                            // unfilled blank is marked as skipped instead of staying empty.
                            if (TextUtils.isEmpty(myAnswerStr)) {
                                myAnswerStr = "未填写";
                            }
                            // When the whole sentence is judged right, every blank gets the
                            // success color and no correction.
                            if (isRight) {
                                viewTv.setVisibility(View.GONE);
                                answerTv.setVisibility(View.GONE);
                                titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            } else {
                                // The raw stored answer is fetched again here, since myAnswerStr
                                // may already hold the placeholder.
                                String myAnswerStr2 = "";
                                if (spotReadClozeSpeed == 0) {
                                    myAnswerStr2 = spotReadSentenceClozeUtil.getMyAnswers2().get(getAnswerPosition(position));
                                } else if (spotReadClozeSpeed == 1) {
                                    myAnswerStr2 = spotReadSentenceClozeUtil.getMyAnswers().get(getAnswerPosition(position));
                                } else {
                                    myAnswerStr2 = spotReadSentenceClozeUtil.getMyAnswers3().get(getAnswerPosition(position));
                                }
                                // The comparison ignores spaces and case: a stored "Look at"
                                // matches the answer "lookat" and counts as correct for this
                                // blank, even though the sentence overall was wrong.
                                if (myAnswerStr2.replace(" ", "").toLowerCase().equals(correctAnswer.replace(" ", "").toLowerCase())) {
                                    titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                                    viewTv.setVisibility(View.GONE);
                                    answerTv.setVisibility(View.GONE);
                                } else {
                                    titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                                    viewTv.setVisibility(View.VISIBLE);
                                    answerTv.setVisibility(View.VISIBLE);
                                }
                                answerTv.setText(correctAnswer);
                            }
                        } else {
                            viewTv.setVisibility(View.GONE);
                            answerTv.setVisibility(View.GONE);
                            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FF));
                        }
                        // Only the selected blank gets the main-color underline; the others get
                        // the plain frame, and tapping a blank moves this mark by redrawing.
                        if (position == seleceTitlePosition) {
                            titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                            answerTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                            viewTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                        } else {
                            titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                            answerTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                            viewTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                        }

                        // An empty, unsubmitted blank shows eight spaces so it keeps a visible
                        // width to tap on.
                        if (TextUtils.isEmpty(myAnswerStr)) {
                            titleTv.setText("        ");
                        } else {
                            titleTv.setText(myAnswerStr);
                        }
                    } else {
                        // Ordinary words are grey on a white frame with no correction views, and
                        // they are never selectable.
                        titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                        titleTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                        viewTv.setVisibility(View.GONE);
                        answerTv.setVisibility(View.GONE);
                        titleTv.setText(s);
                    }

                    return inflate;
                }
            };
            tagFlowLayout.setAdapter(tagAdapter);
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Taps on ordinary words are ignored; a blank tap records the selection in the
                    // current set and points the option list at that blank's answer index.
                    if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                        seleceTitlePosition = position;
                        if (spotReadClozeSpeed == 0) {
                            spotReadSentenceClozeUtil.setSelectOption2(getAnswerPosition(seleceTitlePosition));
                        } else if (spotReadClozeSpeed == 1) {
                            spotReadSentenceClozeUtil.setSelectOption(getAnswerPosition(seleceTitlePosition));
                        } else {
                            spotReadSentenceClozeUtil.setSelectOption3(getAnswerPosition(seleceTitlePosition));
                        }
                        listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                        tagAdapter.notifyDataChanged();
                    }
                    return false;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The submit flag is read from the util here, not from the cached field, so
                    // the option list locks as soon as the util reports a submission.
                    boolean isSubmit;
                    if (spotReadClozeSpeed == 0) {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit2();
                    } else if (spotReadClozeSpeed == 1) {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit();
                    } else {
                        isSubmit = spotReadSentenceClozeUtil.isSubmit3();
                    }
                    if (!isSubmit) {
                        // The tapped option text overwrites the answer slot of the currently
                        // selected blank, found through getAnswerPosition.
                        String stringItem = (String) listAdapter.getItem(position);
                        if (spotReadClozeSpeed == 0) {
                            spotReadSentenceClozeUtil.getMyAnswers2().set(getAnswerPosition(seleceTitlePosition), stringItem);
                        } else if (spotReadClozeSpeed == 1) {
                            spotReadSentenceClozeUtil.getMyAnswers().set(getAnswerPosition(seleceTitlePosition), stringItem);
                        } else {
                            spotReadSentenceClozeUtil.getMyAnswers3().set(getAnswerPosition(seleceTitlePosition), stringItem);
                        }

                        // The selection then moves on, so the selectOption call and the list
                        // update below already refer to the next blank; on the last blank it stays
                        // put, and the next tap overwrites that answer.
                        setNexEmptyPosition();
                        if (spotReadClozeSpeed == 0) {
                            spotReadSentenceClozeUtil.setSelectOption2(getAnswerPosition(seleceTitlePosition));
                        } else if (spotReadClozeSpeed == 1) {
                            spotReadSentenceClozeUtil.setSelectOption(getAnswerPosition(seleceTitlePosition));
                        } else {
                            spotReadSentenceClozeUtil.setSelectOption3(getAnswerPosition(seleceTitlePosition));
                        }
                        listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                        tagAdapter.notifyDataChanged();
                    }
                }
            });
            listAdapter.setOptionMoreItemClickListenser(new SpotReadSentenceClozeChildFragmentListAdapter.OnOptionMoreItemClickListenser() {
                @Override
                public void onOptionMoreClick(int positon) {
                    // This check uses the cached isSubmit field, which is only current as of the
                    // last initAnswerBg call.
                    if (!isSubmit) {
                        initOptionsDialog(positon);
                    }

                }
            });
            initAnswerBg();
        }
        return view;
    }

    /**
     * position is the row index inside the selected blank's option list; speed 2 reads options3,
     * and every other speed, including 1, reads options2.
     */
    private void initOptionsDialog(final int position) {
        final List<String> options;
        if (spotReadClozeSpeed == 2) {
            options = spotReadSentenceClozeUtil.getOptions3().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions();
        } else {
            options = spotReadSentenceClozeUtil.getOptions2().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions();
        }
        // The click listener is attached only once, but it reads spotReadClozeSpeed and
        // seleceTitlePosition when the user picks, so it follows later selection and speed
        // changes.
        if (wordModelDialog == null) {
            wordModelDialog = new WordModelDialog(getActivity(), options, position);
            wordModelDialog.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener1() {
                @Override
                public void onTypeClick(int index, int position) {
                    // Unlike a tap in the list, picking from the dialog replaces the answer
                    // without moving on to the next blank.
                    if (spotReadClozeSpeed == 2) {
                        if (!spotReadSentenceClozeUtil.isSubmit3()) {
                            String s = spotReadSentenceClozeUtil.getOptions3().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions().get(index);
                            spotReadSentenceClozeUtil.getMyAnswers3().set(getAnswerPosition(seleceTitlePosition), s);
                            spotReadSentenceClozeUtil.setSelectOption3(getAnswerPosition(seleceTitlePosition));
                            listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                            tagAdapter.notifyDataChanged();
                        }
                    } else {
                        if (!spotReadSentenceClozeUtil.isSubmit2()) {
                            String s = spotReadSentenceClozeUtil.getOptions2().get(getAnswerPosition(seleceTitlePosition)).get(position).getOptions().get(index);
                            spotReadSentenceClozeUtil.getMyAnswers2().set(getAnswerPosition(seleceTitlePosition), s);
                            spotReadSentenceClozeUtil.setSelectOption2(getAnswerPosition(seleceTitlePosition));
                            listAdapter.initSelcePosition(getAnswerPosition(seleceTitlePosition));
                            tagAdapter.notifyDataChanged();
                        }
                    }

                }
            });
        } else {
            wordModelDialog.setTypes(options, position);
        }
        wordModelDialog.show();
    }


    private void initSpotReadClozeSpeed() {
        spotReadClozeSpeed = Utils.getSpotReadClozeSpeed(getContext());
    }

    private void initView(View view) {
        TextView spotReadClozeSentenceIdTv = view.findViewById(R.id.spot_read_sentence_word_child_sentence_id);
        tagFlowLayout = view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid);
        listView = view.findViewById(R.id.spot_read_sentence_word_child_fragment_list);
        answerBg = view.findViewById(R.id.spot_read_sentence_word_child_fragment_answer_bg);
        lrcBg = view.findViewById(R.id.spot_read_sentence_word_child_fragment_top_bg_below);
        tiTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_ti);
        enLrc = view.findViewById(R.id.spot_read_sentence_word_child_fragment_english_word);
        newWordLrc = view.findViewById(R.id.spot_read_sentence_word_child_fragment_new_word);
        notesWordLrc = view.findViewById(R.id.spot_read_sentence_word_child_fragment_notes_word);
        cnLrc = view.findViewById(R.id.spot_read_sentence_word_child_fragment_translate_word);
        lrcTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_lrc);
        lrcError = view.findViewById(R.id.spot_read_sentence_word_child_fragment_report_error);
        spotReadClozeSentenceIdTv.setText(spotReadSentenceClozeUtil.getSentenceId());
        tiTv.setOnClickListener(this);
        cnLrc.setOnClickListener(this);
        enLrc.setOnClickListener(this);
        notesWordLrc.setOnClickListener(this);
        newWordLrc.setOnClickListener(this);
        lrcError.setOnClickListener(this);

    }

    /**
     * Counts the blanks before pos to get that blank's index in the answer lists. With titles
     * ["I","___","go","___"], pos 1 gives 0 and pos 3 gives 1. A pos that is not a blank, or is
     * out of range, falls through and returns the total blank count, here 2.
     */
    private int getAnswerPosition(int pos) {
        int answerPos = 0;
        for (int i = 0; i < spotReadSentenceClozeUtil.getTitles().size(); i++) {
            if (spotReadSentenceClozeUtil.getTitles().get(i).contains("___")) {
                if (i == pos) {
                    return answerPos;
                }
                answerPos++;
            }
        }
        return answerPos;
    }

    /**
     * Moves the selection to the first blank after the current one. With blanks at 1 and 3, a
     * selection at 1 becomes 3; at 3 no later blank exists, so the selection stays unchanged.
     */
    private void setNexEmptyPosition() {
        for (int i = 0; i < spotReadSentenceClozeUtil.getTitles().size(); i++) {
            if (spotReadSentenceClozeUtil.getTitles().get(i).contains("___") && i > seleceTitlePosition) {
                seleceTitlePosition = i;
                break;
            }
        }
    }

    private void registerMyReceiver() {
        // These three actions are the only ones onReceive handles; each of them redraws this page.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.SpotReadSentenceClozeFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SpotReadSentenceClozeFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET");
        // Registered on the activity, so it has to be unregistered in onDestroyView, with the same
        // util check.
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, so this
     * guard must match the condition under which registerMyReceiver was called.
     */
    private void unregisterMyReceiver() {
        if (spotReadSentenceClozeUtil != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    /**
     * The receiver is dropped together with the view, because its handlers call into the adapters
     * and views that are released here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    /**
     * Copies the current set's submit and right flags into the fields and shows the result badge
     * and the text panel only after a submission.
     */
    private void initAnswerBg() {
        if (spotReadClozeSpeed == 0) {
            isSubmit = spotReadSentenceClozeUtil.isSubmit2();
            isRight = spotReadSentenceClozeUtil.isRight2();
        } else if (spotReadClozeSpeed == 1) {
            isSubmit = spotReadSentenceClozeUtil.isSubmit();
            isRight = spotReadSentenceClozeUtil.isRight();
        } else {
            isSubmit = spotReadSentenceClozeUtil.isSubmit3();
            isRight = spotReadSentenceClozeUtil.isRight3();
        }
        if (isSubmit) {
            answerBg.setVisibility(View.VISIBLE);
            if (isRight) {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            // Reapplies the tab highlight and text, because the text panel becomes visible here
            // and must match lrcType.
            initLrcType();
            lrcBg.setVisibility(View.VISIBLE);
        } else {
            answerBg.setVisibility(View.GONE);
            lrcBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the tab that is already selected does nothing; any other tab updates lrcType
        // and redraws through initLrcType.
        if (v == tiTv) {
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (v == enLrc) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (v == newWordLrc) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (v == notesWordLrc) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (v == cnLrc) {
            if (lrcType != 4) {
                lrcType = 4;
                initLrcType();
            }
        } else if (v == lrcError) {
            // This local shadows the lrcType field, so an error report leaves the selected tab
            // unchanged.
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            // The id sent is the sentence id without its last four characters; an id shorter than
            // four characters makes substring throw StringIndexOutOfBoundsException.
            intent.putExtra("mId", spotReadSentenceClozeUtil.getSentenceId().substring(0, spotReadSentenceClozeUtil.getSentenceId().length() - 4));
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", "[00:00.00]");
            intent.putExtra("screenType", 1);
            // The screenshot is stored through MediaStore.insertImage, which returns the new
            // image's URI string, or null on failure; on null the editor is never started.
            Bitmap windowBitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), windowBitmap, null, null);
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        }
    }

    /**
     * Resets all five tab backgrounds to grey, then highlights the selected one. Only tab 0 shows
     * the token row; for tab 0 lrcStr stays empty, so the text view is cleared instead of keeping
     * the previous tab's text.
     */
    private void initLrcType() {
        enLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        tiTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        cnLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        newWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        String lrcStr = "";
        switch (lrcType) {
            case 0:
                tagFlowLayout.setVisibility(View.VISIBLE);
                tiTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 1:
                tagFlowLayout.setVisibility(View.GONE);
                enLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                lrcStr = spotReadSentenceClozeUtil.getEnLrc();
                break;
            case 2:
                tagFlowLayout.setVisibility(View.GONE);
                newWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                lrcStr = spotReadSentenceClozeUtil.getNewWordLrc();
                break;
            case 3:
                tagFlowLayout.setVisibility(View.GONE);
                notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                lrcStr = spotReadSentenceClozeUtil.getNotesLrc();
                break;
            case 4:
                tagFlowLayout.setVisibility(View.GONE);
                cnLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                lrcStr = spotReadSentenceClozeUtil.getCnLrc();
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrcStr));
    }

    /**
     * Selects the first blank in the title list; if no title contains "___", seleceTitlePosition
     * keeps its previous value, which starts at 0.
     */
    private void getTrueQuestionPosition() {
        outerLoop:
        for (int i = 0; i < spotReadSentenceClozeUtil.getTitles().size(); i++) {
            if (spotReadSentenceClozeUtil.getTitles().get(i).contains("___")) {
                seleceTitlePosition = i;
                break outerLoop;
            }
        }
    }
}
