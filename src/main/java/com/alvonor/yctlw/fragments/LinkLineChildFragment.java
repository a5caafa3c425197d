/*
 * Shows one line-matching question inside a set of pages and keeps its answer in a
 * LinkLineEntity.LineChild from which the view is redrawn. LinkLineView reports each submission to
 * the listener set in onCreateView. That listener stores the result, lines and score on child,
 * then either offers a retry through a dialog or closes the question. Closing may send the score
 * to the server and always broadcasts QUESTION_STATE so the page's status can change. A REDO_ALL
 * broadcast carrying the same qType key resets the retry count and redraws. All fields come from
 * newInstance, so a recreated page shows an empty layout.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.LinkLineEntity;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.link_line_view.LinkLineBean;
import com.alvonor.yctlw.views.link_line_view.LinkLineView;

import java.util.Iterator;
import java.util.List;

public class LinkLineChildFragment extends BaseFragment {

    LinkLineView lineView;
    Button redoBt;
    Button sureBt;

    Unbinder unbinder;

    /**
     * Action of the broadcast sent by sendQuestionStateBroadcast; receivers tell pages apart by
     * its qType extra.
     */
    public static final String QUESTION_STATE = "com.alvonor.yctlw.fragments.LinkLineChildFragment.QUESTION_STATE";

    private String mId;//模块id
    private int questionNum;//一个模块的总题目数
    private int type;//状态
    private LinkLineEntity.LineChild child;
    private MessageDialog errorMessageDialog;
    private String uId;
    private String pId;//题目id-所有的
    private String qId;//题目id-单个
    private int sType;//识别类型
    private int addType;//做题类型
    private int parentPosition;

    //剩余机会次数
    private int errorNum = 2;

    public static LinkLineChildFragment newInstance(LinkLineEntity.LineChild child, int questionNum, int parentPosition, String mId, int type, String uId, String pId, String qId, int sType, int addType) {
        LinkLineChildFragment linkLineChildFragment = new LinkLineChildFragment();
        linkLineChildFragment.child = child;
        linkLineChildFragment.mId = mId;
        linkLineChildFragment.questionNum = questionNum;
        linkLineChildFragment.type = type;
        linkLineChildFragment.uId = uId;
        linkLineChildFragment.pId = pId;
        linkLineChildFragment.qId = qId;
        linkLineChildFragment.sType = sType;
        linkLineChildFragment.addType = addType;
        linkLineChildFragment.parentPosition = parentPosition;
        return linkLineChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_link_line_child, container, false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (child == null)
            return inflate;
        unbinder = ButterKnife.bind(this, inflate);

        // This is registered on every onCreateView that builds the page and unregistered in
        // onDestroyView, so the two must stay paired.
        registerMyReceiver();

        // Called by LinkLineView with the result, a score, and the new and previous line lists.
        lineView.setOnChoiceResultListener((result, score, linkBeanList, oldLinkBeanList) -> {
            //操作回调修改数据
            setQuestionSubmit(true);
            setQuestionRight(result);
            child.setNewLinkLineBean(linkBeanList);
            child.setOldLinkLineBean(oldLinkBeanList);

            //错误弹窗
            if (!result && errorNum != 1) {
                // First wrong answer: 2 becomes 1, and the dialog reports one chance left.
                errorNum--;
                initErrorMessageDialog("做错了,还剩余" + errorNum + "机会");
            } else {
                //计算得分-可能会有选对半个情况
                setQuestionScore(Utils.mul(score, 1.0));

                //提交服务器
                if (type == 0) {
                    // Reached for a right answer or when no retry is left. Only type 0 sends to
                    // the server; for example, qid 12 with score 1.0 sends "12-1.0".
                    String r = child.getQid() + "-" + getQuestionScore();
                    OkhttpUtil.submitOneQuestion(r, addType);
                }

                // submit is always true here and right carries the result, so a closed wrong
                // answer is reported as submitted and wrong.
                sendQuestionStateBroadcast(true, result);
            }
        });

        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered and bound nothing.
        if (child == null)
            return;
        unbinder.unbind();
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is redrawn from child on each resume, so the lines survive paging away and
        // back. A recreated page has no child and nothing to draw.
        if (child == null)
            return;
        lineView.setData(child.getLinkDataBeans(), child.getNewLinkLineBean(), child.getOldLinkLineBean(), child.isSubmit());
    }

    /**
     * 加载该界面
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // lineView is bound only when child is set, so a non-null lineView means child can be
        // read. Before the view exists, onResume draws instead.
        if (isVisibleToUser && lineView != null) {
            lineView.setData(child.getLinkDataBeans(), child.getNewLinkLineBean(), child.getOldLinkLineBean(), child.isSubmit());
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.redo_bt:
                redoQuestion(0);
                break;
            case R.id.sure_bt:
                lineView.setSubmit(true);
                break;
        }
    }

    /**
     * 获取题目是否提交
     */
    private boolean isSubmit() {
        return child.isSubmit();
    }

    /**
     * 获取题目得分
     */
    private double getQuestionScore() {
        return child.getScore();
    }

    private void initErrorMessageDialog(String message) {

        // The dialog is created once and reused; only its message and type change for each error.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.TOP);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);

            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Type 0, set just after show below, redoes the question and keeps the right
                    // lines.
                    if (errorMessageDialog.getType() == 0) {
                        //重做
                        redoQuestion(1);
                    } else {
                        setQuestionSubmit(true);
                        sendQuestionStateBroadcast(isSubmit(), getQuestionRight());
                    }
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
        }

        errorMessageDialog.show();
        errorMessageDialog.initData(message);
        //设置状态
        errorMessageDialog.setType(0);
    }

    /**
     * 获取题目是否作对了
     */
    private boolean getQuestionRight() {
        return child.isRight();
    }

    /**
     * 数据保存好了发送广播修改对应题的图标
     */
    private void sendQuestionStateBroadcast(boolean submit, boolean right) {
        //发送广播修改图标
        Intent intent = new Intent();
        intent.setAction(QUESTION_STATE);
        intent.putExtra("submit", submit);
        intent.putExtra("right", right);
        // qType joins pId, qId, addType and type as text; "p1", "q2", 3 and 0 give "p1q230". The
        // REDO_ALL receiver matches on the same key.
        intent.putExtra("qType", pId + qId + addType + type);
        getContext().sendBroadcast(intent);
    }

    /**
     * 设置题目是否作对
     */
    private void setQuestionRight(boolean questionRight) {
        child.setRight(questionRight);
    }

    /**
     * 设置题目是否提交
     */
    private void setQuestionSubmit(boolean submit) {
        child.setSubmit(submit);
    }

    /**
     * 重做题目
     *
     * @param type 0全部重做，1保留对的线
     */
    private void redoQuestion(int type) {
        // Any redo reopens the question: not submitted, not right, score 0.
        setQuestionSubmit(false);
        setQuestionRight(false);
        setQuestionScore(0.0);
        if (type == 1) {
            //保留对的线
            List<LinkLineBean> newLinkLineBean = child.getNewLinkLineBean();
            if (newLinkLineBean != null) {
                // An Iterator lets wrong lines be removed while the list is walked; null entries
                // are skipped and kept.
                Iterator<LinkLineBean> iterator = newLinkLineBean.iterator();
                while (iterator.hasNext()) {
                    LinkLineBean next = iterator.next();
                    if (next != null) {
                        if (next.isRight()) {
                            //恢复正常
                            next.setRight(false);
                            // Kept lines are set back to not right and recoloured with a fixed
                            // blue.
                            next.setColorString("#21B0FF");
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
            child.setNewLinkLineBean(newLinkLineBean);
        } else {
            child.setNewLinkLineBean(null);
        }
        // The previous line list is always cleared, then the view is redrawn unsubmitted from
        // child.
        child.setOldLinkLineBean(null);
        lineView.setData(child.getLinkDataBeans(), child.getNewLinkLineBean(), child.getOldLinkLineBean(), child.isSubmit());
    }

    /**
     * 设置题目得分
     */
    private void setQuestionScore(double score) {
        child.setScore(score);
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alvonor.yctlw.fragments.LinkLineFragment.REDO_ALL");
        // Registered on the activity; myReceiver is already set by its field initializer when the
        // fragment is constructed.
        getActivity().registerReceiver(myReceiver, filter);
    }

    //重做所有题mReceiver
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.alvonor.yctlw.fragments.LinkLineFragment.REDO_ALL")) {
                String qType = intent.getStringExtra("qType");
                int pagePosition = intent.getIntExtra("pagePosition", 0);

                //duan点题型,相对应的片段刷新即可，因为监听在一个界面
                if ((pId + qId + addType + type).equals(qType)) {
                    // The retry count goes back to 2 and the view is redrawn from whatever child
                    // now holds; child itself is not cleared here.
                    errorNum = 2;
                    lineView.setData(child.getLinkDataBeans(), child.getNewLinkLineBean(), child.getOldLinkLineBean(), child.isSubmit());
                }
            }
        }
    };

}
