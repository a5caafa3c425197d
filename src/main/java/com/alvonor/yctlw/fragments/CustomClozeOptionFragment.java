/*
 * Shows the choices for one blank of a cloze sentence and writes the picked option into the answer
 * lists of the shared SpotReadSentenceClozeUtil. A level in spotReadClozeSpeed (0, 1 or 2) is
 * computed in initClozeOptionType from a stored setting, the add type and the user's capacity.
 * That level picks which submit flag, option list and answer list apply. At level 1 a tap stores
 * the item text in getMyAnswers; levels 0 and 2 go through initOptionsDialog, which takes a lone
 * option directly or opens a WordModelDialog. Each recorded choice broadcasts CHOICE_OPTION with
 * the page position, and a receiver registered in onCreateView and removed in onDestroy refreshes
 * the list on submit or level-change broadcasts.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.CustomClozeOptionFragmentListAdapter;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.utils.OptionUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SpotReadSentenceClozeUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.WordModelDialog;

import java.util.List;

public class CustomClozeOptionFragment extends Fragment {
    /**
     * Action of the broadcast sent after each recorded choice; the intent carries this fragment's
     * position as "position".
     */
    public static final String CHOICE_OPTION = "com.yctlw.ycwy.fragments.CustomClozeOptionFragment.CHOICE_OPTION";
    /**
     * Zero-based page index, shown as position + 1 out of count.
     */
    private int position;
    private SpotReadSentenceClozeUtil spotReadSentenceClozeUtil;
    private ListView listView;
    private TextView positionTv;
    private int count;
    /**
     * Index of this blank in each of the util's answer and option lists.
     */
    private int optionPosition;
    private CustomClozeOptionFragmentListAdapter adapter;
    /**
     * Level 0, 1 or 2. The default 2 is replaced in initClozeOptionType before the adapter is
     * built.
     */
    private int spotReadClozeSpeed = 2;
    private int clearanceNum;
    private int addType;  //填空类别

    /**
     * Arguments are kept in plain fields rather than a Bundle. An instance the system recreates
     * through the no-arg constructor therefore has a null util, and onCreateView skips all setup.
     */
    public static CustomClozeOptionFragment getInstance(int position, int optionPosition,
                                                        SpotReadSentenceClozeUtil spotReadSentenceClozeUtil, int count, int addType, int clearanceNum) {
        CustomClozeOptionFragment customClozeOptionFragment = new CustomClozeOptionFragment();
        customClozeOptionFragment.position = position;
        customClozeOptionFragment.optionPosition = optionPosition;
        customClozeOptionFragment.count = count;
        customClozeOptionFragment.spotReadSentenceClozeUtil = spotReadSentenceClozeUtil;
        customClozeOptionFragment.addType = addType;
        customClozeOptionFragment.clearanceNum = clearanceNum;
        return customClozeOptionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.custom_cloze_option_fragment, container, false);

        // With a null util the layout is returned empty and no receiver is registered; onDestroy
        // tests the same condition so registering and unregistering stay paired.
        if (spotReadSentenceClozeUtil != null) {
            registerMyReceiver();
            initClozeOptionType();

            initView(inflate);

            adapter = new CustomClozeOptionFragmentListAdapter(getContext(), spotReadSentenceClozeUtil, optionPosition, spotReadClozeSpeed);
            // The adapter's "more" click opens the option flow for that item index.
            adapter.setOptionMoreItemClickListenser(this::initOptionsDialog);
            listView.setAdapter(adapter);

            // For example, position 0 with count 5 shows "1/5".
            positionTv.setText(String.valueOf(position + 1) + "/" + count);
        }
        return inflate;
    }

    private void initClozeOptionType() {
        // The stored setting is the starting value; addType 3 and 5 override it below.
        spotReadClozeSpeed = Utils.getSpotReadClozeSpeed(getContext());

        // addType 3 maps clearanceNum 1 to level 2 and 2 to level 1; any other value gives level
        // 0.
        if (addType == 3) {
            if (clearanceNum == 1) {
                spotReadClozeSpeed = 2;
            } else if (clearanceNum == 2) {
                spotReadClozeSpeed = 1;
            } else {
                spotReadClozeSpeed = 0;
            }
        } else if (addType == 5) {
            UserEntity userEntity = Utils.getApplicationUserEntity();
            if (userEntity != null) {
                double capacity = 0;
                if (MusicApplication.isJapan) {
                    capacity = userEntity.capacity_jp;
                } else {
                    capacity = userEntity.capacity;
                }

                if (QuestionGroupsDataHelper.classCapacity > capacity) {
                    spotReadClozeSpeed = 2;
                } else if (QuestionGroupsDataHelper.classCapacity > capacity / 2.0) {
                    spotReadClozeSpeed = 1;
                } else {
                    spotReadClozeSpeed = 0;
                }

            }
        }
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.custom_cloze_option_fragment_grid);
        positionTv = (TextView) view.findViewById(R.id.custom_cloze_option_fragment_position);

        listView.setOnItemClickListener((parent, view1, position1, id) -> {
            // Picks the submit flag for the current level: isSubmit2 for 0, isSubmit for 1,
            // isSubmit3 for 2. After that stage is submitted, taps are ignored.
            if (spotReadClozeSpeed == 0
                    ? !spotReadSentenceClozeUtil.isSubmit2() :
                    spotReadClozeSpeed == 1
                            ? !spotReadSentenceClozeUtil.isSubmit() : !spotReadSentenceClozeUtil.isSubmit3()) {
                if (spotReadClozeSpeed == 1) {

                    // At level 1 the tapped item text is stored as it is, with no capitalization
                    // change.
                    String s = (String) adapter.getItem(position1);
                    String trim = spotReadSentenceClozeUtil.getAnswers().get(optionPosition).trim();
                    spotReadSentenceClozeUtil.getMyAnswers().set(optionPosition, s);
                    spotReadSentenceClozeUtil.setSelectOption(optionPosition);
                    adapter.initSelcePosition(optionPosition);

                    sendChoiceOptionBroadcast(); // 修改完成
                } else {
                    // At levels 0 and 2 the tapped row index is used as the group index into the
                    // option lists.
                    initOptionsDialog(position1);
                }

            }
        });
    }

    /**
     * @msg 发送选择完题的广播
     */
    private void sendChoiceOptionBroadcast() {
        Intent intent = new Intent();
        intent.setAction(CHOICE_OPTION);
        intent.putExtra("position", position);
        // The intent is built first, but a detached fragment sends nothing.
        if (getContext() == null) return;
        getContext().sendBroadcast(intent);
    }

    //广播接受器
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SUBMIT only redraws. The settings action recomputes the level, passes it to the
            // adapter and rebuilds the adapter's data, in that order, so initData sees the new
            // level.
            String action = intent.getAction();
            //接受重新提交
            if (action
                    .equals("com.yctlw.ycwy.activitys.CustomClozeActivity.SUBMIT")) {
                adapter.notifyDataSetChanged();
            } else if (action.equals("com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET")) {
                initClozeOptionType();
                adapter.setSpotReadClozeSpeed(spotReadClozeSpeed);
                adapter.initData();
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void registerMyReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yctlw.ycwy.activitys.CustomClozeActivity.SUBMIT");
        myIntentFilter.addAction("com.yctlw.ycwy.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET");
        // Registered on the host activity, which is attached while onCreateView runs.
        getActivity().registerReceiver(myReceiver, myIntentFilter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as registration, so a fragment that never registered does not unregister.
        if (spotReadSentenceClozeUtil != null) {
            unregisterMyReceiver();
        }
    }


    /**
     * Created on the first multi-option lookup and reused afterwards; later calls only swap its
     * options.
     */
    private WordModelDialog wordModelDialog;

    private void initOptionsDialog(int position1) {
        List<String> options;
        // Level 2 reads getOptions3; every other level reads getOptions2, including level 1 when
        // reached through the adapter's "more" click.
        if (spotReadClozeSpeed == 2) {
            options = spotReadSentenceClozeUtil.getOptions3().get(optionPosition).get(position1).getOptions();
        } else {
            options = spotReadSentenceClozeUtil.getOptions2().get(optionPosition).get(position1).getOptions();
        }
        //只有一个选项时直接选中，否则弹出选项对话框
        if (options.size() == 1) {

            // A lone option is recorded without a dialog, but only before the matching stage is
            // submitted.
            if (spotReadClozeSpeed == 2) {
                if (!spotReadSentenceClozeUtil.isSubmit3()) {
                    String s = options.get(0);
                    String trim = spotReadSentenceClozeUtil.getAnswers().get(optionPosition).trim();

                    // The choice copies the capitalization of the correct answer: answer "The"
                    // with option "the" stores "The". charAt(0) needs a non-empty trimmed answer,
                    // and substring needs a non-empty option.
                    char chr = trim.charAt(0);
                    if (Character.isUpperCase(chr)) {
                        s = s.substring(0, 1).toUpperCase() + s.substring(1);
                    }

                    // Level 2 writes the third answer set and its selection marker.
                    spotReadSentenceClozeUtil.getMyAnswers3().set(optionPosition, s);
                    spotReadSentenceClozeUtil.setSelectOption3(optionPosition);
                    adapter.initSelcePosition(optionPosition);

                    sendChoiceOptionBroadcast(); // 修改完成
                }
            } else {
                if (!spotReadSentenceClozeUtil.isSubmit2()) {
                    String s = options.get(0);
                    String trim = spotReadSentenceClozeUtil.getAnswers().get(optionPosition).trim();

                    char chr = trim.charAt(0);
                    if (Character.isUpperCase(chr)) {
                        s = s.substring(0, 1).toUpperCase() + s.substring(1);
                    }

                    // Any level other than 2 writes the second answer set.
                    spotReadSentenceClozeUtil.getMyAnswers2().set(optionPosition, s);
                    spotReadSentenceClozeUtil.setSelectOption2(optionPosition);
                    adapter.initSelcePosition(optionPosition);

                    sendChoiceOptionBroadcast(); // 修改完成
                }

            }
        } else {
            if (wordModelDialog == null) {
                wordModelDialog = new WordModelDialog(getActivity(), options, position1);
                // Here position is the lambda's option index within the group and hides the
                // page-index field; groupPosition picks the group. The level is read when the
                // click happens, not when the dialog opens.
                wordModelDialog.setOnTypeClickListener((position, groupPosition) -> {
                    if (spotReadClozeSpeed == 2) {
                        if (!spotReadSentenceClozeUtil.isSubmit3()) {
                            String s = spotReadSentenceClozeUtil.getOptions3().get(optionPosition).get(groupPosition).getOptions().get(position);
                            String trim = spotReadSentenceClozeUtil.getAnswers().get(optionPosition).trim();

                            char chr = trim.charAt(0);
                            if (Character.isUpperCase(chr)) {
                                s = s.substring(0, 1).toUpperCase() + s.substring(1);
                            }

                            spotReadSentenceClozeUtil.getMyAnswers3().set(optionPosition, s);
                            spotReadSentenceClozeUtil.setSelectOption3(optionPosition);
                            adapter.initSelcePosition(optionPosition);

                            sendChoiceOptionBroadcast(); // 修改完成
                        }

                    } else {
                        if (!spotReadSentenceClozeUtil.isSubmit2()) {
                            String s = spotReadSentenceClozeUtil.getOptions2().get(optionPosition).get(groupPosition).getOptions().get(position);
                            String trim = spotReadSentenceClozeUtil.getAnswers().get(optionPosition).trim();

                            char chr = trim.charAt(0);
                            if (Character.isUpperCase(chr)) {
                                s = s.substring(0, 1).toUpperCase() + s.substring(1);
                            }

                            spotReadSentenceClozeUtil.getMyAnswers2().set(optionPosition, s);
                            spotReadSentenceClozeUtil.setSelectOption2(optionPosition);
                            adapter.initSelcePosition(optionPosition);

                            sendChoiceOptionBroadcast(); // 修改完成
                        }

                    }
                });
            } else {
                // Reusing the dialog keeps the listener set at creation; only its options and
                // group index change.
                wordModelDialog.setTypes(options, position1);
            }
            wordModelDialog.show();
        }

    }
}
