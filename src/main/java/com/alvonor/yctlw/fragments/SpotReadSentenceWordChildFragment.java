/*
 * Fragment for one fill-in-the-blank sentence, filled by picking words from option groups. Titles
 * containing "___" are blanks, shown as chips in a TagFlowLayout. The ListView of option groups
 * and the WordModelDialog write the picked word into the shared SpotReadSentenceWordUtil's
 * getMyAnswers list, at the blank's ordinal from getAnswerPosition. They then clear clashing picks
 * and move seleceTitlePosition to the next blank. SURE and REDO broadcasts, matched on pager
 * position and fragmentType, redraw the views. After submission the fragment also shows a result
 * image, the answer letters and tabbed text panels.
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
import com.alvonor.yctlw.adapter.SpotReadSentenceWordChildFragmentListAdapter;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.OptionUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.WordModelDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * Holds no state of its own beyond view references and a few ints; all answers live in the shared
 * SpotReadSentenceWordUtil and are changed in place.
 */
public class SpotReadSentenceWordChildFragment extends Fragment implements View.OnClickListener {

    private ListView listView;
    /**
     * Pager position given by getInstance; compared with the broadcast's "pagerPosition" extra so
     * only this page reacts.
     */
    private int position;
    private SpotReadSentenceWordUtil spotReadSentenceWordUtil;
    private TagFlowLayout tagFlowLayout;
    private TagAdapter tagAdapter;
    /**
     * Index into getTitles (not into the answers list) of the blank currently selected;
     * getAnswerPosition converts it to an answer index.
     */
    private int seleceTitlePosition;
    private SpotReadSentenceWordChildFragmentListAdapter listAdapter;
    private WordModelDialog wordModelDialog;
    private ImageView answerBg;
    private TextView answerTv;
    private LinearLayout lrcBg;
    private TextView enLrc;
    private TextView tiTv;
    /**
     * Selected text tab, 0 to 4, matching the cases in initLrcType and the views in onClick; 0
     * means the chip view.
     */
    private int lrcType;
    private TextView lrcTv;
    /**
     * 0 makes list clicks cut the row text at "["; any other value matches options against the
     * correct answer. Also filters broadcasts.
     */
    private int fragmentType;
    private TextView newWordLrc;
    private TextView notesWordLrc;
    private TextView cnLrc;
    private LinearLayout lrcError;

    /**
     * Values go straight into fields instead of an arguments Bundle; if the util is null,
     * onCreateView returns the bare layout and skips all setup.
     */
    public static SpotReadSentenceWordChildFragment getInstance(int fragmentType ,int position, SpotReadSentenceWordUtil spotReadSentenceWordUtil) {
        SpotReadSentenceWordChildFragment fragment = new SpotReadSentenceWordChildFragment();
        fragment.position = position;
        fragment.spotReadSentenceWordUtil = spotReadSentenceWordUtil;
        fragment.fragmentType = fragmentType;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_read_sentence_word_child_fragment, container, false);

        // Registration here is paired with unregisterMyReceiver, which tests the same null
        // condition so the two always match.
        if (spotReadSentenceWordUtil != null) {
            initView(view);
            registerMyReceiver();

            listAdapter = new SpotReadSentenceWordChildFragmentListAdapter(getContext(),fragmentType,spotReadSentenceWordUtil.getOptionUtils(),spotReadSentenceWordUtil);
            listView.setAdapter(listAdapter);

            // Selects the first blank before the tag adapter is built, so the first draw already
            // frames it.
            getTrueQuestionPosition();

            //Title
            tagAdapter = new TagAdapter<String>(spotReadSentenceWordUtil.getTitles()) {
                @Override
                public View getView(FlowLayout parent, final int position, String s) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.spot_read_sentence_word_fragment_grid_adapter,
                            parent, false);
                    TextView title = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_title);

