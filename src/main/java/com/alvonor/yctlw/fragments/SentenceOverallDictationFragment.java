/*
 * Shows a pager of sentence dictation pages beside a list of the same sentences, and plays each
 * sentence's time slice of a shared MediaPlayer. From the DictateUtil it takes the ordered or the
 * random sentence set, depending on the difficulty setting, and keeps list selection, pager page
 * and the set's stored position in step. It talks to its host and its child pages through
 * broadcasts. Incoming actions are filtered by parent page position and type, and outgoing ones
 * carry the current child position. Rates fetched over HTTP are copied onto matching sentences and
 * then announced by broadcast.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceActivityAdapter;
import com.alvonor.yctlw.https.GetRatesHttps;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.utils.DictateUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.Rate;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceOverallSortUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class SentenceOverallDictationFragment extends Fragment implements InterfaceUtil.OnRateListener {

    /**
     * Outgoing actions; each carries extras position (child page), parentPagePosition and type.
     */
    public static final String SURE = "com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.SURE";
    public static final String REDO = "com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.REDO";
    public static final String STOP = "com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.STOP";
    public static final String PLAY = "com.yctlw.ycwy.fragments.SentenceOverallDictationFragment.PLAY";
    private int id;
    private MediaPlayer mediaPlayer;
    private DictateUtil dictateUtil;
    private LrcBean englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean;
    /**
     * Polls the player with message 1 every 100 ms; once playback passes endTime it pauses and
     * stops rescheduling. The else branch also runs while the player is paused, so polling
     * continues until removeMessages(1) is called.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying() && (mediaPlayer.getCurrentPosition() > endTime)) {
                        mediaPlayer.pause();
                        // playNum counts down but never below zero.
                        if (playNum != 0)
                            playNum--;
                    } else {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }
        }
    };
    /**
     * Sentences of the selected set, indexed by childPagePosition and by pager position.
     */
    private List<SentenceSortUtil> sentenceSortUtils;
    private int parentPagePosition, childPagePosition;
    private ListView listView;
    private SentenceActivityAdapter adapter;
    /**
     * isFirst skips the onPageSelected caused by restoring a saved page; isLastPage and isDragPage
     * together detect a drag past the final page; canJumpPage allows one score submission per
     * resume.
     */
    private boolean isFirst = true, isLastPage, isDragPage, canJumpPage = true;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private int playNum;
    /**
     * Bounds in milliseconds of the slice startMusic plays, checked by the handler.
     */
    private int startTime, endTime;
    private String mId;
    private String pId, qId;
    private String[] lIds;
    private String uId;
    private int type;
    private ViewPager viewPager;
    private int sType, model;
    private SentenceOverallSortUtil sentenceOverallSortUtil;
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // PLAY toggles playback for this fragment: if already playing it pauses and reports
            // STOP, otherwise it starts the current sentence at the quarter offset given by the
            // time extra.
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int checkType = intent.getIntExtra("checkType", 0);
                if (parentPagePosition == position && checkType == type) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        sendStopBroadcast();
                    } else {
                        int playModel = intent.getIntExtra("type", 0);
                        // Play type 0 takes the repeat count from settings; any other value sets
                        // it to zero.
                        if (playModel == 0)
                            playNum = Utils.getPlaySortNum(getContext());
                        else playNum = 0;
                        startMusic(intent.getIntExtra("time", 0));
                        sendPlayBroadcast();
                    }
                } else {
                    // A PLAY aimed at another page or type only stops this fragment's end-of-slice
                    // polling; it does not touch the shared player.
                    handler.removeMessages(1);
                }

            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int extraType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && extraType == type) {
                    // SURE is relayed to child pages with the current child position added.
                    sendSureBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallDictationChildFragment.CHECK_ANSWER")) {
                Log.d("CHECK_ANSWER", "CHECK_ANSWER");
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                int extraType = intent.getIntExtra("type", 0);
                // A check result applies only when parent page, child page and type all match this
                // fragment's state.
                if (parentPosition == parentPagePosition && pagePosition == childPagePosition && type == extraType) {
                    boolean isTrue = intent.getBooleanExtra("isTrue", false);
                    adapter.setTrueOrErrorAnswer(isTrue, childPagePosition);
                    // With type 0 a wrong answer is stored as an error; with type 1 a right answer
                    // removes the stored error.
                    if (type == 0 && !isTrue) {
                        Utils.setSentenceOverallUtilError(getContext(), id, mId, sentenceSortUtils.get(childPagePosition));
                    } else if (type == 1 && isTrue) {
                        Utils.removeSentenceOverallUtilError(getContext(), id, mId, sentenceSortUtils.get(childPagePosition));
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int extraType = intent.getIntExtra("type", 0);
                if (position == parentPagePosition && extraType == type) {
                    sendRedoBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallDictationChildFragment.REMOVE_CHECK_ANSWER")) {
                int parentPosition = intent.getIntExtra("parentPagePosition", 0);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                int extraType = intent.getIntExtra("type", 0);
                if (parentPosition == parentPagePosition && pagePosition == childPagePosition && type == extraType) {
                    adapter.removeAnswer(childPagePosition);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.DictateSetDialog.DICTATE_SET")) {
                // After dictation settings change, the set is chosen again and rates are
                // refetched. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
                // makes every page reload from the new set.
                initData();
                getRates();
                adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer(), sentenceOverallSortUtil.getErrorAnswer());
                fragmentPagerAdapter.notifyDataSetChanged();
            }
        }
    };
    private GetRatesHttps getRatesHttps;
    private String musicTitle;

    /**
     * Fields are filled only by getInstance; a fragment built with this constructor alone has a
     * null dictateUtil, so onCreateView shows an empty layout.
     */
    public SentenceOverallDictationFragment() {
    }

    /**
     * Values are stored straight into fields rather than an arguments Bundle, so a fragment
     * re-created by the system receives none of them.
     */
    public static SentenceOverallDictationFragment getInstance(int id, int parentPagePosition, MediaPlayer mediaPlayer, DictateUtil dictateUtil, String musicTitle, LrcBean englishWordLrcBean, LrcBean notesWordLrcBean, LrcBean translateWordLrcBean, LrcBean newWordLrcBean, String mId, int type, String pId, String qId, String[] lIds, int sType, int model, String uId) {
        SentenceOverallDictationFragment dictationFragment = new SentenceOverallDictationFragment();
        dictationFragment.dictateUtil = dictateUtil;
        dictationFragment.id = id;
        dictationFragment.parentPagePosition = parentPagePosition;
        dictationFragment.mediaPlayer = mediaPlayer;
        dictationFragment.englishWordLrcBean = englishWordLrcBean;
        dictationFragment.notesWordLrcBean = notesWordLrcBean;
        dictationFragment.translateWordLrcBean = translateWordLrcBean;
        dictationFragment.newWordLrcBean = newWordLrcBean;
        dictationFragment.mId = mId;
        dictationFragment.type = type;
        dictationFragment.pId = pId;
        dictationFragment.qId = qId;
        dictationFragment.lIds = lIds;
        dictationFragment.uId = uId;
        dictationFragment.sType = sType;
        dictationFragment.musicTitle = musicTitle;
        dictationFragment.model = model;
        return dictationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // Registration and all setup depend on dictateUtil; unregisterMyReceiver uses the same
        // check.
        if (dictateUtil != null) {
            // initData must come first because the pager adapter and the list adapter both read
            // sentenceSortUtils.
            initData();
            registerMyReceiver();
            initView(view);
            viewPager.setAdapter(fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return SentenceOverallDictationChildFragment.getInstance(id, parentPagePosition, position, mediaPlayer, sentenceSortUtils.get(position), musicTitle, mId, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean, type, pId, qId, lIds, sType, uId);
                }

                @Override
                public int getCount() {
                    return sentenceSortUtils.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // FragmentPagerAdapter reuses existing fragments without calling getItem
                    // again, so each reused page is given its sentence here.
                    SentenceOverallDictationChildFragment fragment = (SentenceOverallDictationChildFragment) super.instantiateItem(container, position);
                    fragment.initData(sentenceSortUtils.get(position));
                    return fragment;
                }

                @Override
                public int getItemPosition(Object object) {
                    return POSITION_NONE;
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Submits once when the user drags against the last page (offset stays 0),
                    // only for type 0 and only if no submission has happened since the last
                    // resume.
                    if (isLastPage && isDragPage && positionOffsetPixels == 0 && type == 0 && canJumpPage) {
                        canJumpPage = false;
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.pause();
                        String submitId;
                        // Example: pId "p", qId "q", lIds {"a","b"} gives "pqb" in difficult mode
                        // and "pqa" otherwise, so lIds needs at least two entries.
                        if (Utils.getDictateDifficultModel(getContext()))
                            submitId = pId + qId + lIds[1];
                        else submitId = pId + qId + lIds[0];
                        SendBroadcastUtil.sendSubmitScoreBroadcast(getContext(), mId, submitId, model, parentPagePosition);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // The first selection event is swallowed so that restoring childPagePosition
                    // does not replay audio or reset the repeat count.
                    if (isFirst)
                        isFirst = false;
                    else {
                        childPagePosition = position;
                        // A new page resets the repeat count and stores the position in both sets,
                        // so switching difficulty later resumes at the same sentence.
                        playNum = Utils.getPlaySortNum(getContext());
                        adapter.setSelectPosition(position);
                        dictateUtil.getOrderDictate().setPosition(position);
                        dictateUtil.getRandomDictate().setPosition(position);
                        // Keeps the selected row third from the top: position 5 selects row 3,
                        // while positions 0 to 3 scroll to row 0 or 1.
                        int index = position - 2;
                        if (index > 0)
                            listView.setSelection(index);
                        else listView.setSelection(0);
                        // With id 2 or 4 a page change plays the new sentence from its start; with
                        // id 3 it pauses; other ids leave the player as it is.
                        if (id == 2 || id == 4) {
                            startMusic(0);
                        } else if (id == 3) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.pause();
                        }
                    }
                    // Updated on every selection, including the skipped first one, so the drag
                    // check at the last page stays correct.
                    isLastPage = position == adapter.getCount() - 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
                }
            });
            // One list row per sentence, with right and wrong marks loaded from the set.
            adapter = new SentenceActivityAdapter(sentenceSortUtils.size(), getContext());
            listView.setAdapter(adapter);
            adapter.initAnswer(sentenceOverallSortUtil.getTrueAnswer(), sentenceOverallSortUtil.getErrorAnswer());
            // With no page to restore, setCurrentItem is never called, so the skip flag is cleared
            // now or the user's first swipe would be ignored.
            if (childPagePosition == 0) isFirst = false;
            else {
                viewPager.setCurrentItem(childPagePosition);
                adapter.setSelectPosition(childPagePosition);
            }
            // Covers the case where no page selection fires, such as a set with one sentence.
            isLastPage = viewPager.getCurrentItem() == adapter.getCount() - 1;
            // getRates checks getRatesHttps for null, so a settings broadcast that arrives before
            // this point only skips the fetch.
            getRatesHttps = new GetRatesHttps();
            getRatesHttps.setOnRateListener(this);
            getRates();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allows one more last-page submission each time the fragment resumes.
        canJumpPage = true;
    }

    private void initData() {
        // Difficult mode uses the ordered set and normal mode the random one. If that set is null,
        // the previous list and position are kept.
        if (Utils.getDictateDifficultModel(getContext())) {
            sentenceOverallSortUtil = dictateUtil.getOrderDictate();
        } else {
            sentenceOverallSortUtil = dictateUtil.getRandomDictate();
        }
        if (sentenceOverallSortUtil != null) {
            sentenceSortUtils = sentenceOverallSortUtil.getSentenceSortUtils();
            childPagePosition = sentenceOverallSortUtil.getPosition();
        }
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);
        // ViewPager raises limits below 1 to 1, so neighbouring pages are still created.
        viewPager.setOffscreenPageLimit(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectPosition(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    /**
     * The parameter model shadows the field and picks a quarter of the slice: start 1000, end
     * 5000, model 2 gives 1000 + 4000*2/4 = 3000.
     */
    private void startMusic(int model) {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        startTime = sentenceSortUtils.get(childPagePosition).getStartTime();
        endTime = sentenceSortUtils.get(childPagePosition).getEndTime();
        // An end time of -1 means play to the end of the track, less 300 ms.
        if (endTime == -1)
            endTime = mediaPlayer.getDuration() - 300;
        if (model != 0) startTime += (endTime - startTime) * model / 4;
        // Polling starts right away so the handler can pause once playback passes endTime.
        mediaPlayer.start();
        mediaPlayer.seekTo(startTime);
        handler.sendEmptyMessage(1);
        sendPlayBroadcast();
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SURE");
        filter.addAction("com.yctlw.ycwy.fragments.SentenceOverallDictationChildFragment.CHECK_ANSWER");
        filter.addAction("com.yctlw.ycwy.fragments.SentenceOverallDictationChildFragment.REMOVE_CHECK_ANSWER");
        filter.addAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.REDO");
        filter.addAction("com.yctlw.ycwy.views.DictateSetDialog.DICTATE_SET");
        // From Android 13 on, an export flag is required; RECEIVER_NOT_EXPORTED keeps these
        // actions limited to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, filter);
        }
    }

    /**
     * Relays SURE to child pages, tagged with the child position and type they filter on.
     */
    private void sendSureBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(SURE);
        getContext().sendBroadcast(intent);
    }

    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(REDO);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(PLAY);
        getContext().sendBroadcast(intent);
    }

    private void unregisterMyReceiver() {
        // Only unregisters when onCreateView registered, which happens only when dictateUtil was
        // set.
        if (dictateUtil != null)
            getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing message 1 ends the polling loop, which would otherwise keep rescheduling after
        // the fragment is gone.
        unregisterMyReceiver();
        if (handler != null)
            handler.removeMessages(1);
    }

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.putExtra("position", childPagePosition);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("type", type);
        intent.setAction(STOP);
        getContext().sendBroadcast(intent);
    }

    private void getRates() {
        String pId1;
        // Builds the same key as the submission in onPageScrolled, so rates and scores use the
        // same ids.
        if (Utils.getDictateDifficultModel(getContext())) {
            pId1 = pId + qId + lIds[1];
        } else {
            pId1 = pId + qId + lIds[0];
        }
        if (getRatesHttps != null)
            getRatesHttps.getRates(mId, pId1);
    }

    @Override
    public void onError(String msg) {
        // The callback can arrive after the fragment has detached, when there is no context for a
        // toast.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(List<Rate> rateList) {
        // Each sentence takes the rate of the first entry whose qid equals its tId; sentences with
        // no match keep their old rate. Reads the set chosen when the response arrives, which may
        // differ from the one requested.
        for (SentenceSortUtil sentenceSortUtil : sentenceOverallSortUtil.getSentenceSortUtils()) {
            for (Rate rate : rateList) {
                if (sentenceSortUtil.gettId().equals(rate.getQid())) {
                    sentenceSortUtil.setRate(rate.getRate());
                    break;
                }
            }
        }
        SendBroadcastUtil.sendRateBroadcast(getContext(), id, type, parentPagePosition);
    }
}
