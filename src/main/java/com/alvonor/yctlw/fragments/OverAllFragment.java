/*
 * Shows one page of a word exercise as an expandable list whose three groups are expanded at once
 * and can't be collapsed. The lists passed to getInstance go to OverAllAdapter, which keeps the
 * selected group and child. Broadcasts with a "position" extra equal to viewPagerPosition make
 * this page replay the selected word, step to the next one, show prompts or confirm a submit. In
 * return, the page broadcasts the selected position, a stop, and a prompt-background request. A
 * dialog asks for confirmation when the adapter reports an unfinished word, and it is reused while
 * the same word stays unfinished.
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
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.OverAllAdapter;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.List;

public class OverAllFragment extends Fragment {



    /**
     * Sent by playOrTest with "groupPosition" and "childPosition" extras for the selected item.
     */
    public static final String OVER_ALL_PLAY_WORD_POSITION = "com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_PLAY_WORD_POSITION";

    /**
     * Sent with no extras after a clip click, and when the next-word step falls past group 1.
     */
    public static final String OVER_ALL_PLAY_STOP = "com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_PLAY_STOP";

    /**
     * Sent with no extras after a clip click, right after the stop broadcast.
     */
    public static final String OVER_ALL_SHOW_PROMPT_BG = "com.yctlw.ycwy.fragments.OverAllFragment.OVER_ALL_SHOW_PROMPT_BG";

    /**
     * Matched against each broadcast's "position" extra, which defaults to 0 when absent.
     */
    private int viewPagerPosition;

    private ExpandableListView expandableListView;

    private WordUtilDao wordUtilDao;

    private List<WordUtil> wordUtils;

    private List<List<String>> subWordChips;

    private List<List<String>> subCopyWordChips;

    private List<List<List<String>>> subWordOptionLists2;

    private NewWordDao newWordDao;

    private OverAllAdapter overAllAdapter;
    private MessageDialog messageDialog;
    /**
     * The unfinished index the cached dialog was built for; -1 means no dialog has been built yet.
     */
    private int messageDialogPos = -1;

    /**
     * Values are set on the instance rather than in arguments; a non-null wordUtils later tells
     * onCreateView and onDestroy that setup happened.
     */
    public static OverAllFragment getInstance(int viewPagerPosition,  String ukId, String ukUrl, String uId, String durl, WordUtilDao wordUtilDao, List<WordUtil> wordUtils, List<List<String>> subWordChips, List<List<String>> subCopyWordChips, List<List<List<String>>> subWordLists, NewWordDao newWordDao){
        OverAllFragment newInstance = new OverAllFragment();

        newInstance.viewPagerPosition = viewPagerPosition;
        newInstance.wordUtilDao = wordUtilDao;
        newInstance.wordUtils = wordUtils;
        newInstance.subWordChips = subWordChips;
        newInstance.subCopyWordChips = subCopyWordChips;
        newInstance.subWordOptionLists2 = subWordLists;
        newInstance.newWordDao = newWordDao;

        return newInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // Inflating with a null parent ignores the root's layout_ attributes and leaves attaching to
      // the caller.
      View  view = inflater.inflate(R.layout.over_all_fragment,null);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (wordUtils == null)
            return view;

       registerMyReceiver();

      initView(view);

        overAllAdapter = new OverAllAdapter(wordUtils,getContext(),subWordChips,subCopyWordChips,subWordOptionLists2,newWordDao);

        expandableListView.setAdapter(overAllAdapter);

        // The adapter must report at least three groups, since indices 0 to 2 are expanded
        // unconditionally.
        for (int i = 0; i < 3; i++) {
            expandableListView.expandGroup(i);
        }

      // A clip click stops playback and asks for the prompt background, in that order.
      overAllAdapter.setOnClipClickListener(new OverAllAdapter.OnClipClickListener() {
          @Override
          public void onClickListener() {
            sendPlayStopBroadcast();
            sendShowPromptBgBroadcast();
          }
      });

        return view;
    }

    private void initView(View view) {

        expandableListView = view.findViewById(R.id.over_all_fragment_list);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //返回false 正常  true 不可点击
                    return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Selection is stored in the adapter before playOrTest broadcasts it; false leaves
                // the list's default child handling in place.
                overAllAdapter.initSelectItem(groupPosition,childPosition);
                playOrTest(groupPosition,childPosition);
                return false;
            }
        });
    }

    private void registerMyReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_PLAY_WORD");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_PLAY_NEXT_WORD");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_SHOW_PROMPT");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_SHOW_SURE");
        getActivity().registerReceiver(myReceiver,intentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_PLAY_WORD")){

                int position = intent.getIntExtra("position",0);

                if (viewPagerPosition == position){

                    // Replays whatever the adapter currently holds as selected, without changing
                    // it.
                    int groupPosition = overAllAdapter.getGroupPosition();

                    int childPosition = overAllAdapter.getChildPosition();

                    playOrTest(groupPosition,childPosition);

                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_PLAY_NEXT_WORD")){
                int position = intent.getIntExtra("position",0);

                if (viewPagerPosition == position){
                    int groupPosition = overAllAdapter.getGroupPosition();

                    int childPosition = overAllAdapter.getChildPosition();

                    // In groups 0 and 1 the next child is bounded by wordUtils.size(), and at the
                    // end the step moves to child 0 of the next group. With 10 words, group 0
                    // child 9 becomes group 1 child 0. In group 2 playback is stopped instead.
                    if ( groupPosition <= 1){
                        if (childPosition+1 < wordUtils.size()){
                            childPosition += 1;

                            overAllAdapter.initSelectItem(groupPosition,childPosition);

                            // Passing true expands the group if needed and scrolls the list to the
                            // new child.
                            expandableListView.setSelectedChild(groupPosition,childPosition,true);

                            playOrTest(groupPosition,childPosition);
                        }else {
                            groupPosition += 1;

                            overAllAdapter.initSelectItem(groupPosition,0);
                            playOrTest(groupPosition,0);
                            expandableListView.setSelectedGroup(groupPosition);
                        }
                    }else {
                        sendPlayStopBroadcast();
                    }

                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_SHOW_PROMPT")){
                int position = intent.getIntExtra("position",0);

                if (viewPagerPosition == position){
                    overAllAdapter.initShowPrompt();
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.OverAllActivity.OVER_ALL_SHOW_SURE")){
                int position = intent.getIntExtra("position",0);

                if (viewPagerPosition == position){//当前卡片是该组件所属组件
                    // CheckClip returns -1 when nothing is unfinished; otherwise it returns an
                    // unfinished child index that the dialog carries.
                    int unFinishPos = overAllAdapter.CheckClip();

                    if (unFinishPos == -1){

                        overAllAdapter.setIsSure(true);

                    }else {
                        // The dialog is rebuilt only when none exists or the unfinished index has
                        // changed; otherwise the old one is shown again.
                        if ( messageDialog == null || messageDialogPos != unFinishPos){
                            messageDialogPos = unFinishPos;
                            messageDialog = new MessageDialog(getContext(),"还有单词未完成听写,确定要提交吗?",unFinishPos);
                            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    overAllAdapter.setIsSure(true);
                                }

                                @Override
                                public void onCancelClick(int childPosition) {
                                    // Cancel selects and scrolls to the unfinished child in group
                                    // 2 but does not play it.
                                    overAllAdapter.initSelectItem(2,childPosition);

                                    expandableListView.setSelectedChild(2,childPosition,true);
                                }

                            });
                        }

                        messageDialog.show();
                    }
                }
            }
        }
    };

    /**
     * Always broadcasts the selection first; only group 1 adds a toast asking the user to read the
     * selected word, and groups 0 and 2 do nothing more.
     */
    private void playOrTest(final int groupPosition, final int childPosition) {
        sendPlayPositionBroadcast(groupPosition,childPosition);

        if (groupPosition == 0){


        }else if (groupPosition == 1){


            Toast.makeText(getContext(), "请读所选中的单词", Toast.LENGTH_LONG).show();
        }else if (groupPosition == 2){

        }



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated page registered nothing.
        if (wordUtils != null)
            unregisterMyReceiver();
    }

    /**
     * Announces which group and child is now selected.
     */
    private void sendPlayPositionBroadcast(final int groupPosition, final int childPosition) {
        Intent intent = new Intent();
        intent.setAction(OVER_ALL_PLAY_WORD_POSITION);
        intent.putExtra("groupPosition",groupPosition);
        intent.putExtra("childPosition",childPosition);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(OVER_ALL_PLAY_STOP);
        getContext().sendBroadcast(intent);
    }

    private void sendShowPromptBgBroadcast() {
        Intent intent = new Intent();
        intent.setAction(OVER_ALL_SHOW_PROMPT_BG);
        getContext().sendBroadcast(intent);
    }

    private void unregisterMyReceiver(){
        // Must match the registration in onCreateView; calling it without one would make
        // unregisterReceiver throw.
        getActivity().unregisterReceiver(myReceiver);
    }

}
