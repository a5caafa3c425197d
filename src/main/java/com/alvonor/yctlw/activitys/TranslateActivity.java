/*
 * Runs a word quiz. It loads the words for path and mId through LrcParser, builds four shuffled
 * translation choices for each word, and shows one TranslateFragment per word in a ViewPager. The
 * shown page index is tracked through page changes. A broadcast with the FLIP action moves to the
 * next page, and the play button broadcasts TRANSLATE_PLAY_WORD carrying that index. The receiver
 * is registered at the start of onCreate and unregistered in onDestroy.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArraySet;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.fragments.TranslateFragment;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TranslateActivity extends BaseActivity implements View.OnClickListener {
    private NewWordDao newWordDao;
    private ViewPager viewPager;
    private ImageView translatePlayWord;
    /**
     * Index of the shown page; it changes only in onPageSelected, so it stays 0 until the page
     * changes.
     */
    private int viewPagerPosition;
    private String path;
    private String mId;
    private List<WordUtil> wordUtils;
    private List<List<String>> options;
    /**
     * Word indexes already used in the choice list being built. It holds the word's own index plus
     * each index picked so far, and is cleared after each word.
     */
    private Set<Integer> optionIndexs;
    private Toast mToast;

    public static final String TRANSLATE_PLAY_WORD = "com.yctlw.ycwy.NewActivity.TranslateActivity.TRANSLATE_PLAY_WORD";
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.yctlw.ycwy.fragments.TranslateFragment.TRANSLATE_FRAGMENT_FLIP")) {
                int nextPosition = viewPagerPosition + 1;
                // Stops at the last page: with 5 words, a flip on page 4 gives 5, which is not
                // below 5, so the page stays.
                if (nextPosition < wordUtils.size())
                    viewPager.setCurrentItem(nextPosition);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        registerMyReceiver();
        MusicApplication musicApplication = MusicApplication.the();
        // Without the application object there is no DAO, so setup stops here and the pager never
        // gets an adapter.
        if (null == musicApplication) return;
        newWordDao = musicApplication.getDaoSession().getNewWordDao();
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        optionIndexs = new ArraySet<>();
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        initView();
        initData();
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Builds each page from the word and the choice list at the same index, so
                // wordUtils and options must be the same size; initData adds exactly one options
                // entry per word.
                return TranslateFragment.getInstance(position, newWordDao, wordUtils.get(position), options.get(position), null, null);
            }

            @Override
            public int getCount() {
                return wordUtils.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.translate_view_pager);
        translatePlayWord = (ImageView) findViewById(R.id.main_play_word);
        translatePlayWord.setOnClickListener(this);
    }

    /**
     * Builds four choices per word: its own translation plus up to three picked at random from
     * other words, then shuffles them.
     */
    private void initData() {
        wordUtils = LrcParser.getWordUtils(path, mId);
        options = new ArrayList<>();
        for (int i = 0; i < wordUtils.size(); i++) {
            List<String> integers = new ArrayList<>();
            optionIndexs.add(i);
            integers.add(wordUtils.get(i).getWordTranslate());
            // Draws min(3, size - 1) extra choices, so enough unused indexes always remain for
            // repetitiveExclusion to find. With 2 words only one extra is drawn, which must be the
            // other word.
            for (int j = 0; j < 3 && j < wordUtils.size() - 1; j++) {
                repetitiveExclusion(integers);
            }

            // TranslateFragment shows four choices; fewer than four words are made up with fixed
            // fillers, as NewOverAllConfig does.
            for (int k = integers.size(); k < 4; k++) {
                // k starts at the current count, which is at least 1 after the word's own
                // translation, so k - 1 ranges over 0 to 2. With a single word, k runs from 1 to 3
                // and all three fillers are added.
                integers.add(new String[]{"是", "他", "好的"}[k - 1]);
            }
            Collections.shuffle(integers);
            options.add(integers);
            // Cleared so that the next word can again use any index as a distractor.
            optionIndexs.clear();
        }

    }

    public void onBack(View view) {
        finish();
    }

    /**
     * Picks a random index in [0, size). If that index is not yet in optionIndexs, it adds that
     * word's translation; otherwise it calls itself again until a free index comes up.
     */
    private void repetitiveExclusion(List<String> integers) {
        double random = Math.random() * wordUtils.size();
        int r = (int) random;
        if (optionIndexs.add(r))
            integers.add(wordUtils.get(r).getWordTranslate());
        else repetitiveExclusion(integers);
    }

    private void showTip(String message) {
        mToast.setText(message);
        mToast.show();
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.TranslateFragment.TRANSLATE_FRAGMENT_FLIP");
        registerReceiver(myReceiver, intentFilter);
    }

    private void sendTranslatePlayWordBroadcast() {
        Intent intent = new Intent();
        // Carries the shown page index so that receivers of the broadcast know which word is
        // meant.
        intent.putExtra("position", viewPagerPosition);
        intent.setAction(TRANSLATE_PLAY_WORD);
        sendBroadcast(intent);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }

    @Override
    public void onClick(View v) {
        if (v == translatePlayWord)
            sendTranslatePlayWordBroadcast();

    }
}
