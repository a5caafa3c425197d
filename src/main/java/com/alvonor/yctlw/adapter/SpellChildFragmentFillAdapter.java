/*
 * Draws the slots of a spelling-fill exercise and decides per slot whether it is a blank the
 * learner fills or a fixed piece shown as given. Once submitted, each blank is colored by
 * correctness. The blank test depends on nId and isRapidlyListen: with nId "0", Utils.checkVowel
 * picks the blanks; otherwise isFill chooses between a Chinese/Japanese test and alternating
 * positions; without isRapidlyListen every slot is a blank. getView applies that same test three
 * times, for color, frame and text, so the three branch trees must stay in step.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class SpellChildFragmentFillAdapter extends BaseAdapter {

    private Context context;
    /**
     * Content each slot shows when it is a blank; its size sets the row count.
     */
    private List<String> copyWord;
    private int wordIndex;
    private boolean isSubmit;//是否提交
    /**
     * Reference piece for each slot, read at the same position as copyWord, so it must be at least
     * as long as copyWord.
     */
    private List<String> wordChip;
    /**
     * Set only when a wordUtil is passed. Otherwise it stays false, and rapid mode with a non-"0"
     * nId falls back to even/odd blanks.
     */
    private boolean isFill;
    private boolean isRapidlyListen;
    private String nId;

    public SpellChildFragmentFillAdapter(Context context, List<String> copyWord, int wordIndex, boolean isSubmit, List<String> wordChip, boolean isRapidlyListen, String nId, WordUtil wordUtil) {
        this.context = context;
        this.copyWord = copyWord;
        this.wordIndex = wordIndex;
        this.isSubmit = isSubmit;
        this.wordChip = wordChip;
        this.isRapidlyListen = isRapidlyListen;
        this.nId = nId;
        if (wordUtil != null)
            this.isFill = JapanReviewDataHelper.initIPADataDBHelper(context).checkHaveCnOrJa(wordUtil.getWordName());

    }


    @Override
    public int getCount() {
        return copyWord == null ? 0 : copyWord.size();
    }

    @Override
    public Object getItem(int position) {
        return copyWord == null ? null : copyWord.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dictation_child_fragment_adapter, parent, false);
            holder.word = convertView.findViewById(R.id.dictation_child_fragment_adapter_word);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every bind for the current piece, but only read in the isFill branches.
        boolean isChinese = JapanReviewDataHelper.initIPADataDBHelper(context).isChinese(wordChip.get(position));
        boolean isCheckJa = JapanReviewDataHelper.initIPADataDBHelper(context).checkJa(wordChip.get(position));
        if (isSubmit) {

            // Once submitted, blanks are graded by initSure and fixed pieces are grayed. The frame
            // then falls back to the plain A2 underline because no slot is current any more.
            if ("0".equals(nId)) {
                if (isRapidlyListen) {

                    if (Utils.checkVowel(wordChip.get(position), position)) {
                        initSure(holder, position);
                    } else {

                        holder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
                    }
                } else {
                    initSure(holder, position);
                }
            } else {

                if (isRapidlyListen) {
                    if (isFill) {

                        if (!isChinese && !isCheckJa) {
                            holder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
                        } else {
                            initSure(holder, position);
                        }
                    } else {

                        // Without isFill, even positions are blanks and odd positions are fixed:
                        // of four slots, 0 and 2 are graded while 1 and 3 stay A2.
                        if (position % 2 == 0) {
                            initSure(holder, position);
                        } else {

                            holder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
                        }
                    }
                } else {
                    initSure(holder, position);
                }
            }
            holder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
        } else {

            // Before submit, blanks are blue and fixed pieces are A2, and nothing is graded yet.
            if ("0".equals(nId)) {

                if (isRapidlyListen) {
                    if (Utils.checkVowel(wordChip.get(position), position)) {
                        holder.word.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    } else {

                        holder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
                    }
                } else {
                    holder.word.setTextColor(ContextCompat.getColor(context, R.color.blue));
                }
            } else {

                if (isRapidlyListen) {

                    if (isFill) {

                        if (!isChinese && !isCheckJa) {

                            holder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
                        } else {
                            holder.word.setTextColor(ContextCompat.getColor(context, R.color.blue));
                        }
                    } else {

                        if (position % 2 == 0) {
                            holder.word.setTextColor(ContextCompat.getColor(context, R.color.blue));
                        } else {
                            holder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
                        }
                    }
                } else {
                    holder.word.setTextColor(ContextCompat.getColor(context, R.color.blue));
                }
            }


            // Only the slot at wordIndex gets the highlighted frame, marking where the next input
            // goes.
            if (wordIndex == position) {//当前空格
                holder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color_ffe56f_bg));
            } else {
                holder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
            }
        }


        // Runs last so the white frame set for fixed pieces overrides any underline chosen above;
        // blanks show copyWord and fixed pieces show wordChip.
        if ("0".equals(nId)) {
            if (isRapidlyListen) {

                if (Utils.checkVowel(wordChip.get(position), position)) {
                    holder.word.setText(copyWord.get(position));
                } else {
                    holder.word.setText(wordChip.get(position));
                    holder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));

                }
            } else {
                holder.word.setText(copyWord.get(position));
            }
        } else {

            if (isRapidlyListen) {

                if (isFill) {

                    if (!isChinese && !isCheckJa) {

                        holder.word.setText(wordChip.get(position));
                        holder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));

                    } else {
                        holder.word.setText(copyWord.get(position));

                    }
                } else {
                    if (position % 2 == 0) {
                        holder.word.setText(copyWord.get(position));
                    } else {
                        holder.word.setText(wordChip.get(position));
                        holder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));

                    }

                }
            } else {
                holder.word.setText(copyWord.get(position));
            }
        }


        return convertView;
    }

    /**
     * Compares reference and content with exact equals. A match shows title_bar_bg_color and
     * anything else shows red, so a difference in case or spacing counts as wrong.
     */
    private void initSure(ViewHolder holder, int position) {
        if (wordChip.get(position).equals(copyWord.get(position))) {
            holder.word.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            holder.word.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
    }


    /**
     * Replaces the content, mode, submit state and current blank, then rebinds every slot.
     */
    public void initData(List<String> copyWord, boolean isRapidlyListen, boolean isSubmit, int wordIndex) {
        this.copyWord = copyWord;
        this.isRapidlyListen = isRapidlyListen;
        this.wordIndex = wordIndex;
        this.isSubmit = isSubmit;
        notifyDataSetChanged();
    }

    /**
     * Swaps the reference list without notifying, so the change appears only on the next rebind,
     * such as the one the other initData triggers.
     */
    public void initData(List<String> wordChip) {
        this.wordChip = wordChip;
    }


    private static class ViewHolder {
        public TextView word;

    }


}
