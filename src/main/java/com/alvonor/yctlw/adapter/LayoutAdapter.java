/*
 * Shows the pages of a word-dictation exercise, one RecyclerView item per word. Each page pairs a
 * grid of the user's answer chips, with a cursor at clipPositions, and an option grid holding the
 * candidates for the chip under the cursor; choosing an option writes it into the answer and moves
 * the cursor. The lists passed in are parallel and indexed by page, and the adapter edits
 * copyWordChips, clipPositions and scores in place. A Timer hides a page's prompt after 1.5 s by
 * posting the page index to the Handler, which clears the flag and rebinds that page.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.NewWordDao;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {
    private final Context mContext;
    private int type;
    private List<WordUtil> wordUtils;
    private List<List<String>> wordChips;
    private List<List<String>> copyWordChips;
    private List<List<List<String>>> wordOptionLists2;
    private List<Boolean> isShowPrompts;
    private List<Boolean> isSure;
    private List<Integer> clipPositions;
    private NewWordDao newWordDao;
    private boolean isRapidly;
    private List<Double> scores;
    /**
     * Created on the first prompt and then reused; only one WordPromptTask is pending at a time.
     */
    private Timer timer;
    private WordPromptTask wordPromptTask;

    /**
     * Built without an explicit Looper, so it runs on the thread that constructs the adapter;
     * msg.what carries the page index.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            isShowPrompts.set(msg.what, false);
            notifyItemChanged(msg.what);
        }
    };

    public LayoutAdapter(Context mContext, NewWordDao newWordDao, int type, List<WordUtil> wordUtils, List<List<String>> wordChips, List<List<String>> copyWordChips, List<List<List<String>>> wordOptionLists2, List<Boolean> isSure, List<Boolean> isShowPrompts, List<Integer> clipPositions, boolean isRapidly, List<Double> scores) {
        this.mContext = mContext;
        this.wordUtils = wordUtils;
        this.wordChips = wordChips;
        this.copyWordChips = copyWordChips;
        this.wordOptionLists2 = wordOptionLists2;
        this.isShowPrompts = isShowPrompts;
        this.isSure = isSure;
        this.clipPositions = clipPositions;
        this.newWordDao = newWordDao;
        this.type = type;
        this.isRapidly = isRapidly;
        this.scores = scores;
    }

    /**
     * Only notifies. The caller must have removed the page's data from every list first. The
     * pages after it are bound again, so their listeners take their new positions.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dictation_child_fragment, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        // Fresh child adapters are built on every bind, and both click listeners below capture
        // them along with this position, which is why removeItem rebinds the later pages.
        final DictationChildFragmentAdapter dictationChildFragmentAdapter = new DictationChildFragmentAdapter(mContext, newWordDao, type, wordUtils.get(position), copyWordChips.get(position), clipPositions.get(position), isSure.get(position), wordChips.get(position), isRapidly);
        final WordOptionAdapter wordOptionAdapter = new WordOptionAdapter(wordOptionLists2.get(position).get(clipPositions.get(position)), mContext, isRapidly);
        holder.gridView.setAdapter(dictationChildFragmentAdapter);
        holder.wordPrompt.setText(wordUtils.get(position).getWordName() + "  " + wordUtils.get(position).getWordPhonogram());
        holder.wordWordTransla.setText(wordUtils.get(position).getWordTranslate());
        if (isShowPrompts.get(position) && !isSure.get(position)) {
            holder.wordPrompt.setVisibility(View.VISIBLE);
            if (timer == null) {
                timer = new Timer();
            }
            // Scheduling a new task cancels the pending one, so only the most recently bound page
            // with a prompt is hidden after 1500 ms.
            if (wordPromptTask != null) {
                wordPromptTask.cancel();
            }
            wordPromptTask = new WordPromptTask(position);
            //1.5秒后隐藏提示
            timer.schedule(wordPromptTask, 1500);
        } else {
            holder.wordPrompt.setVisibility(View.INVISIBLE);
        }
        // Once the page is confirmed, the prompt stays visible and the answer is graded.
        if (isSure.get(position)) {
            holder.wordPrompt.setVisibility(View.VISIBLE);

            //判断是否答对
            boolean isError = false;
            // Normal mode requires every chip to match; rapid mode compares only chips that
            // Utils.checkVowel accepts for their index.
            for (int i = 0; i < wordChips.get(position).size(); i++) {
                if (isRapidly) {
                    if (Utils.checkVowel(wordChips.get(position).get(i), i) && !wordChips.get(position).get(i).equals(copyWordChips.get(position).get(i))) {
                        isError = true;
                        break;
                    }
                } else {
                    if (!wordChips.get(position).get(i).equals(copyWordChips.get(position).get(i))) {
                        isError = true;
                        break;
                    }
                }
            }
            double score;
            if (isError) {
                score = 0;
                holder.wordAnswerBg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.answer_error));
            } else {
                holder.wordAnswerBg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.answer_true));
                // A correct answer scores 1 in rapid mode and 2 otherwise; a wrong one scores 0.
                if (isRapidly) {
                    score = 1;
                } else {
                    score = 2;
                }
            }
            // -1 marks a page not yet graded, so the toast appears only once and later rebinds
            // just rewrite the same score. The double prints with a decimal, e.g. 得分+2.0.
            if (scores.get(position) == -1) {
                Toast.makeText(mContext, "得分+" + score, Toast.LENGTH_SHORT).show();
            }
            scores.set(position, score);
            holder.wordAnswerBg.setVisibility(View.VISIBLE);
        } else {
            holder.wordAnswerBg.setVisibility(View.GONE);
        }

        // Tapping a chip moves the cursor there and reloads the options for it; in rapid mode,
        // chips that checkVowel rejects cannot be selected.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int clickPosition, long id) {
                if (isRapidly) {
                    if (!Utils.checkVowel(wordChips.get(position).get(clickPosition), clickPosition)) {
                        return;
                    }
                }
                clipPositions.set(position, clickPosition);
                wordOptionAdapter.initData(wordOptionLists2.get(position).get(clipPositions.get(position)));
                dictationChildFragmentAdapter.initData(clipPositions.get(position), copyWordChips.get(position));
            }
        });

        holder.optionGridView.setAdapter(wordOptionAdapter);
        holder.optionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int clickPosition, long id) {
                // Options are ignored once the page is confirmed; after setOptionClick moves the
                // cursor, the options are reloaded for the new cursor chip.
                if (!isSure.get(position)) {
                    setOptionClick(clickPosition, copyWordChips.get(position), clipPositions.get(position), wordOptionAdapter, position, dictationChildFragmentAdapter);
                    wordOptionAdapter.initData(wordOptionLists2.get(position).get(clipPositions.get(position)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The page count comes from wordUtils; every other list must have at least this many
        // entries.
        return wordUtils.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private GridView gridView;
        private TextView wordPrompt;
        private TextView wordWordTransla;
        private GridView optionGridView;
        private ImageView wordAnswerBg;

        public SimpleViewHolder(View view) {
            super(view);
            gridView = (GridView) view.findViewById(R.id.dictation_child_grid);
            wordPrompt = (TextView) view.findViewById(R.id.word_prompt);
            wordWordTransla = (TextView) view.findViewById(R.id.word_wordTranslate);
            optionGridView = view.findViewById(R.id.word_option_grid);
            wordAnswerBg = view.findViewById(R.id.word_answer_bg);
        }
    }

    //点击响应选项
    private void setOptionClick(int position, List<String> textList, int clipPosition, WordOptionAdapter wordOptionAdapter, int wordChipsPosition, DictationChildFragmentAdapter dictationChildFragmentAdapter) {
        // Adding and then removing the following element replaces the chip at the cursor with the
        // chosen option; position here is the option's index, not the page's.
        textList.add(clipPosition, (String) wordOptionAdapter.getItem(position));
        textList.remove(clipPosition + 1);
        int clipNext = clipPosition + 1;
        boolean hasNext = false;
        // Rapid mode jumps to the next chip after the cursor that checkVowel accepts; if none
        // exists, the cursor stays where it was.
        if (isRapidly) {
            for (int i = clipPosition + 1; i < wordChips.get(wordChipsPosition).size(); i++) {
                if (Utils.checkVowel(wordChips.get(wordChipsPosition).get(i), i)) {
                    hasNext = true;
                    clipNext = i;
                    break;
                }
            }
        }
        if (!hasNext && isRapidly) {
            clipNext--;
        }
        // In normal mode the cursor advances by one but stops on the last chip: with 3 chips and
        // the cursor at 2, clipNext is 3, equal to the size, so it stays at 2.
        if (clipNext == textList.size()) {
            clipNext--;
        }
        clipPositions.set(wordChipsPosition, clipNext);
        dictationChildFragmentAdapter.initData(clipNext, textList);
    }

    /**
     * Runs on the Timer's thread, so it only posts the page index and leaves view work to the
     * Handler.
     */
    class WordPromptTask extends TimerTask {
        private int position;

        public WordPromptTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            handler.sendEmptyMessage(position);
        }
    }
}
