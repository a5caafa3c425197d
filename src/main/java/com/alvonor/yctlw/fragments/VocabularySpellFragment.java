/*
 * Runs a graded spelling test: it fetches a page of words for the current grade, drops entries
 * containing spaces, shuffles the rest and has the user spell one word letter by letter from
 * four-letter option grids. getGradeWord loads the list, getMp3Util picks the next acceptable
 * word, and initMp3Util builds the answer letters, empty user slots and option lists that the two
 * grid adapters show. A correct submission raises the grade and reloads, while wrong ones raise
 * errorNum until the test ends, with one shared MessageDialog offering a reset. The grade is saved
 * per user id in onDestroy and read back in onCreateView.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SpellChildFragmentFillAdapter;
import com.alvonor.yctlw.adapter.WordOptionAdapter;
import com.alvonor.yctlw.gson.Mp3UtilGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.Mp3Util;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class VocabularySpellFragment extends BaseFragment implements View.OnClickListener {
    private TextView gradeTv;
    private SpellChildFragmentFillAdapter spellChildFragmentFillAdapter;
    private WordOptionAdapter wordOptionAdapter;

    private SyntheticAudio syntheticAudio;
    private LoadingDialog dialog;

    /**
     * Key under which the grade is saved and read in the SP_KEY preferences, so each user resumes
     * at their own grade.
     */
    private String uId;
    /**
     * wordIndex is the letter slot being filled. errorNum starts at 1 and rises by one for each
     * wrong submission, so the test ends on the fourth wrong answer in a row (1 to 5).
     */
    private int wordIndex, errorNum;


    /**
     * Page size sent as ps. It grows when too few single words come back and is put back to 10
     * once a usable list arrives.
     */
    private int initMultiple = 10;
    private int initNum = 1;
    private int startSection, endSection;

    private boolean isSubmit, isRapidlyListen;

    private List<Mp3Util> mp3Utils;
    /**
     * Word now being spelled. getMp3Util compares candidates with it by reference, so the same
     * entry is not served twice in a row.
     */
    private Mp3Util mp3Util;
    private int wordPosition;
    /**
     * Number of candidates rejected in a row by getMp3Util. Reaching the list size means no word
     * in the list is usable.
     */
    private int skipCount;
    private MessageDialog errorMessageDialog;
    private int initGrade = 1;
    private static final String KEY = "com.alvonor.yctlw.fragments.KEY";
    private static final String SP_KEY = "com.alvonor.yctlw.fragments.SP_KEY";


    public static VocabularySpellFragment newInstance(String uId) {
        VocabularySpellFragment vocabularySpellFragment = new VocabularySpellFragment();
        vocabularySpellFragment.uId = uId;
        return vocabularySpellFragment;
    }

    /**
     * answers holds one letter per slot, userAnswers holds the picked letter or an empty string
     * per slot, and options holds four choices per slot. All three have the length of the trimmed
     * word.
     */
    private List<String> answers, userAnswers;
    private List<List<String>> options;

    private ViewPager viewPager;
    private ListView listView;
    private TextView wordNameTv, sureTv;
    private ImageView playIv;
    private GridView optionGridView, wordGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vocabulary_spell, container, false);

        initView(view);
        syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
        // The grade must be read before getGradeWord, because it is sent as the p parameter.
        initGrade = SharedPreferencesUtil.getInt(getContext(), SP_KEY, uId);
        errorNum = 1;
        spellChildFragmentFillAdapter = new SpellChildFragmentFillAdapter(getContext(), userAnswers, wordIndex, isSubmit, answers, isRapidlyListen, "0", null);
        wordGridView.setAdapter(spellChildFragmentFillAdapter);
        wordOptionAdapter = new WordOptionAdapter(null, getContext(), isRapidlyListen);
        optionGridView.setAdapter(wordOptionAdapter);
        // The dialog must exist before getGradeWord, which shows it at once.
        initLoadingDialog();
        getGradeWord();
        initGrade();
        return view;
    }

    private void initView(View view) {
        gradeTv = view.findViewById(R.id.vocabulary_spell_fragment_grade);
        playIv = view.findViewById(R.id.vocabulary_spell_fragment_play);
        sureTv = view.findViewById(R.id.vocabulary_spell_fragment_sure);
        viewPager = view.findViewById(R.id.vocabulary_spell_fragment_view_pager);
        listView = view.findViewById(R.id.vocabulary_spell_fragment_list_view);
        optionGridView = view.findViewById(R.id.vocabulary_spell_fragment_option_grid);
        wordGridView = view.findViewById(R.id.vocabulary_spell_fragment_word_grid);
        wordNameTv = view.findViewById(R.id.vocabulary_spell_fragment_word_name);
        optionGridView.setOnItemClickListener((adapterView, view1, i, l) -> {
            setOptionClick((String) wordOptionAdapter.getItem(i));
        });

        // Tapping a slot moves the cursor there and swaps the option grid to that slot's four
        // letters.
        wordGridView.setOnItemClickListener((adapterView, view12, i, l) -> {
            wordIndex = i;
            spellChildFragmentFillAdapter.initData(userAnswers, isRapidlyListen, isSubmit, wordIndex);
            wordOptionAdapter.initData(options.get(wordIndex));
        });

        playIv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
        gradeTv.setOnClickListener(this);
    }

    private void getGradeWord() {
        dialog.show();
        isSubmit = false;
        YcGetBuild ycGetBuild = YcGetBuild.get().url("https://api.spelling-service.example/api_word/testword");
        ycGetBuild.addParams("p", String.valueOf(initGrade)).addParams("ps", String.valueOf(initMultiple)).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getContext(), "获取数据错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<Mp3UtilGson> mp3UtilGsonRequestResult = new Gson().fromJson(response, new TypeToken<RequestResult<Mp3UtilGson>>() {
                }.getType());
                // A ret of "0" means success. The page is filtered, refetched if it is too thin,
                // or shuffled and used.
                if (mp3UtilGsonRequestResult.ret.equals("0")) {
                    mp3Utils = mp3UtilGsonRequestResult.data.list;
                    if (mp3Utils.size() == 0) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), "该等级区间没有单词", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mp3Utils = removeWordGroup(mp3Utils);
                    // The test uses the unfiltered size, so a short page that is the last one is
                    // not refetched. Example: 10 words fetched and 3 left after filtering gives a
                    // new page size of 20 - 3 = 17.
                    if (mp3Utils.size() < 5 && mp3UtilGsonRequestResult.data.list.size() >= initMultiple) {
                        // too few single words left: request again with a larger page size
                        initMultiple = initMultiple * 2 - mp3Utils.size();
                        getGradeWord();
                        return;
                    } else if (mp3Utils.size() == 0) {
                        initMultiple = 10;
                        dialog.dismiss();
                        Toast.makeText(getContext(), "该等级区间没有单词", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Shuffling varies the word order on each load, and wordPosition walks
                        // this shuffled order.
                        Collections.shuffle(mp3Utils);
                        initMultiple = 10;
                        getMp3Util();
                    }
                } else if ("2000".equals(mp3UtilGsonRequestResult.ret)) {
                    dialog.dismiss();
                    repeatLogin();
                } else {
                    dialog.dismiss();
                    Toast.makeText(getContext(), mp3UtilGsonRequestResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).Build();
    }

    /**
     * Returns a copy without the words whose trimmed text contains a space. The list passed in is
     * left as it was.
     */
    private List<Mp3Util> removeWordGroup(List<Mp3Util> mp3Utils) {
        List<Mp3Util> mp3UtilList = new ArrayList<>(mp3Utils);
        for (int i = 0; i < mp3Utils.size(); i++) {
            if (mp3Utils.get(i).getWord().trim().contains(" ")) {
                // Removing from the copy, by object, keeps the loop's indices aligned with the
                // unchanged input list.
                mp3UtilList.remove(mp3Utils.get(i));
            }
        }
        return mp3UtilList;
    }

    private void getMp3Util() {
        // Positions past the end wrap back to 0, so positions cycle over 0 to size - 1.
        if (wordPosition >= mp3Utils.size()) {
            wordPosition = 0;
        }
        Mp3Util mp3UtilTemp = mp3Utils.get(wordPosition);
        String s1 = mp3UtilTemp.getWord().substring(0, 1);
        // A candidate is rejected if Utils.isCapital holds for its first letter, if it is the word
        // just shown, or if it contains a space. The search then recurses to the next position.
        if (Utils.isCapital(s1) || mp3UtilTemp == mp3Util || mp3UtilTemp.getWord().trim().contains(" ")) {
            wordPosition++;
            // skipCount is not reset on wraparound, so it counts rejections across the end of the
            // list. Example: with 3 words starting at position 2, rejecting all three tries
            // positions 2, 0 and 1, then stops with the "no words" toast.
            if (++skipCount >= mp3Utils.size()) {
                skipCount = 0;
                dialog.dismiss();
                Toast.makeText(getContext(), "该等级区间没有单词", Toast.LENGTH_SHORT).show();
                return;
            }
            getMp3Util();
        } else {
            skipCount = 0;
            mp3Util = mp3UtilTemp;
            initMp3Util();
        }
    }

    /**
     * Builds the puzzle for mp3Util, then resets the cursor to slot 0, refreshes both adapters and
     * the word label, and closes the loading dialog.
     */
    private void initMp3Util() {
        answers = new ArrayList<>();
        userAnswers = new ArrayList<>();
        options = new ArrayList<>();
        for (char c : mp3Util.getWord().trim().toCharArray()) {
            answers.add(String.valueOf(c));
            userAnswers.add("");
            List<String> option = new ArrayList<>();
            option.add(String.valueOf(c));
            String chars = String.valueOf(c);
            boolean isCapital = Utils.isCapital(String.valueOf(c));
            // Each slot gets its correct letter plus three from Utils.getRandom. The case of the
            // correct letter is passed in, along with the letters gathered so far for that slot.
            while (option.size() != 4) {
                String aChar = Utils.getRandom(isCapital, chars);
                chars += aChar;
                option.add(aChar);
            }
            Collections.shuffle(option);
            options.add(option);
        }
        wordIndex = 0;
        spellChildFragmentFillAdapter.initData(answers);
        spellChildFragmentFillAdapter.initData(userAnswers, isRapidlyListen, isSubmit, wordIndex);
        wordOptionAdapter.initData(options.get(wordIndex));
        initWordNameTv();
        dialog.dismiss();
    }

    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(getActivity())
                .setMessage("获取等级词汇中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }


    private void initWordNameTv() {
        // Before submission only the translation is shown, so the word is hidden. Otherwise the
        // word and phonogram come first.
        if (isSubmit) {
            wordNameTv.setText(mp3Util.getWord() + mp3Util.getPhonogram() + "\n" + mp3Util.getTranslate());
        } else {
            wordNameTv.setText("\n" + mp3Util.getTranslate());
        }
    }


    /**
     * Stores the pick and moves to the next slot. On the last slot the cursor stays put: for a
     * 3-letter word, filling slot 2 gives 3, which is clamped back to 2, so that letter can be
     * re-picked.
     */
    private void setOptionClick(String option) {
        userAnswers.set(wordIndex, option);
        wordIndex += 1;
        if (wordIndex == answers.size())
            wordIndex -= 1;
        spellChildFragmentFillAdapter.initData(userAnswers, isRapidlyListen, isSubmit, wordIndex);
        wordOptionAdapter.initData(options.get(wordIndex));
    }


    @Override
    public void onClick(View v) {
        if (v == playIv) {
            // Plays the word's mp3 URL when one is present, and falls back to speech synthesis of
            // the word text otherwise.
            String url = mp3Util.getEn_mp3();
            if (TextUtils.isEmpty(url)) {
                syntheticAudio.startSpeaking(mp3Util.getWord(), null);
            } else {
                syntheticAudio.startUrlSpeaking(url, null);
            }
        } else if (v == sureTv) {
            // isSubmit blocks a second check of the same word while the end-of-test dialog is
            // open.
            if (!isSubmit) {
                isSubmit = true;
                // The flag is set when any slot differs from its answer letter, meaning the
                // spelling is wrong.
                boolean isTrue = false;
                for (int i = 0; i < answers.size(); i++) {
                    if (!answers.get(i).equals(userAnswers.get(i))) {
                        isTrue = true;
                        break;
                    }
                }
                if (isTrue) {
                    errorNum++;
                    // After the end-of-test dialog is cancelled, errorNum stays at 5 or more, so
                    // the next wrong answer reopens it at once.
                    if (errorNum >= 5) {
                        initErrorMessage();
                        errorMessageDialog.initData("词汇量测试结束,等级为" + initGrade + "级,是否重新测试?");
                    } else {
                        isSubmit = false;
                        L.t(getContext(), "做错了哦,再来一次");
                        wordPosition++;
                        getMp3Util();
                    }
                } else {
                    // A correct spelling clears the error count, raises the grade and loads the
                    // next grade's list from its first position.
                    errorNum = 1;
                    initGrade = initGrade + 1;
                    wordPosition = 0;
                    dialog.setMessageText("正在获取下级词汇");
                    dialog.show();
                    initGrade();
                    getGradeWord();
                    return;
                }
            }
        } else if (v == gradeTv) {
            // Cancelling this reset prompt also runs onCancelClick, which skips to the next word.
            initErrorMessage();
            errorMessageDialog.initData("确定要重置等级吗?");
        }
    }

    /**
     * The dialog is built once and reused for both the end-of-test and reset prompts, so its
     * listener serves both.
     */
    private void initErrorMessage() {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "", 1);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Confirming starts over at grade 1 with a fresh error count and list.
                    initGrade = 1;
                    errorNum = 1;
                    wordPosition = 0;
                    dialog.setMessageText("正在获取词汇...");
                    dialog.show();
                    initGrade();
                    getGradeWord();
                }

                @Override
                public void onCancelClick(int sign) {
                    isSubmit = false;
                    wordPosition++;
                    getMp3Util();
                }
            });
        }
        errorMessageDialog.show();
    }

    private void initGrade() {
        gradeTv.setText("词汇等级:" + initGrade + "\n(点击重置)");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // errorNum is saved under KEY and the grade under the user id, both in the SP_KEY store.
        SharedPreferencesUtil.setInt(getContext(), SP_KEY, KEY, errorNum);
        SharedPreferencesUtil.setInt(getContext(), SP_KEY, uId, initGrade);
    }
}
