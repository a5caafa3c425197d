/*
 * Shows a pager of quiz questions for a video, in one of two modes picked by isWordQuestion: word
 * questions, where each page's word is spoken aloud, or sentence questions, where each page asks
 * the video screen to seek to that sentence's time range. onCreateView restores the question set
 * and its page position from SharedPreferences as JSON. If nothing usable is stored, it fetches
 * the set over the network, then initFragment builds the pager. Child pages and the host activity
 * talk to this fragment over EventBus, and it talks to the video screen through app broadcasts.
 * onDestroyView writes the set and position back under the same key.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.SentenceWordQuestionEntity;
import com.alvonor.yctlw.entity.VideoLrcQuestionEntity;
import com.alvonor.yctlw.entity.WordEnEntity;
import com.alvonor.yctlw.entity.WordQuestionEntity;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.model.evenbus.activity.ActivityToFragmentMessage;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SentenceOverallWordUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoLrcQuestionFragment extends BaseFragment {

    /**
     * Comes from ButterKnife.bind in onCreateView and is released in onDestroyView, which nulls
     * the pager field again.
     */
    Unbinder unbinder;

    @BindView(R.id.video_lrc_question_view_pager)
    ViewPager videoLrcQuestionViewPager;

    /**
     * Used as the key inside the preferences file, sent with every request, and put at the front
     * of each word question's ID.
     */
    private String mId;

    /**
     * pId and qId, joined as strings, choose the mode; with uId they also name the preferences
     * file.
     */
    private String qId;
    private String pId;
    private String uId;


    /**
     * Sent with "start" and "end" extras taken from the current sentence question; the class-name
     * prefix keeps these action strings apart from other classes' actions.
     */
    public static final String SEEK_VIDEO = VideoLrcQuestionFragment.class.getName() + ".SEEK_VIDEO";
    /**
     * Sent only when the user confirms the dialog that appears after the last question.
     */
    public static final String QUESTION_DISMISS = VideoLrcQuestionFragment.class.getName() + ".QUESTION_DISMISS";

    /**
     * Sent before a word is spoken, and when a child page asks for it with message type 5.
     */
    public static final String STOP_VIDEO = VideoLrcQuestionFragment.class.getName() + ".STOP_VIDEO";

    /**
     * Base name that onCreateView extends with user, part and question IDs to form questionSp.
     */
    private static String QUESTION_SP = VideoLrcQuestionFragment.class.getSimpleName() + ".SP";

    // preferences file for this user, part and question
    private String questionSp;

    /**
     * Word mode only: holds the child question list and the saved page position, and is stored
     * whole as JSON.
     */
    private VideoLrcQuestionEntity questionEntity;

    /**
     * Kept so getMessage can compare the current page with the page count.
     */
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Word-mode pages; initFragment swaps a null list for an empty one, so the adapter can always
     * call size().
     */
    private List<VideoLrcQuestionEntity.Child> childList;

    /**
     * Shared by both question requests; because their listeners are set only once, later calls
     * reuse the first listener, which reads the fragment's fields at call time.
     */
    private GetNewWordHttps getNewWordHttps;

    private SyntheticAudio syntheticAudio;

    /**
     * Index of the shown page: playWord and the broadcasts read from it, and getMessage ignores
     * child messages from any other page.
     */
    private int pagerPosition;

    /**
     * Created on first need and reused, so repeated completion messages show the same dialog.
     */
    private MessageDialog messageDialog;

    //sentence
    private SentenceOverallWordUtil sentenceOverallWordUtil;

    private List<SentenceQuestionUtil> sentenceQuestionUtils;


    /**
     * Copies the four IDs straight into fields; they must be set before onCreateView, which reads
     * them to pick the mode and name the preferences file.
     */
    public static VideoLrcQuestionFragment getInstance(String mid, String pid, String qId, String uId) {
        VideoLrcQuestionFragment videoLrcQuestionFragment = new VideoLrcQuestionFragment();
        videoLrcQuestionFragment.mId = mid;
        videoLrcQuestionFragment.pId = pid;
        videoLrcQuestionFragment.qId = qId;
        videoLrcQuestionFragment.uId = uId;
        return videoLrcQuestionFragment;
    }

    /**
     * Set by getWords to at most fifteen words, highest getDiff first; getWordQuestions and the
     * sentence helper both read it.
     */
    private List<CourseWordUtil> courseWordUtils;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_lrc_question, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registration is paired with unregister in onDestroyView; both subscriber methods run on
        // the main thread.
        EventBus.getDefault().register(this);
        initBaseLoadingDialog();

        // For uId "7", pId "01" and qId "02" the name becomes
        // "VideoLrcQuestionFragment.SP_7_01_02", so each user and question has its own file.
        questionSp = QUESTION_SP + "_" + uId + "_" + pId + "_" + qId;

        if (isWordQuestion()) {
            // The synthesizer is created in word mode for stored and fetched questions alike;
            // playWord uses it only in word mode.
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            // A null result sends the fragment to the network; otherwise the saved set is shown
            // again at the page where it was left.
            questionEntity = GsonUtils.stringToBean(SharedPreferencesUtil.getString(getContext(), questionSp, mId, ""), VideoLrcQuestionEntity.class);
            if (questionEntity == null) {
                getQuestion();
            } else {
                initFragment();
            }
        } else {
            sentenceOverallWordUtil = GsonUtils.stringToBean(SharedPreferencesUtil.getString(getContext(), questionSp, mId, ""), SentenceOverallWordUtil.class);
            if (sentenceOverallWordUtil == null) {
                getQuestion();
            } else {
                initFragment();
            }
        }

        return view;
    }

    private void getQuestion() {
        // Each path that follows dismisses the dialog, either in initFragment or in a failure
        // branch.
        dialog.show();
        if (!isWordQuestion()) {
            //Sentence问题请求
            getSentenceWordQuestions(pId + qId + Utils.getLIds()[0]);
            return;
        }

        getWords();
    }

    private void getWords() {
        // A new local client is made for each word list request, separate from the shared
        // getNewWordHttps field.
        GetNewWordHttps getNewWordHttps = new GetNewWordHttps();
        getNewWordHttps.setWordLisntener(new InterfaceUtils.WordLisntener() {
            @Override
            public void onSuccess(List<CourseWordUtil> courseWordUtils) {
                // A detached fragment has no context, so a late answer is dropped and nothing is
                // built.
                if (getContext() == null) return;
                if (courseWordUtils != null) {

                    //重新降序
                    Collections.sort(courseWordUtils, new Comparator<CourseWordUtil>() {
                        @Override
                        public int compare(CourseWordUtil courseWordUtil, CourseWordUtil t1) {
                            // Sorts in descending order: for diffs 3 and 7, compare returns 7 - 3
                            // = 4, so the diff-7 word comes first.
                            return ((CourseWordUtil) t1).getDiff() - ((CourseWordUtil) courseWordUtil).getDiff();
                        }
                    });

                    // With 20 words, only the first 15 after sorting are kept; the list is a view
                    // over the sorted list.
                    List<CourseWordUtil> list = courseWordUtils.size() > 15 ? courseWordUtils.subList(0, 15) : courseWordUtils;
                    VideoLrcQuestionFragment.this.courseWordUtils = list;
                    // The question request runs only after courseWordUtils is set, because its
                    // listener combines the two.
                    getWordQuestions();
                } else {
                    dialog.dismiss();
                    L.t(getContext(), "获取数据错误");
                }
            }

            @Override
            public void onFail(String code, String msg) {
                // Code "2000" sends the user to login again; any other code only shows the server
                // message.
                if ("2000".equals(code)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), msg);
                }
                dialog.dismiss();
            }
        });
        getNewWordHttps.getWords(mId);
    }


    private void getWordQuestions() {
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        // The listener is attached only on the first call, so it is not replaced on a retry.
        if (getNewWordHttps.getWordQuestionListener() == null) {
            getNewWordHttps.setWordQuestionListener(new InterfaceUtils.OnWordQuestionListener() {
                @Override
                public void onSuccess(List<WordQuestionEntity> list) {
                    if (getContext() == null) return;
                    // Builds the word entries from the kept words and the fetched questions; an
                    // empty result counts as a failure.
                    List<WordEnEntity> wordEnEntities = QuestionGroupsDataHelper.getWordEnEntities(courseWordUtils, list, mId);
                    if (wordEnEntities.size() > 0) {
                        questionEntity = new VideoLrcQuestionEntity();
                        List<VideoLrcQuestionEntity.Child> childs = new ArrayList<>();
                        for (WordEnEntity wordEn : wordEnEntities) {
                            VideoLrcQuestionEntity.Child child = new VideoLrcQuestionEntity.Child();
                            List<String> options = new ArrayList<>();
                            for (WordUtil wordUtil : wordEn.getOptions()) {
                                options.add(wordUtil.getWordTranslate());
                            }
                            child.setOptions(options);
                            child.setTitle(wordEn.getWordUtil().getWordName());
                            // The ID joins mId, pId, qId, the first value of Utils.getLIds() and
                            // the entry's tId with no separators.
                            child.setQuestionId(mId + pId + qId + Utils.getLIds()[0] + wordEn.gettId());
                            // -1 marks the question as not yet answered.
                            child.setUserAnswer(-1);
                            child.setAnswer(wordEn.getAnswer());
                            childs.add(child);
                            child.setUrl(wordEn.getUrl());
                        }
                        questionEntity.setChildList(childs);

                        initFragment();
                    } else {
                        dialog.dismiss();
                        L.t(getContext(), "获取数据失败");
                    }
                }

                @Override
                public void onFail(String code, String msg) {
                    if ("2000".equals(code)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), msg);
                    }
                    dialog.dismiss();
                }
            });
        }
        getNewWordHttps.getWordQuestions(getContext(), mId);
    }


    /**
     * 获取Sentence词汇问题
     */
    private void getSentenceWordQuestions(String qId) {
        if (getNewWordHttps == null) {
            getNewWordHttps = new GetNewWordHttps();
        }
        if (getNewWordHttps.getOnSentenceWordQuestionListener() == null) {
            getNewWordHttps.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceWordQuestionListener() {
                @Override
                public void onSuccess(List<SentenceWordQuestionEntity> list, String questionId) {
                    if (getContext() == null) return;
                    if (list != null) {
                        // Drops entries with a null or empty right list before sorting, so none of
                        // them are counted among the ten kept.
                        Iterator<SentenceWordQuestionEntity> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            SentenceWordQuestionEntity entity = iterator.next();
                            if (entity.right == null) {
                                iterator.remove();
                                continue;
                            }
                            if (entity.right.size() == 0) {
                                iterator.remove();
                            }
                        }
                        Collections.sort(list, new Comparator<SentenceWordQuestionEntity>() {
                            @Override
                            public int compare(SentenceWordQuestionEntity o1, SentenceWordQuestionEntity o2) {
                                // Descending by diff, as with words: diff 9 sorts before diff 4.
                                return o2.diff - o1.diff;
                            }
                        });
                        // With 14 usable entries, only the first 10 go on to be turned into
                        // questions.
                        List<SentenceWordQuestionEntity> list1 = list.size() > 10 ? list.subList(0, 10) : list;

                        //对list处理
                        List<SentenceQuestionUtil> sentenceQuestionUtils = QuestionGroupsDataHelper.getSentenceQuestionUtils(list1, courseWordUtils, 1);
                        if (sentenceQuestionUtils != null && sentenceQuestionUtils.size() > 0) {
                            sentenceOverallWordUtil = new SentenceOverallWordUtil();
                            sentenceOverallWordUtil.setSentenceQuestionUtils(sentenceQuestionUtils);
                            initFragment();
                        } else {
                            // The dialog is checked for null here, while the word path dismisses
                            // it without checking.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            L.t(getContext(), "获取数据失败");
                        }

                    } else if (dialog != null) {
                        dialog.dismiss();
                        L.t(getContext(), "获取数据错误,请退出重试");
                    }
                }

                @Override
                public void onFail(String code, String msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if ("2000".equals(code)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), msg);
                    }
                }
            });
        }
        getNewWordHttps.getSentenceWordQuestions(getContext(), mId, qId);

    }


    /**
     * The current mode's entity must be non-null before this runs; both callers set or restore it
     * first.
     */
    private void initFragment() {

        if (isWordQuestion()) {

            childList = questionEntity.getChildList();

            if (childList == null) {
                childList = new ArrayList<>();
            }

        } else {

            sentenceQuestionUtils = sentenceOverallWordUtil.getSentenceQuestionUtils();

            if (sentenceQuestionUtils == null) {
                sentenceQuestionUtils = new ArrayList<>();
            }
        }


        // Child pages come from the child fragment manager, and both adapter methods check the
        // mode again on every call.
        videoLrcQuestionViewPager.setAdapter(pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (isWordQuestion()) {
                    return VideoLrcQuestionChildFragment.newInstance(childList.get(position), position,
                            pId, qId, childList.size());
                }

                return VideoLrcQuestionCnChildFragment.newInstance(position, pId, mId, qId, sentenceQuestionUtils.size(), sentenceQuestionUtils.get(position));
            }

            @Override
            public int getCount() {

                if (isWordQuestion()) {
                    return childList.size();
                }

                return sentenceQuestionUtils.size();
            }
        });

        videoLrcQuestionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is written to the field and to the entity, so saveData keeps the
                // page the user is on.
                pagerPosition = position;
                setPagerPosition(position);
                playWord();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Moving to a nonzero page fires onPageSelected, which plays the page. Page 0 is already
        // shown and fires no selection event, so it is played directly.
        pagerPosition = getPagerPosition();
        if (pagerPosition != 0) {
            videoLrcQuestionViewPager.setCurrentItem(pagerPosition);
        } else {
            playWord();
        }
        dialog.dismiss();
    }


    /**
     * Joins the strings before comparing them: pId "01" with qId "02" gives "0102" and word mode,
     * and so does pId "010" with qId "2".
     */
    private boolean isWordQuestion() {
        return "0102".equals(pId + qId);
    }

    private int getPagerPosition() {
        if (isWordQuestion()) {
            return questionEntity.getPosition();
        }
        return sentenceOverallWordUtil.getPosition();
    }

    private void setPagerPosition(int pagerPosition) {
        if (isWordQuestion()) {
            questionEntity.setPosition(pagerPosition);
        } else {
            sentenceOverallWordUtil.setPosition(pagerPosition);
        }
    }

    /**
     * Word mode stops the video, then plays the page's audio URL, or speaks its title when the URL
     * is empty. Sentence mode asks the video screen to seek to the page's range.
     */
    private void playWord() {
        if (isWordQuestion()) {
            sendStopVideoBroadcast();
            String url = childList.get(pagerPosition).getUrl();
            if (TextUtils.isEmpty(url)) {
                syntheticAudio.startSpeaking(childList.get(pagerPosition).getTitle(), null);
            } else {
                syntheticAudio.startUrlSpeaking(url, null);
            }
        } else {
            sendSeekVideoBroadcast();
        }
    }

    private void sendStopVideoBroadcast() {
        Intent intent = new Intent(STOP_VIDEO);
        getContext().sendBroadcast(intent);
    }

    private void sendQuestionDismiss() {
        Intent intent = new Intent(QUESTION_DISMISS);
        getContext().sendBroadcast(intent);
    }

    private void sendSeekVideoBroadcast() {
        Intent intent = new Intent(SEEK_VIDEO);
        // Start and end times come from the sentence question on the current page, so
        // pagerPosition must be within sentenceQuestionUtils.
        intent.putExtra("start", sentenceQuestionUtils.get(pagerPosition).getStartTime());
        intent.putExtra("end", sentenceQuestionUtils.get(pagerPosition).getEndTime());
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Unregistering here stops child and activity messages from reaching a fragment whose
        // pager is already unbound.
        EventBus.getDefault().unregister(this);
        // A load still running when the view goes ends with it: its late answer is dropped.
        dialog.dismiss();
        // Runs last, writing the current mode's entity under key mId in the same file onCreateView
        // reads.
        saveData();
    }

    private void saveData() {
        if (isWordQuestion()) {
            SharedPreferencesUtil.setString(getContext(), questionSp, mId, GsonUtils.objectToString(questionEntity));
        } else {
            SharedPreferencesUtil.setString(getContext(), questionSp, mId, GsonUtils.objectToString(sentenceOverallWordUtil));
        }
    }

    /**
     * Type 1 moves to the next page, or shows the completion dialog on the last page. Type 3
     * replays the page, type 4 seeks the video again, and type 5 stops it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(ChildFragmentToFragmentMessage childFragmentToFragmentMessage) {
        if (childFragmentToFragmentMessage.childPosition != pagerPosition) {
            return;
        }
        switch (childFragmentToFragmentMessage.type) {
            case 1:
                // With 10 pages on page 9, 9 + 1 < 10 is false, so the completion dialog appears
                // instead of a page change.
                if (pagerPosition + 1 < pagerAdapter.getCount()) {
                    videoLrcQuestionViewPager.setCurrentItem(pagerPosition + 1);
                } else {

                    if (messageDialog == null) {
                        messageDialog = new MessageDialog(getActivity(), "您已完成全部题目,继续观看视频吧", "提示", "取消", "确定");
                        messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                sendQuestionDismiss();
                            }

                            @Override
                            public void onCancelClick(int dialogType) {

                            }
                        });
                    }
                    messageDialog.show();
                }
                break;
            case 3:
                playWord();

                break;
            case 4:
                sendSeekVideoBroadcast();

                break;
            case 5:
                sendStopVideoBroadcast();
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getActivityMessage(ActivityToFragmentMessage activityToFragmentMessage) {
        switch (activityToFragmentMessage.type) {
            case 0:
                // Passes the current page index on to the child pages with type 0.
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(pagerPosition, 0, pagerPosition));
                break;
        }
    }
}
