/*
 * Shows one page of a word list inside a ViewPager and plays or prompts the selected word.
 * getInstance stores the collaborators in fields, and setData supplies the list; onCreateView
 * builds the list and registers the broadcast receiver only when the list arrived first. Row taps
 * and incoming broadcasts both move the adapter's selection, record it in the shared
 * selectPosition map under viewPagerPosition, and go through playORtest. playORtest broadcasts the
 * position, then either speaks the word or shows a toast. Tapping delete on a row stores that word
 * through the injected DAO and broadcasts DELETE_WORD with its name.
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
import android.widget.ListView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.WordFragmentAdapter;
import com.alvonor.yctlw.dao.WordUtilDao;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Map;

public class WordFragment extends Fragment implements WordFragmentAdapter.WordDeleteOnClickListener{

    /**
     * Stays null until setData is called; a null list means no receiver, no adapter and no click
     * handling for this instance.
     */
    private List<WordUtil> wordUtils;
    private WordFragmentAdapter wordFragmentAdapter;
    private ListView wordListView;
    private int viewPagerPosition;
    private int wordType;
    /**
     * The same map object the caller passed in, not a copy; maps a page position to the selected
     * row index, so the caller sees every update.
     */
    private Map<Integer, Integer> selectPosition;
    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener;
    private WordUtilDao wordUtilDao;
    /**
     * Prevents a second registration when onCreateView runs again for a recreated view while the
     * fragment itself survives.
     */
    private boolean receiverRegistered;
    public static final String DELETE_WORD = "DELETE_WORD";
    public static final String PLAY_WORD_POSITION = "PLAY_WORD_POSITION";
    public static final String ITEM_PLAY_WORD_POSITION = "ITEM_PLAY_WORD_POSITION";

    /**
     * position为其父视图ViewPager的position
     * **/
    public static WordFragment getInstance(int position, int wordType, String arg, String arg1,
                                           WordUtilDao wordUtilDao, Map<Integer, Integer> selectPosition,
                                           SyntheticAudio syntheticAudio, SyntheticAudioListener listener,
                                           String arg2, String arg3) {
        // All state goes into fields rather than an arguments Bundle; the list itself comes later
        // through setData.
        WordFragment wordFragment = new WordFragment();
        wordFragment.viewPagerPosition = position;
        wordFragment.wordType = wordType;
        wordFragment.wordUtilDao = wordUtilDao;
        wordFragment.selectPosition = selectPosition;
        wordFragment.syntheticAudio = syntheticAudio;
        wordFragment.syntheticAudioListener = listener;
        return wordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied until
        // the pager attaches it.
        View itemView = inflater.inflate(R.layout.word_fragment, null);
        // Without data the bare layout is returned, and wordListView and wordFragmentAdapter stay
        // null.
        if (wordUtils != null) {
            registerMyReceiver();
            initView(itemView);
            wordFragmentAdapter = new WordFragmentAdapter(wordUtils, getContext());
            wordListView.setAdapter(wordFragmentAdapter);
            wordFragmentAdapter.setWordDeleteOnClickListener(this);
            // Restores this page's previously selected row from the shared map.
            wordFragmentAdapter.initSelectWord(selectPosition.get(viewPagerPosition));
        }
        return itemView;
    }

    private void initView(View view) {
        wordListView = (ListView) view.findViewById(R.id.word_list);
        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This broadcast carries only the word type and no position; the position follows
                // from playORtest.
                sendItemPlayPositionBroadcast();
                // The selection must change before playORtest, because playORtest reads
                // getSelectWord for the position it broadcasts.
                wordFragmentAdapter.initSelectWord(position);
                String wordS = wordUtils.get(position).getWordName();
                playORtest(wordS, wordType);
                selectPosition.put(viewPagerPosition, position);
            }
        });
    }


    /**
     * 广播接收器所监听的广播
     * **/
    private static final String MAIN_PLAY_WORD = "com.yctlw.ycwy.fragments.ReciteWordFragment.MAIN_PLAY_WORD";
    private static final String WORD_TYPE = "com.yctlw.ycwy.fragments.ReciteWordFragment.WORD_TYPE";
    private static final String ADD_NEW_WORD = "com.yctlw.ycwy.fragments.ReciteWordFragment.ADD_NEW_WORD";
    private static final String MAIN_PLAY_NEXT_WORD = "com.yctlw.ycwy.fragments.ReciteWordFragment.MAIN_PLAY_NEXT_WORD";
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every instance registers the same actions, so each handler first checks that the
            // page position and word type match this fragment.
            if (intent.getAction().equals(MAIN_PLAY_WORD)) {//收到了播放的广播
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("word_type", 0);
                if (position == viewPagerPosition && type == wordType) {//正在显示的是当前的fragment
                    int wordposition = wordFragmentAdapter.getSelectWord();
                    String wordS = wordUtils.get(wordposition).getWordName();
                    playORtest(wordS, type);
                }
            } else if (intent.getAction().equals(WORD_TYPE)) {
                // A type change is applied by every registered instance, whatever its page.
                wordType = intent.getIntExtra("word_type", 0);
            } else if (intent.getAction().equals(ADD_NEW_WORD)) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("word_type", 0);
                if (position == viewPagerPosition && type == wordType) {//正在显示的是当前的fragment
                    WordUtil wordUtil = wordUtils.get(wordFragmentAdapter.getSelectWord());
                    // Adds the currently selected word to the application-wide new-word table,
                    // replacing any existing row with the same key.
                    MusicApplication.the().getDaoSession().getNewWordDao().insertOrReplace(wordUtil);
                }
            } else if (intent.getAction().equals(MAIN_PLAY_NEXT_WORD)) {
                int type = intent.getIntExtra("word_type", 0);
                int position = intent.getIntExtra("position", 0);
                if (wordType == type && position == viewPagerPosition) {//当前的 viewPager 显示的是格式匹配的
                    boolean isFlip = intent.getBooleanExtra("isFlip", false);
                    // A flip jumps back to row 0; otherwise the selection advances by one.
                    if (isFlip) {
                        wordFragmentAdapter.initSelectWord(0);
                        selectPosition.put(viewPagerPosition, 0);
                    } else {
                        int nextposition = wordFragmentAdapter.getSelectWord() + 1;
                        // With 5 words and row 4 selected, next is 5, 5 >= 5, so the handler
                        // returns without changing the selection or playing anything.
                        if (nextposition >= wordUtils.size()) {//已经选择到了最后一个
                            return;
                        } else {
                            wordFragmentAdapter.initSelectWord(nextposition);
                            selectPosition.put(viewPagerPosition, nextposition);
                        }
                    }
                    int wordposition = wordFragmentAdapter.getSelectWord();
                    String wordS = wordUtils.get(wordposition).getWordName();
                    playORtest(wordS, type);
                }

            }
        }
    };

    /**
     * Registered on the hosting activity, so delivery depends on the activity, not on this
     * fragment's view.
     */
    private void registerMyReceiver() {
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MAIN_PLAY_WORD);
        intentFilter.addAction(WORD_TYPE);
        intentFilter.addAction(ADD_NEW_WORD);
        intentFilter.addAction(MAIN_PLAY_NEXT_WORD);
        getActivity().registerReceiver(myReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * Only reached from onDestroy under the same non-null-list condition that led onCreateView to
     * register.
     */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
        receiverRegistered = false;
    }


    /**
     * Type 0 speaks the word through syntheticAudio, and type 1 shows a prompt toast; any other
     * type only sends the position broadcast.
     */
    private void playORtest(String word, int type) {
        sendPlayPositionBroadcast(wordFragmentAdapter.getSelectWord());
        switch (type) {
            case 0://合成
                syntheticAudio.startSpeaking(word, syntheticAudioListener);
                break;
            case 1://跟读
                Toast.makeText(getContext(), "\u8bf7\u8bfb\u6240\u9009\u4e2d\u7684\u5355\u8bcd", Toast.LENGTH_LONG).show();
                break;
        }
    }


    /**
     * Must be called before onCreateView, or the page stays empty and ignores broadcasts.
     */
    public void setData(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wordUtils != null) {
            unregisterMyReceiver();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // Persists the tapped word through the DAO given to getInstance, then announces its name
        // so listeners can drop it.
        wordUtilDao.insertOrReplace(wordUtils.get(position));
        sendDeleteBroadcast(wordUtils.get(position).getWordName());
    }


    private void sendDeleteBroadcast(String word) {
        Intent intent = new Intent();
        intent.setAction(DELETE_WORD);
        intent.putExtra("wordName", word);
        getContext().sendBroadcast(intent);
    }

    /**
     * Uses the extra key "wordType", while the receiver above reads "word_type" from incoming
     * intents.
     */
    private void sendPlayPositionBroadcast(int position) {
        Intent intent = new Intent();
        intent.setAction(PLAY_WORD_POSITION);
        intent.putExtra("position", position);
        intent.putExtra("wordType", wordType);
        getContext().sendBroadcast(intent);
    }

    /**
     * Sent before the tapped row is selected, so listeners learn only that a tap happened and for
     * which word type.
     */
    private void sendItemPlayPositionBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ITEM_PLAY_WORD_POSITION);
        intent.putExtra("wordType", wordType);
        getContext().sendBroadcast(intent);
    }

}