                    // After submission, blanks are coloured: if the whole item is right every
                    // blank gets the main colour; otherwise each blank compares the user's word
                    // with the correct one ignoring spaces and case, e.g. "Look at" vs "lookat"
                    // counts as equal, and shows red on mismatch. Non-blanks, and everything
                    // before submission, are gray.
                    if (spotReadSentenceWordUtil.isSubmit() && s.contains("___")) {
                        if (spotReadSentenceWordUtil.isRight()) {
                            title.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else {
                            if (spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position)).replace(" ", "").toLowerCase().equals(
                                    spotReadSentenceWordUtil.getAnswers().get(getAnswerPosition(position)).replace(" ", "").toLowerCase()
                            )) {
                                title.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                            }else {
                                title.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            }
                        }
                    } else {
                        title.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                    }

                    // The selected blank gets the main-colour underline frame; an empty answer is
                    // drawn as eight spaces so the chip keeps a visible width.
                    if (position == seleceTitlePosition) {
                        title.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_main_color));
                        if (TextUtils.isEmpty(spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position)))) {
                            title.setText("        ");
                        } else {
                            title.setText(spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position)));
                        }
                    } else {
                        // Unselected blanks show the user's word, or spaces if empty, in a second
                        // frame; plain titles show their own text on a white frame.
                        if (s.contains("___")) {
                            title.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_a2));
                            if (TextUtils.isEmpty(spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position)))) {
                                title.setText("        ");
                            } else {
                                title.setText(spotReadSentenceWordUtil.getMyAnswers().get(getAnswerPosition(position)));
                            }
                        } else {
                            title.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_white));
                            title.setText(s);
                        }
                    }
                    return view;
                }
            };
            tagFlowLayout.setAdapter(tagAdapter);

            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Clicks act only on blank chips and only before submission; the chip becomes
                    // the selected blank even if no dialog opens.
                    if (spotReadSentenceWordUtil.getTitles().get(position).contains("___")) {
                        if (!spotReadSentenceWordUtil.isSubmit()) {
                            List<String> myAnswers = spotReadSentenceWordUtil.getMyAnswers();
                            seleceTitlePosition = position;
                            // With one blank, an answered blank reopens the dialog for the first
                            // option group that holds the answer exactly.
                            if (myAnswers.size() == 1) {
                                if (!TextUtils.isEmpty(myAnswers.get(0))) {
                                    List<OptionUtil> optionUtils = spotReadSentenceWordUtil.getOptionUtils();
                                    for (int i = 0; i < optionUtils.size(); i++) {
                                        if (optionUtils.get(i).getOptions().contains(myAnswers.get(0))) {
                                            initOptionsDialog(i);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // With several blanks, nothing opens until every blank is filled.
                                // Each answer's group must also contain the correct answer for
                                // that blank (spaces and case ignored). Example: groups
                                // A=["go","goes"], B=["to","at"], answers ["goes","to"], picks
                                // ["at","go"]: "at" lies in B, which lacks "goes", so isRight
                                // becomes false and no dialog opens.
                                if (!myAnswers.contains("")) {
                                    List<OptionUtil> optionUtils = spotReadSentenceWordUtil.getOptionUtils();
                                    List<String> answers = spotReadSentenceWordUtil.getAnswers();
                                    boolean isRight = true;
                                    for (int i = 0; i < myAnswers.size(); i++) {
                                        for (int j = 0; j < optionUtils.size(); j++) {
                                            List<String> options = optionUtils.get(j).getOptions();
                                            boolean isOption = false;
                                            boolean isAnswer = false;
                                            for (String option : options) {
                                                if (option.replace(" ", "").toLowerCase().equals(myAnswers.get(i).replace(" ", "").toLowerCase())) {
                                                    isOption = true;
                                                }
                                                if (option.replace(" ", "").toLowerCase().equals(answers.get(i).replace(" ", "").toLowerCase())) {
                                                    isAnswer = true;
                                                }
                                            }
                                            if (isOption && !isAnswer) {
                                                isRight = false;
                                                break;
                                            }
                                            if (!isRight) {
                                                break;
                                            }
                                        }
                                    }
                                    // Only when every pick sits in the right group does the dialog
                                    // open, for the group holding the selected blank's pick.
                                    if (isRight) {
                                        for (int i = 0; i < optionUtils.size(); i++) {
                                            List<String> options = optionUtils.get(i).getOptions();
                                            if (options.contains(myAnswers.get(getAnswerPosition(seleceTitlePosition)))) {
                                                initOptionsDialog(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Redraw runs even when no dialog opens, so the selection frame moves
                            // to the clicked chip.
                            tagAdapter.notifyDataChanged();
                        }
                    }
                    return false;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row position doubles as the index into getOptionUtils, as the adapter was
                    // built from that list.
                    if (!spotReadSentenceWordUtil.isSubmit()) {
                        String answer = (String) listAdapter.getItem(position);
                        if (fragmentType==0){
                            // Keeps the text before the first "[", trimmed, e.g. "apple [ˈæpl]"
                            // becomes "apple".
                            answer = answer.substring(0 ,answer.indexOf("[")).trim();
                        }else {
                            // For groups with several options, the option matching the selected
                            // blank's correct answer (spaces and case ignored) is replaced by the
                            // correct answer's own spelling. Example: options ["Look At","look
                            // for"], answer "look at" stores "look at".
                            List<String> answers = spotReadSentenceWordUtil.getAnswers();
                            String answerStr = answers.get(getAnswerPosition(seleceTitlePosition));
                            List<String> options = spotReadSentenceWordUtil.getOptionUtils().get(position).getOptions();
                            if (options.size()>1){
                                // with no match, the last option is kept
                                for (String op:options){
                                    answer = op;
                                    if (op.replace(" ", "").toLowerCase().equals(answerStr.replace(" ", "").toLowerCase())){
                                        answer = answerStr;
                                        break;
                                    }
                                }
                            }else {
                                // A single-option group falls back to the same "[" cut as
                                // fragmentType 0.
                                answer = answer.substring(0 ,answer.indexOf("[")).trim();
                            }
                        }
                        // Must run before the set: it clears every blank holding a word from the
                        // new word's group, including this blank's old pick, so each group fills
                        // at most one blank.
                        checkMyAnswerRepeat(answer);
                        spotReadSentenceWordUtil.getMyAnswers().set(getAnswerPosition(seleceTitlePosition), answer);
                        // Advances the selection first so the redraws below frame the next blank.
                        setNexEmptyPosition();
                        tagAdapter.notifyDataChanged();
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });


            // A row's extra button opens the full word dialog for that group, but only before
            // submission.
            listAdapter.setOptionMoreItemClickListenser(new SpotReadSentenceWordChildFragmentListAdapter.OnOptionMoreItemClickListenser() {
                @Override
                public void onOptionMoreClick(int position) {
                    if (!spotReadSentenceWordUtil.isSubmit()) {
                        initOptionsDialog(position);
                    }
                }
            });

            initAnswerTv();
            initAnswerBg();
        }
        return view;
    }

    /**
     * The dialog is built once and reused; later calls swap in the new group's options and index
     * with setTypes. The listener reads the group index the dialog passes back, not the one
     * captured at creation.
     */
    private void initOptionsDialog(int position) {
        if (wordModelDialog == null) {
            wordModelDialog = new WordModelDialog(getActivity(),
                    spotReadSentenceWordUtil.getOptionUtils().get(position).getOptions(), position);
            wordModelDialog.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener1() {
                @Override
                public void onTypeClick(int childPosition,int position) {
                   // The picked word goes through the same clear, set, advance and redraw steps as
                   // a list click.
                   String answer = spotReadSentenceWordUtil.getOptionUtils().get(position).getOptions().get(childPosition);
                    checkMyAnswerRepeat(answer);
                    spotReadSentenceWordUtil.getMyAnswers().set(getAnswerPosition(seleceTitlePosition), answer);
                    setNexEmptyPosition();
                    listAdapter.notifyDataSetChanged();
                    tagAdapter.notifyDataChanged();
                }
            });
        } else {
            wordModelDialog.setTypes(spotReadSentenceWordUtil.getOptionUtils().get(position).getOptions(), position);
        }
        wordModelDialog.show();
    }

    /**
     * Looks up all views and shows the sentence id; the five tab views and the error row all route
     * clicks to onClick.
     */
    private void initView(View view) {
        TextView sentenceId = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_sentence_id);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid);
        listView = (ListView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_list);
        answerBg = (ImageView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_answer_bg);
        answerTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_answer);
        lrcBg = (LinearLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_top_bg_below);
        tiTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_ti);
        enLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_english_word);
        newWordLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_new_word);
        notesWordLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_notes_word);
        cnLrc = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_translate_word);
        lrcTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_lrc);
        lrcError = (LinearLayout) view.findViewById(R.id.spot_read_sentence_word_child_fragment_report_error);


        sentenceId.setText(spotReadSentenceWordUtil.getSentenceId());

        tiTv.setOnClickListener(this);
        cnLrc.setOnClickListener(this);
        enLrc.setOnClickListener(this);
        notesWordLrc.setOnClickListener(this);
        newWordLrc.setOnClickListener(this);
        lrcError.setOnClickListener(this);
    }

    /**
     * Builds the answer letters: for each correct answer, the first group holding it exactly or in
     * lower case adds its letter, A to F by group index. Example: "went" in group 2 and "to" in
     * group 0 give "CA". A group past index 5, or no group at all, adds nothing.
     */
    private void initAnswerTv() {
        String position = "";
        for (String a : spotReadSentenceWordUtil.getAnswers()) {
            for (int i = 0; i < spotReadSentenceWordUtil.getOptionUtils().size(); i++) {
                if (spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions().contains(a)
                        || spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions().contains(a.toLowerCase())) {
                    switch (i) {
                        case 0:
                            position += "A";
                            break;
                        case 1:
                            position += "B";
                            break;
                        case 2:
                            position += "C";
                            break;
                        case 3:
                            position += "D";
                            break;
                        case 4:
                            position += "E";
                            break;
                        case 5:
                            position += "F";
                            break;
                    }
                    break;
                }
            }
        }
        answerTv.setText(position);
    }

    /**
     * Counts blanks before the given title index, e.g. titles ["I","___","to","___"]: index 3
     * gives 1, index 1 gives 0. A title without a blank yields the total number of blanks, 2 here.
     */
    private int getAnswerPosition(int position) {
        int result = 0;
        for (int i = 0; i < spotReadSentenceWordUtil.getTitles().size(); i++) {
            if (spotReadSentenceWordUtil.getTitles().get(i).contains("___")) {
                if (i == position) {
                    return result;
                }
                result += 1;
            }
        }
        return result;
    }

    /**
     * Moves to the first blank after the current one, filled or not; at the last blank the
     * selection stays where it is.
     */
    private void setNexEmptyPosition() {
        for (int i = 0; i < spotReadSentenceWordUtil.getTitles().size(); i++) {
            if (spotReadSentenceWordUtil.getTitles().get(i).contains("___")) {
                if (i > seleceTitlePosition) {
                    seleceTitlePosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Registered on the host activity with two action strings; onDestroyView unregisters it.
     */
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.yctlw.ycwy.fragments.SpotReadSentenceWordFragment.SURE");
        mFilter.addAction("com.yctlw.ycwy.fragments.SpotReadSentenceWordFragment.REDO");
        getActivity().registerReceiver(myReceiver, mFilter);
    }

    private void unregisterMyReceiver() {
        if (spotReadSentenceWordUtil != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions read "pagerPosition" and "fragmentType" with default 0; only a fragment
            // whose values both match reacts.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SpotReadSentenceWordFragment.SURE")) {
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                int fType = intent.getIntExtra("fragmentType", 0);
                if (pagerPosition == position && fType == fragmentType) {
                    // SURE redraws chips and list in their submitted state and shows the result
                    // views.
                    listAdapter.notifyDataSetChanged();
                    tagAdapter.notifyDataChanged();
                    initAnswerBg();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SpotReadSentenceWordFragment.REDO")) {
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                int fType = intent.getIntExtra("fragmentType", 0);
                if (pagerPosition == position&& fType == fragmentType) {
                    // REDO moves the selection back to the first blank, resets to the chip tab and
                    // redraws; initAnswerBg then hides the result views if the util is no longer
                    // submitted.
                    getTrueQuestionPosition();
                    lrcType = 0;
                    initLrcType();
                    tagAdapter.notifyDataChanged();
                    listAdapter.notifyDataSetChanged();
                    initAnswerBg();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the activity still exists for the unregister call.
        unregisterMyReceiver();
    }

    /**
     * Submitted: shows the right or wrong image, applies the current tab, then shows the tab area
     * and answer letters. Otherwise all three are hidden.
     */
    private void initAnswerBg() {
        if (spotReadSentenceWordUtil.isSubmit()) {
            answerBg.setVisibility(View.VISIBLE);
            if (spotReadSentenceWordUtil.isRight()) {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            initLrcType();
            lrcBg.setVisibility(View.VISIBLE);
            answerTv.setVisibility(View.VISIBLE);
        } else {
            answerBg.setVisibility(View.GONE);
            lrcBg.setVisibility(View.GONE);
            answerTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab sets lrcType only when it changes, so a repeat click does not redraw.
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
            // Error report: captures the window as a bitmap and stores it in MediaStore. It then
            // opens ImageEditorActivity with the image URI as data plus the sentence id without
            // its last four characters, a fixed time "[00:00.00]" and screenType 1.
            String str = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", spotReadSentenceWordUtil.getSentenceId().substring(0, spotReadSentenceWordUtil.getSentenceId().length() - 4));//去掉结尾表示该句的后缀
            intent.putExtra("lrcType", str);
            intent.putExtra("time", "[00:00.00]");
            intent.putExtra("screenType", 1);
            Bitmap bmp = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmp, null, null);
            // If the image cannot be stored, no URI exists and the editor is not opened.
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        }
    }

    /**
     * Every tab is reset to gray first so only the one chosen below is highlighted. Tab 0 shows
     * the chips with empty text; tabs 1 to 4 hide the chips and show the util's matching text
     * through Utils.getSpanned.
     */
    private void initLrcType() {
        enLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        tiTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        cnLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        newWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.f4f4f4_gray_shape));
        String lrc = "";
        switch (lrcType) {
            case 0:
                tagFlowLayout.setVisibility(View.VISIBLE);
                tiTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 1:
                tagFlowLayout.setVisibility(View.GONE);
                lrc = spotReadSentenceWordUtil.getEnLrc();
                enLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 2:
                tagFlowLayout.setVisibility(View.GONE);
                lrc = spotReadSentenceWordUtil.getNewWordLrc();
                newWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 3:
                tagFlowLayout.setVisibility(View.GONE);
                lrc = spotReadSentenceWordUtil.getNotesLrc();
                notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
            case 4:
                tagFlowLayout.setVisibility(View.GONE);
                lrc = spotReadSentenceWordUtil.getCnLrc();
                cnLrc.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.main_color_shape));
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrc));
    }

    /**
     * Selects the first blank title; with no blanks, seleceTitlePosition keeps its earlier value,
     * initially 0.
     */
    private void getTrueQuestionPosition() {
        for (int j = 0; j < spotReadSentenceWordUtil.getTitles().size(); j++) {
            if (spotReadSentenceWordUtil.getTitles().get(j).contains("___")) {
                seleceTitlePosition = j;
                break;
            }
        }
    }

    /**
     * Finds the group holding the answer, exactly or in lower case; if several hold it, the last
     * one wins. Then every pick found in that group, exactly or in lower case, is set to "". If no
     * group holds the answer, nothing is cleared.
     */
    private void checkMyAnswerRepeat(String answer) {
        List<String> myAnswers = spotReadSentenceWordUtil.getMyAnswers();
        List<String> options = null;
        for (OptionUtil optionUtil:spotReadSentenceWordUtil.getOptionUtils()){
            if (optionUtil.getOptions().contains(answer.toLowerCase()) || optionUtil.getOptions().contains(answer)){
                options = optionUtil.getOptions();
            }
        }
        for (int j = 0; j < myAnswers.size(); j++) {
            String my = myAnswers.get(j);
            if (options!= null&&(options.contains(my.toLowerCase()) || options.contains(my))) {
                myAnswers.set(j, "");
            }
        }
    }

}
