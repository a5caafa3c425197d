/*
 * Shows the lettered answer options for one cloze-test blank in a grid. A tap writes the trimmed
 * option into the shared myAnswers list at this blank's index and broadcasts CHOICE_ANSWER with
 * the blank index and the answer. The ANSWER_SUBMIT broadcast from ClozeTestActivity only triggers
 * a redraw; the adapter checks isSubmit itself and switches from highlighting the current pick to
 * marking the correct and wrong options.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ClozeTestActivity;
import com.alvonor.yctlw.utils.ClozeTestUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class ClozeTestOptionFragment extends Fragment {
    /**
     * position is this blank's 0-based index into the options, answers and myAnswers lists;
     * pagerCount is the total shown in the page label.
     */
    private int position, pagerCount;
    private TextView positionTv;
    private GridView gridView;
    private ClozeTestUtil clozeTestUtil;
    /**
     * Action of the broadcast sent on each pick, with the extras "position" and "answer".
     */
    public static String CHOICE_ANSWER = "com.yctlw.ycwy.fragments.ClozeTestOptionFragment.CHOICE_ANSWER";
    private List<String> options;
    private ClozeTestFragmenAdapter adapter;

    public static ClozeTestOptionFragment getInstence(int position, int pagerCount, ClozeTestUtil clozeTestUtil) {
        ClozeTestOptionFragment clozeTestOptionFragment = new ClozeTestOptionFragment();
        clozeTestOptionFragment.position = position;
        clozeTestOptionFragment.pagerCount = pagerCount;
        clozeTestOptionFragment.clozeTestUtil = clozeTestUtil;
        return clozeTestOptionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloze_test_option_fragment, container, false);
        // The views and the receiver are set up only when a ClozeTestUtil exists. onDestroy
        // unregisters under the same condition, so the two calls stay paired.
        if (clozeTestUtil != null) {
            initView(view);
            registerMyReceiver();
            options = clozeTestUtil.getOptions().get(position);
            adapter = new ClozeTestFragmenAdapter();
            gridView.setAdapter(adapter);
            // For example, position 2 with 10 pages shows "3/10".
            positionTv.setText(String.valueOf(position + 1) + "/" + pagerCount);
        }
        return view;
    }

    private void initView(View view) {
        positionTv = (TextView) view.findViewById(R.id.cloze_test_option_fragment_position);
        gridView = (GridView) view.findViewById(R.id.cloze_test_option_fragment_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The option is trimmed so that it compares equal to the trimmed options and
                // trimmed answers used in getView.
                String answer = options.get(position).trim();
                // The outer blank index is reached through ClozeTestOptionFragment.this, because
                // the click parameter position is the grid row.
                clozeTestUtil.getMyAnswers().set(ClozeTestOptionFragment.this.position, answer);
                sendChoiceAnswerBroadcast(answer);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void sendChoiceAnswerBroadcast(String answer) {
        Intent intent = new Intent();
        intent.setAction(CHOICE_ANSWER);
        intent.putExtra("position", position);
        intent.putExtra("answer", answer);
        getContext().sendBroadcast(intent);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ClozeTestActivity.ANSWER_SUBMIT);
        // Registered on the activity; onDestroy unregisters from the same activity.
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ClozeTestActivity.ANSWER_SUBMIT)) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clozeTestUtil != null) {
            unregisterMyReceiver();
        }
    }

    private class ClozeTestFragmenAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no options list the grid shows nothing.
            if (options != null) {
                return options.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (options != null) {
                return options.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // Reuses each recycled row's holder, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.word_model_list_item, parent, false);
                holderView = new HolderView();
                holderView.type = (TextView) convertView.findViewById(R.id.word_model_list_item_name);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // After submission the correct option takes the title colour, the others take A2, and
            // a wrong pick is then repainted red. For example, with answer "b" and pick "c", b is
            // the title colour, c is red and the rest are A2. Before submission only the current
            // pick is highlighted.
            if (clozeTestUtil.isSubmit()) {
                // This blank's myAnswers entry is dereferenced with equals, so it must be non-null
                // before the first draw.
                String myAnswer = clozeTestUtil.getMyAnswers().get(ClozeTestOptionFragment.this.position);
                String trueAnswer = clozeTestUtil.getAnswer().get(ClozeTestOptionFragment.this.position).trim();
                boolean isSame = myAnswer.equals(trueAnswer);
                if (options.get(position).trim().equals(trueAnswer)) {
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                } else {
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
                if (!isSame && myAnswer.equals(options.get(position).trim())) {
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                }
            } else {
                if (clozeTestUtil.getMyAnswers().get(ClozeTestOptionFragment.this.position).equals(options.get(position).trim())) {
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                } else {
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
            }
            // The label is the entry of Utils.get26Letter() at the row index, then a dot, then the
            // untrimmed option text.
            holderView.type.setText(String.valueOf(Utils.get26Letter()[position] + "." + options.get(position)));
            return convertView;
        }

        class HolderView {
            TextView type;
        }
    }

}
