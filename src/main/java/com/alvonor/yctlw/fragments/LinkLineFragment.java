/*
 * Hosts a pager of link-line questions, with one child fragment per question, built from a group
 * that is either restored as JSON from shared preferences or fetched over the network. Each child
 * reports a submission by broadcast. The receiver then scans the submit and right flags of every
 * child to decide whether to move to the first unanswered question, step through the wrong ones,
 * or broadcast a checkpoint result. A group redo broadcast resets the wrong answers and tells the
 * children to refresh. On view destruction the entity, including the current page, is saved back,
 * but only when type is 0.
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

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.LinkLineEntity;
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
import com.alvonor.yctlw.views.link_line_view.LinkLineBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 连连看
 */
public class LinkLineFragment extends BaseFragment {

    /**
     * Action of the broadcast sent after a redo, and its "qType" extra is the pId, qId, addType
     * and type concatenation that identifies this group.
     */
    public static final String REDO_ALL = "com.alvonor.yctlw.fragments.LinkLineFragment.REDO_ALL";

    Unbinder unbinder;
    ViewPagerSlide videoChoiceViewPager;

    private String videoId, uId, qType;
    private int addType;
    // 实际id
    private String pId, qId;
    // 对应某个组
    private int type, sType;
    // 分组数据
    private LinkLineEntity linkLineEntity;
    /**
     * Taken from linkLineEntity in initFragment, and the adapter, the scans and the redo all index
     * it by pager position.
     */
    private List<LinkLineEntity.LineChild> lineChildList;
    // 获取题目工具
    private OkhttpQuestionUtil okhttpQuestionUtil;
    // 当前页面
    private int pagePosition;
    // 错误提示框
    private MessageDialog errorTipDialog;
    /**
     * Stays true until the first result below the threshold is broadcast. After that, a later
     * wrong submission first moves to the next wrong question and only re-broadcasts the result
     * when there is nowhere further to go.
     */
    private boolean isErrorTip = true;
    // 是否主动重做
    private boolean isInitiative;
    // 错误题目的结束、开始位置
    private int errorEndPosition = -1, errorStartPosition = -1;

    private int errorCountNum = 3;

