/*
 * Shows the words of one page as a grid and reads them aloud: selecting a word highlights it,
 * records the choice per page in newOverAllReadUtil, announces the index with PLAY_WORD_POSITION
 * and speaks the word through syntheticAudio. Selection comes from taps and from
 * MAIN_PLAY_NEXT_WORD broadcasts, which step to the next word, restart at the first or replay the
 * current one, while PLAY_REDO and STOP_ANIM reset the highlight and the animation. initData
 * supplies the word list and restores the saved selection, and it is expected to run before
 * onCreateView hands both to the adapter. Delete taps in the adapter are passed on as DELETE_WORD
 * broadcasts.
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
import android.widget.AdapterView;
import android.widget.GridView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.HorizontalScreenOverAllReadFragmentAdapter;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.NewOverAllReadUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverAllReadFragment extends Fragment implements InterfaceUtils.WordDeleteOnClickListener {
    /**
     * Sent on every tap on a word, before the selection changes; it carries no extras.
     */
    public static final String PLAY_WORD="com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD";

    /**
     * Carries the selected word index under the key position and is sent just before speech
     * starts.
     */
    public static final String PLAY_WORD_POSITION="com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD_POSITION";
    /**
     * Carries the index of the word whose delete button was pressed under the key position; this
     * fragment only forwards the request and does not remove the word itself.
     */
    public static final String DELETE_WORD="com.yctlw.ycwy.fragments.HorizontalScreenOverAllReadFragment.DELETE_WORD";



    private GridView gridView;
    private List<WordUtil> wordUtils;
    private NewOverAllReadUtil newOverAllReadUtil;
    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener;
    private HorizontalScreenOverAllReadFragmentAdapter adapter;
    /**
     * Index of this page, used as the key into getChildSelectGroupPosition and matched against
     * broadcast extras.
     */
    private int position;
    private int fragmentType;
    /**
     * Index of the highlighted word within wordUtils.
     */
    private int selectPosition;




    private boolean isToError;

    /**
     * Fills fields directly on a new instance; wordUtils and selectPosition stay unset until
     * initData is called.
     */
    public static HorizontalScreenOverAllReadFragment getInstance(int fragmentType,int position,
                                                                  NewOverAllReadUtil newOverAllReadUtil,
                                                                  SyntheticAudio syntheticAudio,
                                                                  SyntheticAudioListener syntheticAudioListener){
        HorizontalScreenOverAllReadFragment horizontalScreenOverAllReadFragment=new HorizontalScreenOverAllReadFragment();
        horizontalScreenOverAllReadFragment.fragmentType=fragmentType;
        horizontalScreenOverAllReadFragment.position=position;
        horizontalScreenOverAllReadFragment.newOverAllReadUtil=newOverAllReadUtil;
        horizontalScreenOverAllReadFragment.syntheticAudioListener=syntheticAudioListener;
        horizontalScreenOverAllReadFragment.syntheticAudio=syntheticAudio;
        return horizontalScreenOverAllReadFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.horizontal_screen_overall_read_fragment,container,false);
        initView(view);
        registerMyReceiver();
        adapter=new HorizontalScreenOverAllReadFragmentAdapter(wordUtils,getContext(),selectPosition);
        adapter.setOnWordDeleteOnClickListener(this);
        gridView.setAdapter(adapter);
        return view;
    }

    private void initView(View view) {
        gridView=(GridView)view.findViewById(R.id.horizontal_screen_overall_read_fragment_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PLAY_WORD goes out first, then the selection sends PLAY_WORD_POSITION and starts
                // speech, so receivers get the two broadcasts in that order.
                sendPlayWordBroadcase();
                initSelectPosition(position);
            }
        });
    }
    private void initSelectPosition(int position){
        // The adapter and the stored selection change only when a different word is chosen, but
        // the animation and speech restart every time, so tapping the highlighted word plays it
        // again.
        if (position!=selectPosition){
            selectPosition=position;
            adapter.initSelectPosition(selectPosition);
            // this.position is the page and position is the word index: choosing word 2 on page 5
            // stores key 5 with value 2, which initData reads back.
            newOverAllReadUtil.getChildSelectGroupPosition().put(this.position,position);
        }
        adapter.setStartAnimPosition(position);
        // wordUtils.get throws IndexOutOfBoundsException when selectPosition is past the last
        // word, so a sender of isNext must set isFlip at the end of the list.
        startAudio(wordUtils.get(selectPosition).getWordName());

    }

    private void startAudio(String content){
        sendPlayPositionBroadcast(selectPosition);
        syntheticAudio.startSpeaking(content,syntheticAudioListener);
    }
    private void sendPlayPositionBroadcast(int position){
        Intent intent=new Intent();
        intent.setAction(PLAY_WORD_POSITION);
        intent.putExtra("position",position);
        getContext().sendBroadcast(intent);
    }
    private void sendPlayWordBroadcase(){
        Intent intent=new Intent();
        intent.setAction(PLAY_WORD);
        getContext().sendBroadcast(intent);
    }
    private void sendDeleteWordBroadcast(int position){
        Intent intent=new Intent();
        intent.setAction(DELETE_WORD);
        intent.putExtra("position",position);
        getContext().sendBroadcast(intent);
    }
    private void registerMyReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.MAIN_PLAY_NEXT_WORD");
        filter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO");
        filter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM");
        filter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR");
        getActivity().registerReceiver(myReceiver, filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
    }
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.MAIN_PLAY_NEXT_WORD")){
                boolean isFlip=intent.getBooleanExtra("isFlip",false);
                boolean isNext=intent.getBooleanExtra("isNext",false);

                int position=intent.getIntExtra("position",0);

                // Only the page whose position matches reacts; isNext with isFlip restarts at word
                // 0, isNext alone moves one ahead, for example from 3 to 4, and anything else
                // replays the current word.
                if (position==HorizontalScreenOverAllReadFragment.this.position){
                    if (isNext&&isFlip){
                        initSelectPosition(0);
                    }else if (isNext){
                        initSelectPosition(selectPosition+1);
                    }else {
                        initSelectPosition(selectPosition);
                    }
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO")){
                int pagerPosition=intent.getIntExtra("pagerPosition",0);
                int fragmentType=intent.getIntExtra("fragmentType",0);
                // Moves only the highlight back to the first word; nothing is played and the
                // selection stored in newOverAllReadUtil stays as it was.
                if (pagerPosition==position&&fragmentType==HorizontalScreenOverAllReadFragment.this.fragmentType){
                    selectPosition=0;
                    adapter.initSelectPosition(selectPosition);
                }

            }else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM")){
                int pagerPositon=intent.getIntExtra("pagerPosition",0);
                int fragmentType=intent.getIntExtra("fragmentType",0);
                if (pagerPositon==position&&fragmentType==HorizontalScreenOverAllReadFragment.this.fragmentType){
                    // The value -1 clears the animated word in the adapter.
                    adapter.setStartAnimPosition(-1);
                }
            }
        }
    };

    /**
     * 删除按钮点击事件处理
     * @param position 删除的单词的position
     */
    @Override
    public void onDeleteClick(int position) {
        sendDeleteWordBroadcast(position);
    }

    /**
     * Must run before onCreateView builds the adapter; the selection is read back from the
     * per-page entry that initSelectPosition writes.
     */
    public void initData(List<WordUtil> newWordUtils){
        this.wordUtils=newWordUtils;
        selectPosition=newOverAllReadUtil.getChildSelectGroupPosition().get(this.position);
    }
}
