/*
 * Runs one group of correction questions for a video as a swipeable pager, with one
 * VideoReviseErrorChildFragment page per question. The group comes from SharedPreferences when a
 * saved copy parses; otherwise it is fetched through OkhttpQuestionUtil. Each page reports a
 * submission through a QUESTION_STATE broadcast, and checkDataSubmit then scans every question to
 * pick the next page or send a checkpoint result. A GROUP_CHECKPOINT_REDO broadcast resets the
 * wrong answers, enters "initiative" mode and tells the pages with REDO_ALL. pagePosition,
 * errorStartPosition, errorEndPosition, isInitiative and isErrorTip are shared by these paths, and
 * onDestroyView saves the entity with its answers and position.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.VideoReviseErrorEntity;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoReviseErrorFragment extends BaseFragment {
    /**
     * Action sent by sendRedoAllBroadcast; its qType extra is pId + qId + addType + type, the same
     * key the receiver matches QUESTION_STATE against.
     */
    public static final String REDO_ALL =
            "com.alvonor.yctlw.fragments.VideoReviseErrorFragment.REDO_ALL";
    Unbinder unbinder;
    @BindView(R.id.video_choice_view_pager)
    ViewPagerSlide videoChoiceViewPager;

    private int type = 0;//0：数据会保存缓存中
    private String videoId;
    private int sType = 0;
    private String uId;
    private int addType;
    private VideoReviseErrorEntity errorEntity;
    private List<VideoReviseErrorEntity.Child> childList;
    private MessageDialog errorTipDialog;
    /**
     * Stays true until the first checkpoint broadcast with code 4; while true, a failing result is
     * reported at once instead of stepping to the next wrong page.
     */
    private boolean isErrorTip = true;
    /**
     * Index of the last submitted wrong question found by a scan outside initiative mode; -1 when
     * none has been found.
     */
    private int errorEndPosition = -1;
    private String qType;
    private String pId;
    private String qId;
    /**
     * Set by the redo broadcast and cleared in checkDataSubmit; it changes how pages advance and
     * is passed to Utils.setViewPagerSlide.
     */
    private boolean isInitiative;
    /**
     * getNextErrorPosition searches from the index after this one, so -1 makes it start at 0.
     */
    private int errorStartPosition = -1;
    private int pagePosition;
    private int errorCountNum = 3;

    /**
     * Fields are set directly rather than through a Bundle, so pId is null after the system
     * recreates the fragment, and both onCreateView and onDestroyView test for that.
     */
    public static VideoReviseErrorFragment getInstance(String videoId, String uId, int addType,
                                                       String qType, String pId, String qId) {
        VideoReviseErrorFragment fragment = new VideoReviseErrorFragment();
        fragment.videoId = videoId;
        fragment.uId = uId;
        fragment.addType = addType;
        fragment.qType = qType;
        fragment.pId = pId;
        fragment.qId = qId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_choice_fragment, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content;
        // VideoQuestionActivity adds its own new page.
        if (pId == null)
            return view;
        unbinder = ButterKnife.bind(this, view);
        registerMyReceiver();
        initBaseLoadingDialog();
        // Closed in initFragment, in onSuccess when the request brings no questions, or in
        // onError when the request fails.
        dialog.show();
        initData();
        return view;
    }

    private OkhttpQuestionUtil okhttpQuestionUtil;

    /**
     * The stored string is looked up by group, video, user and type keys; when it yields an
     * entity, the pages are built from it with its saved answers and position, and otherwise the
     * questions are requested from the network.
     */
    private void initData() {
        String question = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, videoId,
                uId, type, sType, addType);
        errorEntity = GsonUtils.stringToBean(question, VideoReviseErrorEntity.class);
        if (errorEntity == null) {
            getReviseErrorQuestion();
        } else {
            initFragment();
        }
    }

    private void getReviseErrorQuestion() {
        // The listener is attached only once, so later calls only post the request again.
        if (okhttpQuestionUtil == null) {
            okhttpQuestionUtil = new OkhttpQuestionUtil(videoId, qType);
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> questionUtils, String code) {
                    // A reply that comes after the page was left only closes the loading dialog.
                    if (questionUtils != null && questionUtils.size() > 0 && getContext() != null) {
                        // Each returned question becomes one child in the same order; the new
                        // entity keeps whatever position VideoReviseErrorEntity starts with.
                        List<VideoReviseErrorEntity.Child> childList = new ArrayList<>();
                        for (QuestionUtils utils : questionUtils) {
                            VideoReviseErrorEntity.Child child = SentenceDataHelperUtil.getVideoReviseErrorChild(utils);
                            childList.add(child);
                        }
                        errorEntity = new VideoReviseErrorEntity();
                        errorEntity.setChildList(childList);
                        initFragment();
                    } else {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onError(String code) {
                    dialog.dismiss();
                    if (getContext() == null) return;
                    // Code "2000" sends the user to log in again; any other code only shows the
                    // generic error text.
                    if ("2000".equals(code)) {
                        repeatLogin();
                    } else {
                        L.t(getContext(), getResources().getString(R.string.error));
                    }
                }
            });
        }
        okhttpQuestionUtil.postOkhttpQuestion();
    }


    private void initFragment() {
        childList = errorEntity.getChildList();
        videoChoiceViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its Child object, the total count and its own index, along with
                // the keys it needs to build its QUESTION_STATE key.
                return VideoReviseErrorChildFragment.newInstance(childList.get(position), childList.size(), position, videoId, type, uId, pId, qId, sType, addType);
            }

            @Override
            public int getCount() {
                return childList.size();
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {

            }
        });
        videoChoiceViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Storing the index in the entity lets saveData persist it, so the next initData
                // reopens the same page.
                pagePosition = position;
                errorEntity.setPosition(pagePosition);
                Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(childList.get(pagePosition))[0], isInitiative);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager already sits on page 0, so selecting it fires no onPageSelected and swiping
        // must be set here; any other index goes through setCurrentItem, which does fire the
        // listener.
        pagePosition = getPosition();
        if (pagePosition == 0) {
            Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(childList.get(pagePosition))[0], isInitiative);
        } else {
            videoChoiceViewPager.setCurrentItem(pagePosition);
        }
        dialog.dismiss();
    }

    /**
     * Index 0 holds whether the question was submitted and index 1 whether it was answered
     * correctly.
     */
    private boolean[] initSubmitAndRight(VideoReviseErrorEntity.Child child) {
        boolean []a = new boolean[2];
        a[0]= child.isSubmit();
        a[1]=child.isRight();
        return a;
    }

    private int getPosition() {
        return errorEntity.getPosition();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered, bound and loaded nothing.
        if (pId == null)
            return;
        saveData();
        unbinder.unbind();
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * The scan stops at the first unsubmitted question, leaving right false and position at that
     * index; right therefore means "all submitted", not "all correct". For wrong answers it
     * records the first index and, outside initiative mode, the last.
     */
    private void checkDataSubmit() {
        int position = 0;
        boolean right = true;
        int rightNum = 0;

        int submitPosition = -1;
        for (VideoReviseErrorEntity.Child child : childList) {
            boolean []a =initSubmitAndRight(child);
            boolean submit=a[0];
            if (!submit) {
                right = false;
                break;
            } else {
                boolean r=a[1];
                if (r) {
                    rightNum++;
                } else {
                    if (errorStartPosition == -1) {
                        errorStartPosition = position;
                    }
                    if (submitPosition == -1) {
                        submitPosition = position;
                    }
                    if (!isInitiative) {
                        errorEndPosition = position;
                    }
                }
            }
            position++;
        }
        // With every question submitted, the result depends on the share that is correct; for
        // example 4 of 5 gives 400 / 5 = 80 and passes, while 3 of 4 gives 75 and does not.
        if (!isInitiative) {
            if (right) {
                // With no correct answer, code 4 is sent on the first report, or when on the last
                // wrong page or the last page; otherwise the pager moves to the next wrong
                // question.
                if (rightNum == 0) {
                    if (isErrorTip || pagePosition == errorEndPosition || pagePosition == childList.size() - 1) {
                        errorStartPosition = submitPosition;
                        isErrorTip = false;
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                    } else {
                        videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                    }
                } else {
                    int n = (rightNum * 100) / childList.size();
                    if (n >= 80) {
                        // When 80% or more is correct, code 0 is sent if nothing is wrong.
                        // Otherwise the open-next broadcast and code 2 are sent, and the search
                        // restarts at the first wrong question.
                        if (submitPosition == -1) {
                            SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                        } else {
                            errorStartPosition = submitPosition;
                            SendBroadcastUtil.sendOpenCheckpointNextBroadcast(getContext());
                            SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                        }
                    } else {
                        if (isErrorTip || pagePosition == errorEndPosition || pagePosition == childList.size() - 1) {
                            errorStartPosition = submitPosition;
                            isErrorTip = false;
                            SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                        } else {
                            videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                        }
                    }
                }
            } else {
                // Some question is still unanswered, so the pager jumps to the first one the scan
                // stopped at.
                videoChoiceViewPager.setCurrentItem(position);
            }
        } else {
            // In redo mode, the pages advance through the wrong questions until the last recorded
            // one or the final page is reached. Then the mode and both markers are cleared, and
            // the scan runs again as a normal check.
            if (errorEndPosition == pagePosition || errorEndPosition == -1 || pagePosition == childList.size() - 1) {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
            }
        }
    }

    /**
     * Returns the first question after the given index that is unsubmitted or wrong and also
     * stores it as the new start. If none is found, the argument comes back unchanged; for
     * example, with start 2 and every later question correct, it returns 2.
     */
    private int getNextErrorPosition(int errorStartPosition) {
        for (int i = errorStartPosition + 1; i < childList.size(); i++) {
            boolean []a =initSubmitAndRight(childList.get(i));
            boolean submit =a[0];
            boolean right = a[1];
            if (!submit || (submit && !right)) {
                this.errorStartPosition = i;
                return i;
            }
        }
        return errorStartPosition;
    }

    private String getLIdType() {
        // Group key sent with each checkpoint broadcast.
        return pId + qId + "1";
    }

    /**
     * Registered with the host activity when the view is built and removed in onDestroyView, so it
     * only reacts while the view exists.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO");
        intentFilter.addAction("com.alvonor.yctlw.fragments.VideoReviseErrorChildFragment.QUESTION_STATE");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO")) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // The pId extra is dereferenced here, so a sender must include it; only a redo for
                // this same pId and qId is handled.
                if (pId.equals(VideoReviseErrorFragment.this.pId) && VideoReviseErrorFragment.this.qId.equals(qId)) {
                    isInitiative = true;
                    redoQuestion();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.VideoReviseErrorChildFragment.QUESTION_STATE")) {
                String qType = intent.getStringExtra("qType");
                // Matches the key sent with REDO_ALL, so only this group's pages are counted.
                if (qType.equals(VideoReviseErrorFragment.this.pId + VideoReviseErrorFragment.this.qId + addType + type)) {
                    boolean submit = intent.getBooleanExtra("submit", false);
                    boolean right = intent.getBooleanExtra("right", false);
                    // A correct answer is checked at once, and a wrong one only after the tip is
                    // confirmed; states that are not submitted are ignored.
                    if (submit) {
                        if (right) {
                            checkDataSubmit();
                        } else {
                            if (errorTipDialog == null) {
                                // Built once and reused; with cancel hidden and outside touches
                                // off, the sure button is the only way on, and it runs the check.
                                errorTipDialog = new MessageDialog(getActivity(), "好可惜,选错了", 1);
                                errorTipDialog.setCancelVisibility(View.GONE);
                                errorTipDialog.setTouchOutside(false);
                                errorTipDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        checkDataSubmit();
                                    }

                                    @Override
                                    public void onCancelClick(int d) {

                                    }
                                });
                            }
                            errorTipDialog.show();
                        }
                    }
                }
            }
        }
    };


    /**
     * Every submitted wrong question is reset: the user answer is set to the title, the score to
     * 0, submit is cleared and the cursors are removed. The pager then moves to the first of them.
     * On the same page no selection event fires, so swiping is set directly. REDO_ALL is still
     * sent when no question was reset.
     */
    private void redoQuestion() {
        int redoPosition = -1;
        for (int i = 0; i < childList.size(); i++) {
            VideoReviseErrorEntity.Child child = childList.get(i);
            if (child.isSubmit() && !child.isRight()) {
                child.setUserAnswer(child.getTitle());
                child.setScore(0);
                child.setSubmit(false);
                child.setAnswerCursors(null);
                if (redoPosition == -1) {
                    redoPosition = i;
                }
            }
        }
        if (redoPosition != -1) {
            errorEntity.setPosition(redoPosition);
            if (redoPosition != pagePosition) {
                videoChoiceViewPager.setCurrentItem(redoPosition);
            } else {
                Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(childList.get(pagePosition))[0], isInitiative);
            }
        }
        // pagePosition is read when the posted runnable runs, after the page change above has
        // taken effect.
        videoChoiceViewPager.post(() -> sendRedoAllBroadcast(pagePosition));
    }

    private void sendRedoAllBroadcast(int pagePosition) {
        Intent intent = new Intent();
        intent.setAction(REDO_ALL);
        intent.putExtra("qType", pId + qId + addType + type);
        intent.putExtra("pagePosition", pagePosition);
        getContext().sendBroadcast(intent);
    }

    private void saveData() {
        // Writes the whole entity under the keys initData reads, so answers and the current page
        // survive leaving the screen.
        if (type == 0) {
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, videoId, uId, type, sType, GsonUtils.objectToString(errorEntity), addType);
        }
    }
}
