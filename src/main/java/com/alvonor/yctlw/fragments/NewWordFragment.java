/*
 * Shows the saved words from NewWordDao in a ListView and keeps the database and the list in step.
 * Deletes from a row go through the adapter callback. Deletes from elsewhere arrive as
 * "DELETE_WORD" broadcasts carrying a word name, after which the whole list is reloaded. The
 * receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class NewWordFragment extends Fragment implements WordFragmentAdapter.WordDeleteOnClickListener {
    private ListView wordList;
    private WordFragmentAdapter wordFragmentAdapter;
    private List<WordUtil> wordUtils;
    private Toast mToast;
    private NewWordDao newWordDao;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.word_fragment, null);
        initView(view);
        // The DAO must be set before initData runs, since initData calls loadAll on it.
        newWordDao = MusicApplication.the().getDaoSession().getNewWordDao();
        initData();
        // One Toast is kept and reused by showTip, so a new tip replaces the text of the one
        // already showing.
        mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        // The adapter is built after initData so it receives the loaded list.
        wordFragmentAdapter = new WordFragmentAdapter(wordUtils, getContext());
        wordFragmentAdapter.setWordDeleteOnClickListener(this);
        wordList.setAdapter(wordFragmentAdapter);
        registerMyReceiver();
        return view;
    }

    private void initView(View view) {
        wordList = (ListView) view.findViewById(R.id.word_list);
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter field is read when the row is clicked, not when initView runs, so it
                // is already assigned by then.
                wordFragmentAdapter.initSelectWord(position);
            }
        });
    }

    private void initData() {
        wordUtils = newWordDao.loadAll();
    }

    private void showTip(String tip) {
        mToast.setText(tip);
        mToast.show();
    }

    @Override
    public void onDeleteClick(int position) {
        // The entity is fetched and deleted before it is removed from the list; removing first
        // would shift the next word into this position and delete that one instead.
        newWordDao.delete(wordUtils.get(position));
        wordUtils.remove(position);
        wordFragmentAdapter.initData(wordUtils);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        //给对象添加操作
        intentFilter.addAction("DELETE_WORD");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not delete saved words.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The name is used as the primary key, so a name with no saved word deletes nothing,
            // and the list is still reloaded.
            if (intent.getAction().equals("DELETE_WORD")) {
                String wordName = intent.getStringExtra("wordName");
                //根据名字删除
                newWordDao.deleteByKey(wordName);
                //重新加载
                wordUtils = newWordDao.loadAll();
                // wordUtils now points at the reloaded list, so later row deletes index into the
                // same list the adapter shows.
                wordFragmentAdapter.initData(wordUtils);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration made in onCreateView.
        unregisterMyReceiver();
    }
}
