/*
 * Shows a pager of spelling items for one question group, one child page per item, and coordinates
 * with the hosting activity and the child pages only through system broadcasts. initData loads the
 * group saved in shared preferences or, if none, from the network, and initViewPager then builds
 * the pages and restores the saved position. Child pages report each submission to stateReceiver,
 * which calls onFinish. onFinish then shows an unsubmitted item, continues a redo pass over wrong
 * items, or tells the parent the group is done. The group, with its flags and current position, is
 * saved back when the view is destroyed.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.PhonicsSpell;
import com.alvonor.yctlw.entity.PhonicsSpellEntity;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.ViewPagerSlide;
import com.alvonor.yctlw.views.MessageDialog;

import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;

import java.util.List;

@SuppressLint("NonConstantResourceId")
public class PhonicsSpellFragment extends BaseFragment {

    /**
     * Actions this fragment broadcasts; each carries the current page index as the "position"
     * extra, and the redo one also carries pId, qId and type.
     */
    public static final String ACTION_STATE = "com.alvonor.yctlw.fragments.PhonicsSpellFragment.STATE";
    public static final String ACTION_REDO = "com.alvonor.yctlw.fragments.PhonicsSpellFragment.REDO";
    public static final String ACTION_CLEAR = "com.alvonor.yctlw.fragments.PhonicsSpellFragment.CLEAR";
    public Unbinder unbinder;
    @BindView(R.id.spell_play_bg)
    public View view;
    @BindView(R.id.spell_clear_bt)
    public Button clearBt;
    @BindView(R.id.spell_play_iv)
    public ImageView playIv;
    @BindView(R.id.spell_state_bt)
    public Button stateBt;
    @BindView(R.id.spell_view_pager)
    public ViewPagerSlide viewPager;

    /**
     * Together with courseId, level, type, subType and lessonType these form the key the group is
     * saved under in shared preferences; pId and qId also decide which group-redo broadcasts this
     * fragment reacts to.
     */
    public String pId;
    public String qId;
    public String courseId;
    public String level;
    /**
     * position is the index of the page now shown; the page listener keeps it equal to the
     * position stored in spellEntity.
     */
    public int type, subType, lessonType, position;

    /**
     * Wrong-answer dialog, created on the first wrong submission and reused; it is separate from
     * the loading dialog reached through super.dialog.
     */
    public MessageDialog dialog;
    public SyntheticAudio audio;
    public AnimationDrawable playAnimation;
    public int pPosition;// p 对应的position

    public PhonicsSpellEntity spellEntity;
    public List<PhonicsSpell> spells;

    //是否需要重做
    public boolean redo;
    //重做前记录的最后一个错误item
    public int firstWrongIndex = -1;
    //接下来需要重做的item
    public int nextWrongIndex = -1;

    /**
     * True until the first initData call ends; only that call reads the saved group and calls
     * MusicUtil.createUserDir, so later visibility changes reuse what is in memory.
     */
    public boolean firstLoad = true;

    /**
     * Stores the identifiers straight into fields; they key the saved state, the redo matching and
     * every child page.
     */
    public static PhonicsSpellFragment newInstance(int pPosition, String courseId, int lessonType, int type,
                                                   int subType, String pId, String qId, String level) {
        PhonicsSpellFragment spellFragment = new PhonicsSpellFragment();
        spellFragment.pPosition = pPosition;
        spellFragment.courseId = courseId;
        spellFragment.lessonType = lessonType;
        spellFragment.type = type;
        spellFragment.subType = subType;
        spellFragment.pId = pId;
        spellFragment.qId = qId;
        spellFragment.level = level;
        return spellFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phonics_spell_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Registered on every view creation and unregistered in onDestroyView, so the two calls
        // stay paired.
        registerBroadcast();

        audio = new SyntheticAudio(getContext());

        // The play icon's background must be an AnimationDrawable for this cast; playVoice starts
        // and resets it.
        playAnimation = (AnimationDrawable) playIv.getBackground();

        L.d("加载=onCreateView=" + getUserVisibleHint());
        // setUserVisibleHint only loads once a context exists, so a page that is already visible
        // when its view is made loads here instead.
        if (getUserVisibleHint()) {
            initData();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets viewPager and the other views to null, which getDataFromNet checks to drop a
        // reply that arrives late.
        unbinder.unbind();
        getContext().unregisterReceiver(stateReceiver);

        // Saves the whole group as JSON, including submit and right flags and the current
        // position, under the same key initData reads back.
        SharedPreferencesUtil.setQuestionGroups(getContext(), pId, qId, courseId, level, type, subType,
                GsonUtils.objectToString(spellEntity), lessonType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getContext() is null before attach, and initData needs it for preferences and the pager.
        if (isVisibleToUser && getContext() != null) {
            L.d("加载=setUserVisibleHint=" + isVisibleToUser);
            initData();
        }
    }

    @OnClick({R.id.spell_play_bg, R.id.spell_clear_bt, R.id.spell_state_bt})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spell_play_bg:
                playVoice();
                break;
            case R.id.spell_clear_bt:
                // Clearing is ignored once the current item has been submitted.
                if (spells.get(position).isSubmit()) return;
                onClear();
                break;
            case R.id.spell_state_bt:
                onState();
                break;
            default:
                break;
        }
    }

    //发送状态改变广播
    private void onState() {
        Intent intent = new Intent();
        intent.setAction(ACTION_STATE);
        intent.putExtra("position", position);
        getContext().sendBroadcast(intent);
    }

    //清除广播
    private void onClear() {
        Intent intent = new Intent();
        intent.setAction(ACTION_CLEAR);
        intent.putExtra("position", position);
        getContext().sendBroadcast(intent);
    }

    //发送重做广播
    private void onRedo() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.setAction(ACTION_REDO);
        getContext().sendBroadcast(intent);
    }

    //检查所有item的完成情况，决定跳转到哪个item或通知下一题
    private void onFinish() {
        // Items are scanned in order and the scan stops at the first unsubmitted one, so wrong
        // items after it are not seen. Outside a redo pass firstWrongIndex is overwritten for each
        // wrong item and ends on the last, while nextWrongIndex keeps the first. Example:
        // submitted items right, wrong, right, wrong give firstWrong 1, nextWrongIndex 1 and
        // firstWrongIndex 3.
        int allSubmitted = 1;// 1表示全部已提交，0表示有未提交的
        int unsubmittedIndex = 0;
        int firstWrong = -1;

        for (int i = 0; i < spells.size(); i++) {
            PhonicsSpell spell = spells.get(i);
            //是否完成
            if (!spell.isSubmit()) {
                allSubmitted = 0;
                unsubmittedIndex = i;
                break;
            }
            if (!spell.isRight()) {
                if (nextWrongIndex == -1) {
                    nextWrongIndex = i;
                }
                if (firstWrong == -1) {
                    firstWrong = i;
                }
                if (!redo) {
                    firstWrongIndex = i;
                }
            }
        }

        // A redo pass goes on while the page just redone is not the last recorded wrong item and
        // not the final page. Example: wrong items 1 and 3, item 1 just redone:
        // getNextWrongIndex(1) skips the right item 2 and returns 3, which is reopened and shown.
        // After item 3 is redone, position equals firstWrongIndex, so the pass ends.
        if (redo) {
            int lastWrongIndex = firstWrongIndex;
            int current = position;
            if (lastWrongIndex != current && lastWrongIndex != -1 && current != spells.size() - 1) {
                int nextIndex = getNextWrongIndex(nextWrongIndex);
                spells.get(nextIndex).setSubmit(false);
                viewPager.setCurrentItem(nextIndex);
                onRedo();
            } else {
                // Clears the redo state and runs the normal check once more; with redo false this
                // branch cannot be entered again.
                redo = false;
                nextWrongIndex = -1;
                firstWrongIndex = -1;
                onFinish();
            }
        } else if (allSubmitted != 0) {
            // nextType 0 means no item was wrong; 1 means some were, and nextWrongIndex is set to
            // the first of them so a later group-redo broadcast starts there.
            if (firstWrong == -1) {
                //通知下一个状态，题目效果已做完
                sendNextQuestionBroadcast(0);
            } else {
                nextWrongIndex = firstWrong;
                sendNextQuestionBroadcast(1);
            }
        } else {
            // Some item is still unsubmitted, so the first such item is shown.
            viewPager.setCurrentItem(unsubmittedIndex);
        }
    }

    /**
     * 找到下一个未完成或错误的item
     */
    private int getNextWrongIndex(int pos){
        // Returns the first index after pos whose item is not both submitted and right, recording
        // it in nextWrongIndex; if there is none it returns pos and leaves nextWrongIndex as it
        // was.
        for(int i = pos+1; i<spells.size(); i++){
            PhonicsSpell spell = spells.get(i);
            if (spell.isSubmit() && spell.isRight()) {
                continue;
            }
            nextWrongIndex = i;
            return i;
        }
        return pos;
    }

    private String getChatId() {
        // Joins pId, qId and the first entry of Utils.getLIds() with no separator; it goes out as
        // the "lId" extra.
        return pId + qId + Utils.getLIds()[0];
    }

    private void sendNextQuestionBroadcast(int next) {
        Intent intent = new Intent();
        intent.putExtra("nextType", next);
        intent.putExtra("lId", getChatId());
        intent.setAction("com.alvonor.yctlw.fragments.PhonicsFragment.NEXT_QUESTION");
        getContext().sendBroadcast(intent);
    }

    /**
     * 获取item的提交和正确状态
     */
    private boolean[] getSelectedState(PhonicsSpell spell) {
        // Index 0 holds the submit flag and index 1 the right flag.
        boolean[] result = new boolean[2];
        result[0] = spell.isSubmit();
        result[1] = spell.isRight();
        return result;
    }

    private void getDataFromNet() {
        GetNewWordHttps request = new GetNewWordHttps();
        request.setWordLisntener(new InterfaceUtils.WordLisntener() {
            @Override
            public void onSuccess(List<CourseWordUtil> data) {
                // A null viewPager means the view was unbound before the reply came, so only the
                // loading dialog is closed.
                if (viewPager == null) {
                    PhonicsSpellFragment.super.dialog.dismiss();
                    return;
                }
                if (data != null) {
                    // Items are built from the returned words for this course; an empty result
                    // leaves spellEntity null, so the next initData fetches again.
                    List<PhonicsSpell> spells = QuestionGroupsDataHelper.getPhonicsSpell(data, courseId);
                    if (spells.size() != 0) {
                        spellEntity = new PhonicsSpellEntity();
                        spellEntity.setPhonicsSpells(spells);
                        // initViewPager closes the loading dialog itself once the pages are set
                        // up.
                        initViewPager();
                    } else {
                        PhonicsSpellFragment.super.dialog.dismiss();
                    }
                } else PhonicsSpellFragment.super.dialog.dismiss();
            }

            @Override
            public void onFail(String code, String msg) {
                // Code "2000" goes to repeatLogin instead of a toast. The loading dialog closes
                // in both cases.
                if ("2000".equals(code)) {
                    repeatLogin();
                } else {
                    L.t(getContext(), msg);
                }
                PhonicsSpellFragment.super.dialog.dismiss();
            }
        });
        request.getWords(courseId);
    }

    private void initViewPager() {
        spells = spellEntity.getPhonicsSpells();
        // getItem's parameter hides the position field, so each child gets its own index rather
        // than the current page.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return spells.size();
            }

            @Override
            public Fragment getItem(int position) {
                return PhonicsSpellChildFragment.newInstance(spells.get(position),
                        position,
                        courseId, lessonType, type, subType, pId, qId, level);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // position here is the field; it and the stored entity position only change when
                // the page really changes.
                if (position != pos) {
                    position = pos;
                    spellEntity.setPosition(pos);
                }

                sendWordNumBroadcast();

                // 判断是否可以滑动
                Utils.setViewPagerSlide(viewPager, lessonType, getSelectedState(spells.get(pos))[0], redo);

                checkState();
                playVoice();
                // CAN_SCROLL carries type 1 on the first page and 0 on any other.
                if (pos == 0) {
                    sendCanScrollBroadcast(1);
                } else {
                    sendCanScrollBroadcast(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        position = spellEntity.getPosition();
        // ViewPager does not report selecting the page it starts on, so for position 0 the
        // listener's steps are repeated here by hand; any other saved position goes through
        // setCurrentItem and the listener.
        if (position == 0) {
            Utils.setViewPagerSlide(viewPager, lessonType, getSelectedState(spells.get(position))[0], redo);
            sendWordNumBroadcast();
            playVoice();
            checkState();
            sendCanScrollBroadcast(1);
        } else {
            viewPager.setCurrentItem(position);
        }
        // Closes BaseFragment's loading dialog (super.dialog), not this class's wrong-answer
        // dialog.
        super.dialog.dismiss();
    }

    private void checkState() {
        // The button reads redo for a submitted item and submit otherwise.
        if (spells.get(position).isSubmit()) {
            stateBt.setText(getText(R.string.redo));
        } else {
            stateBt.setText(getText(R.string.submit));
        }
    }

    private void initData() {
        if (firstLoad) {
            String spellEntityStr = SharedPreferencesUtil.getQuestionGroups(getActivity().getApplicationContext(), pId, qId,
                    courseId, level, type, subType, lessonType);
            spellEntity = GsonUtils.stringToBean(spellEntityStr, PhonicsSpellEntity.class);

            MusicUtil.createUserDir(getContext());
        }

        // spellEntity is null when nothing was saved or parsing gave null, and then the group is
        // fetched behind a loading dialog.
        if (spellEntity == null) {
            initBaseLoadingDialog();
            super.dialog.show();
            getDataFromNet();
        } else {
            // A fragment that becomes visible again with pages already built only re-sends the
            // word count and replays the word.
            if (firstLoad || viewPager.getAdapter() == null) {
                initViewPager();
            } else {
                sendWordNumBroadcast();
                playVoice();
            }
        }

        firstLoad = false;
    }


    private void playVoice() {
        // Speaks the current item's word name and phonogram, each passed through
        // getPhonicsTrueWord first; the icon animates from onStart until onCompleted or onError
        // resets it to frame 0.
        audio.startSpeaking(QuestionGroupsDataHelper.getPhonicsTrueWord(spells.get(position).getWordUtil().getWordName()),
                QuestionGroupsDataHelper.getPhonicsTrueWord(spells.get(position).getWordUtil().getWordPhonogram()),
                new SyntheticAudioListener() {
                    @Override
                    public void onError(String error) {
                        playAnimation.selectDrawable(0);
                        playAnimation.stop();
                    }

                    @Override
                    public void onStart() {
                        playAnimation.start();
                    }

                    @Override
                    public void onCompleted(MediaPlayer mediaPlayer) {
                        playAnimation.selectDrawable(0);
                        playAnimation.stop();
                    }
                });
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // The first action carries each child page's submission; the second asks for a redo of a
        // question group.
        intentFilter.addAction("com.alvonor.yctlw.fragments.PhonicsSpellChildFragment.STATE");
        intentFilter.addAction("com.alvonor.yctlw.activitys.PhonicsActivity.GROUP_CHECKPOINT_REDO");
        getContext().registerReceiver(stateReceiver, intentFilter);
    }

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.PhonicsSpellChildFragment.STATE")) {
                boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                boolean isRight = intent.getBooleanExtra("isRight", false);
                // A wrong submission shows the dialog and calls onFinish only on confirm; a right
                // one calls onFinish at once. An unsubmitted state only refreshes the button text.
                if (isSubmit) {
                    if (!isRight) {
                        if (dialog == null) {
                            // Built without a cancel button or outside-touch dismissal, so the
                            // only way on is confirm.
                            dialog = new MessageDialog(getActivity(), getString(R.string.tip), getString(R.string.confirm),
                                    Gravity.BOTTOM);
                            dialog.setTouchOutside(false);
                            dialog.setCancelVisibility(View.GONE);
                            dialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onCancelClick(int viewType) {

                                }

                                @Override
                                public void onSureClick() {
                                    onFinish();
                                }
                            });
                        }
                        dialog.show();
                        dialog.initData("单词拼写错误");
                    } else {
                        onFinish();
                    }
                }
                checkState();
            } else if ("com.alvonor.yctlw.activitys.PhonicsActivity.GROUP_CHECKPOINT_REDO".equals(intent.getAction())) {
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // Only the group whose pId and qId both match reacts; nextWrongIndex must already
                // point at an item, which onFinish sets before sending nextType 1.
                if (pId.equals(PhonicsSpellFragment.this.pId) && qId.equals(PhonicsSpellFragment.this.qId)) {
                    redo = true;
                    // Reopens that item and shows it unless it is already the current page, then
                    // onRedo tells listeners.
                    spells.get(nextWrongIndex).setSubmit(false);
                    if (nextWrongIndex != position) {
                        viewPager.setCurrentItem(nextWrongIndex);
                    }
                    onRedo();
                }
            }
        }
    };

    private void sendWordNumBroadcast() {
        L.d("加载=sendWordNumBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.alvonor.yctlw.activitys.PhonicsActivity.WORD_NUM");
        // Reports the current index, the item count and pPosition.
        intent.putExtra("position", position);
        intent.putExtra("num", spells.size());
        intent.putExtra("pPosition", pPosition);
        getContext().sendBroadcast(intent);
    }

    private void sendCanScrollBroadcast(int type) {
        Intent intent = new Intent();
        intent.setAction("CAN_SCROLL");
        intent.putExtra("type", type);
        getContext().sendBroadcast(intent);
    }
}