    /**
     * The fields are set directly and also copied into the arguments, so onCreate can restore them
     * when the system recreates the fragment without calling this factory.
     */
    public static LinkLineFragment getInstance(String videoId, String uId, int addType, String qType,
                                               String pId, String qId, int type, int sType) {
        LinkLineFragment linkLineFragment = new LinkLineFragment();
        linkLineFragment.videoId = videoId;
        linkLineFragment.uId = uId;
        linkLineFragment.addType = addType;
        linkLineFragment.qType = qType;
        linkLineFragment.pId = pId;
        linkLineFragment.qId = qId;
        linkLineFragment.type = type;
        linkLineFragment.sType = sType;
        Bundle args = new Bundle();
        args.putString("videoId", videoId);
        args.putString("uId", uId);
        args.putInt("addType", addType);
        args.putString("qType", qType);
        args.putString("pId", pId);
        args.putString("qId", qId);
        args.putInt("type", type);
        args.putInt("sType", sType);
        linkLineFragment.setArguments(args);
        return linkLineFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            videoId = args.getString("videoId");
            uId = args.getString("uId");
            addType = args.getInt("addType");
            qType = args.getString("qType");
            pId = args.getString("pId");
            qId = args.getString("qId");
            type = args.getInt("type");
            sType = args.getInt("sType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_choice_fragment, container, false);
        // Binding has to come before initData, because initFragment may run right away and it sets
        // the adapter on the bound pager.
        unbinder = ButterKnife.bind(this, view);
        initBaseLoadingDialog();
        registerMyReceiver();
        initData();
        return view;
    }

    private void initData() {
        // The lookup uses the same ids and types that saveData writes under, so a restored entity
        // also brings back the saved page position.
        String questionGroupsString = SharedPreferencesUtil.getQuestionGroups(getContext(), pId, qId, videoId, uId, type, sType, addType);
        linkLineEntity = GsonUtils.stringToBean(questionGroupsString, LinkLineEntity.class);
        if (linkLineEntity == null) {
            // 本地没有数据, 从网络获取
            getLinkLineQuestion();
        } else {
            initFragment();
        }
    }

    // 获取连连看 题目
    private void getLinkLineQuestion() {
        // The util and its listener are built once and then reused, so a repeated call only posts
        // the request again.
        if (okhttpQuestionUtil == null) {
            okhttpQuestionUtil = new OkhttpQuestionUtil(videoId, qType);
            okhttpQuestionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
                @Override
                public void onSuccess(List<QuestionUtils> questionUtils, String eventData) {
                    if (questionUtils != null && questionUtils.size() > 0) {
                        List<LinkLineEntity.LineChild> lineChildList = new ArrayList<>();
                        LinkLineEntity.LineChild lineChild;
                        for (QuestionUtils ql : questionUtils) {
                            lineChild = SentenceDataHelperUtil.getLineChild(ql);
                            // Conversion is all or nothing: if any question cannot be turned into
                            // a child, a toast is shown and no entity or pager is built from the
                            // partial list.
                            if (lineChild == null) {
                                L.t(getContext(), "数据错误");
                                return;
                            }
                            lineChildList.add(lineChild);
                        }

                        linkLineEntity = new LinkLineEntity();
                        linkLineEntity.setLineChildList(lineChildList);
                        initFragment();

                    }
                }

                @Override
                public void onError(String errorCode) {
                    dialog.dismiss();
                    // Error code "2000" leads to repeatLogin, and any other code only shows the
                    // generic error toast.
                    if ("2000".equals(errorCode)) {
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
        lineChildList = linkLineEntity.getLineChildList();

        // Each child gets its own question, the list size and its index. Because restoreState is
        // overridden with an empty body, pager state saved by the system is ignored, and the
        // starting page comes from the entity instead.
        videoChoiceViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return LinkLineChildFragment.newInstance(lineChildList.get(position), lineChildList.size(),
                        position, videoId, type, uId, pId, qId, sType, addType);
            }

            @Override
            public int getCount() {
                return lineChildList.size();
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
                // Each page change is written into the entity, which saveData persists. The slide
                // setting is then recomputed from addType, that question's submit flag and
                // isInitiative.
                pagePosition = position;
                linkLineEntity.setPosition(pagePosition);
                Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(lineChildList.get(pagePosition))[0], isInitiative);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Setting the adapter does not fire onPageSelected, and setCurrentItem(0) on a pager
        // already at 0 would not fire it either. So page 0 gets its slide setting applied
        // directly, and any other page gets it through the listener.
        pagePosition = getPosition();
        if (pagePosition == 0) {
            Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(lineChildList.get(pagePosition))[0], isInitiative);
        } else {
            videoChoiceViewPager.setCurrentItem(pagePosition);
        }

        dialog.dismiss();
    }

    /**
     * Packs the two flags so that callers read [0] for submitted and [1] for right.
     */
    private boolean[] initSubmitAndRight(LinkLineEntity.LineChild lineChild) {
        boolean[] submitAndRight = new boolean[2];
        submitAndRight[0] = lineChild.isSubmit();
        submitAndRight[1] = lineChild.isRight();
        return submitAndRight;
    }

    private int getPosition() {
        return linkLineEntity.getPosition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The answers are saved before the views are unbound and the receiver is removed.
        saveData();
        unbinder.unbind();
        getContext().unregisterReceiver(myReceiver);
    }


    // 检查 提交情况
    private void checkDataSubmit() {
        // Scans the children in order and stops at the first unsubmitted one, counting right
        // answers and noting wrong ones along the way. errorStartIndex is local to one call, but
        // errorStartPosition and errorEndPosition are fields, so their values carry across calls
        // and across the redo walk.
        int index = 0;
        // 做对个数
        int rightCount = 0;

        boolean isAllSubmit = true;
        // 错误题目开始的位置
        int errorStartIndex = -1;
        for (int i = 0; i < lineChildList.size(); i++) {
            boolean[] submitAndRight = initSubmitAndRight(lineChildList.get(i));
            boolean submit = submitAndRight[0];
            boolean right = submitAndRight[1];
            if (!submit) {
                // 第一个未提交的题目位置
                index = i;
                isAllSubmit = false;
                break;
            }

            if (right) {
                // 做对
                rightCount++;
            } else {
                // 记录第一个做错的题目位置
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                // 记录第一个做错的题目位置
                if (errorStartIndex == -1) {
                    errorStartIndex = i;
                }
                if (!isInitiative) {
                    // 记录最后一个做错题目的位置
                    errorEndPosition = i;
                }
            }
        }

        // 主动检查错误
        if (isInitiative) {
            // While walking the redo, errorEndPosition is not updated, so it keeps the value from
            // the last normal scan. When the walk ends, the flags are reset and the method calls
            // itself with isInitiative false; that call takes the normal branch, so it recurses
            // only once.
            if (errorEndPosition == pagePosition || errorEndPosition == -1 || pagePosition == lineChildList.size() - 1) {
                // 1. 最后一个错误 与 当前所在位置相同
                // 2. 没有找到可导航的错误
                // 3. 最后一页不在导航过去了
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
            }
        } else {
            // The pass test uses integer percent. With 5 questions and 4 right, 400/5 = 80, which
            // passes. With 7 of 9 right, 700/9 = 77, which fails. With zero right, the rightCount
            // guard fails it before any division.
            if (isAllSubmit) {
                // 全部做完处理
                if (rightCount != 0 && ((rightCount * 100) / lineChildList.size() >= 80)) {
                    // 题目至少有一个对的,并且正确率在80%以上 ,正确继续
                    if (errorStartIndex == -1) {
                        // 1. 一个错误都没有
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 0, getLIdType());
                    } else {
                        // 2. 正确率超过80%,但有错误的题目
                        // 开启 下一关 按钮
                        // 定位到开始错误的位置
                        errorStartPosition = errorStartIndex;
                        // With some wrong answers but a passing rate, the open broadcast is sent
                        // first and then the checkpoint broadcast with code 2. A clean pass sends
                        // code 0 only, and a failing rate sends code 4.
                        SendBroadcastUtil.sendOpenCheckpointNextBroadcast(getContext());
                        // 指定 下一关 (错误题目的起始位置)
                        SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 2, getLIdType());
                    }
                } else {
                    // 错误答案提示
                    if (!isErrorTip) {
                        // From the second failing result on, the pager moves to the next wrong or
                        // unanswered question and returns without broadcasting. It broadcasts only
                        // when the current page is the last wrong one or the last page.
                        if (pagePosition != errorEndPosition && pagePosition != lineChildList.size() - 1) {
                            videoChoiceViewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                            return;
                        }
                    }

                    // 记录错误题目的起始位置
                    errorStartPosition = errorStartIndex;
                    isErrorTip = false;
                    // 正确率不足80%
                    SendBroadcastUtil.sendCheckpointNextBroadcast(getContext(), 4, getLIdType());
                }
            } else {
                // Not everything is submitted yet, so the pager moves to the first unanswered
                // question that the scan found.
                videoChoiceViewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Searches strictly after index for the first question that is unsubmitted or wrong, and moves
     * errorStartPosition to it. For example, with index 2, question 3 right and question 4 wrong,
     * it returns 4. If no such question exists, index is returned unchanged.
     */
    private int getNextErrorPosition(int index) {
        int errorIndex = index;
        ++index;
        for (int i = index; i < lineChildList.size(); i++) {
            boolean[] submitAndRight = initSubmitAndRight(lineChildList.get(i));
            boolean submit = submitAndRight[0];
            boolean right = submitAndRight[1];
            if (!submit || submit && !right) {
                // 1. 没有提交
                // 2. 提交但错误的
                errorIndex = i;
                errorStartPosition = i;
                break;
            }
        }
        return errorIndex;
    }

    /**
     * String concatenation with a constant suffix, so pId "p" and qId "q" give "pq1".
     */
    private String getLIdType() {
        return pId + qId + 1;
    }

    /**
     * 注册 接收器
     */
    private void registerMyReceiver() {
        // Listens for the group redo and for child state changes. It is registered in onCreateView
        // and removed in onDestroyView, so it only reacts while the view exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO");
        intentFilter.addAction("com.alvonor.yctlw.fragments.LinkLineChildFragment.QUESTION_STATE");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 重做错误的题目
     */
    private void redoQuestion() {
        // 定位到第一个做错的位置
        int position = -1;
        // For each submitted but wrong child, the score, the submit flag and the old answer are
        // cleared. Among its new link beans, the right ones are kept but marked not right with the
        // default colour, and the others are removed. The first such index becomes the page to
        // show.
        LinkLineEntity.LineChild lineChild;
        for (int i = 0; i < lineChildList.size(); i++) {
            lineChild = lineChildList.get(i);
            if (lineChild.isSubmit() && !lineChild.isRight()) {
                lineChild.setScore(0.0);
                lineChild.setSubmit(false);
                lineChild.setOldLinkLineBean(null);
                List<LinkLineBean> linkLineBeanList = lineChild.getNewLinkLineBean();
                if (linkLineBeanList != null) {
                    // An explicit iterator is used so that beans can be removed while looping;
                    // removing through the list inside a for-each loop would throw
                    // ConcurrentModificationException.
                    Iterator<LinkLineBean> iterator = linkLineBeanList.iterator();
                    while (iterator.hasNext()) {
                        LinkLineBean linkLineBean = iterator.next();
                        if (linkLineBean != null) {
                            if (linkLineBean.isRight()) {
                                linkLineBean.setRight(false);
                                linkLineBean.setColorString("#21B0FF");
                            } else {
                                iterator.remove();
                            }
                        }
                    }
                }
                lineChild.setNewLinkLineBean(linkLineBeanList);
                if (position == -1) {
                    position = i;
                }
            }
        }

        if (position != -1) {
            linkLineEntity.setPosition(position);

            // Moving to another page fires onPageSelected, which applies the slide setting. On the
            // current page that listener does not fire, so the setting is applied here instead.
            if (position != pagePosition) {
                videoChoiceViewPager.setCurrentItem(position);
            } else {
                Utils.setViewPagerSlide(videoChoiceViewPager, addType, initSubmitAndRight(lineChildList.get(pagePosition))[0], isInitiative);
            }

        }

        // The lambda reads pagePosition when it runs from the pager's message queue, after this
        // method returns, so it sends whatever page is current at that point.
        videoChoiceViewPager.post(() -> sendRedoAllBroadcast(pagePosition));

    }

    private void sendRedoAllBroadcast(int position) {
        Intent intent = new Intent();
        intent.setAction(REDO_ALL);
        // For example, pId "p", qId "q", addType 2 and type 0 give "pq20", the same concatenation
        // the receiver uses to match QUESTION_STATE broadcasts.
        intent.putExtra("qType", pId + qId + addType + type);
        intent.putExtra("pagePosition", position);
        getContext().sendBroadcast(intent);
    }


    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.activitys.VideoQuestionActivity.GROUP_CHECKPOINT_REDO")) {
                // 是否是重做
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // A redo is applied only when both pId and qId match this fragment's, and it runs
                // in walk mode by setting isInitiative first.
                if (pId.equals(LinkLineFragment.this.pId) && LinkLineFragment.this.qId.equals(qId)) {
                    isInitiative = true;
                    // 重做
                    redoQuestion();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.LinkLineChildFragment.QUESTION_STATE")) {
                String qType = intent.getStringExtra("qType");
                // Only state changes for this group are handled. A right submission rescans at
                // once. A wrong one shows a one-button dialog, created once and then reused, and
                // rescans only after it is confirmed. Broadcasts with submit false are ignored.
                if (qType.equals(pId + LinkLineFragment.this.qId + addType + LinkLineFragment.this.type)) {
                    boolean submit = intent.getBooleanExtra("submit", false);
                    boolean right = intent.getBooleanExtra("right", false);
                    if (submit) {
                        if (right) {
                            checkDataSubmit();
                        } else {
                            if (errorTipDialog == null) {
                                errorTipDialog = new MessageDialog(getActivity(), "好可惜,选错了", 1);
                                errorTipDialog.setCancelVisibility(View.GONE);
                                errorTipDialog.setTouchOutside(false);
                                errorTipDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                    @Override
                                    public void onSureClick() {
                                        // 关闭后 在执行
                                        checkDataSubmit();
                                    }

                                    @Override
                                    public void onCancelClick(int from) {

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

    // 保存 答题数据
    private void saveData() {
        if (type == 0) {
            // 只有 type 为 0 时保存数据
            String questionGroupsString = GsonUtils.objectToString(linkLineEntity);
            SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, videoId, uId, type, sType, questionGroupsString, addType);
        }

    }

}
