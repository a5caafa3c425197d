/*
 * Shows word cards with the name, phonogram and translation of each WordUtil, and highlights the
 * card at selectWord. A tap on a card's delete icon reports that card's position to the registered
 * listener. The adapter does not remove anything itself. A null list yields zero rows, so getView
 * is never asked for an item. initData and initSelectWord both trigger a full redraw.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class NewWordFragmentAdapter extends BaseAdapter {
    private List<WordUtil> wordUtils;
    private Context context;
    private int selectWord;
    private WordDeleteOnClickListener wordDeleteOnClickListener;

    public NewWordFragmentAdapter(List<WordUtil> wordUtils, Context context) {
        this.wordUtils = wordUtils;
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so initData(null) just clears the list.
        return wordUtils==null?0:wordUtils.size();
    }

    @Override
    public Object getItem(int i) {
        return wordUtils==null?null:wordUtils.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.word_fragment_adapter,viewGroup,false);
            holder.wordBg=(RelativeLayout)view.findViewById(R.id.word_bg);
            holder.wordPhonogramTv=(TextView)view.findViewById(R.id.word_phonogram);
            holder.wordNameTv=(TextView)view.findViewById(R.id.word_name);
            holder.wordTranslateTv=(TextView)view.findViewById(R.id.word_translate);
            holder.wordDelete=(ImageView)view.findViewById(R.id.word_delete);
            holder.wordPlay=(ImageView)view.findViewById(R.id.word_play);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }

        // The listener is reattached on every bind, so a recycled row reports its current position
        // and not the position it was first inflated for.
        holder.wordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordDeleteOnClickListener!=null){
                    wordDeleteOnClickListener.onDeleteClick(i);
                }
            }
        });

        // selectWord defaults to 0, so the first card is highlighted until initSelectWord is
        // called.
        if (i==selectWord){
            holder.wordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.white_main_shape));
        }else {
            holder.wordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.white_shape));
        }

        holder.wordNameTv.setText(wordUtils.get(i).getWordName());
        holder.wordPhonogramTv.setText(wordUtils.get(i).getWordPhonogram());
        holder.wordTranslateTv.setText(wordUtils.get(i).getWordTranslate());
        return view;
    }

    /**
     * Takes an index into the current list. An index outside that range highlights nothing.
     */
    public void initSelectWord(int i){
        selectWord=i;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without resetting selectWord, so the previous index stays highlighted in
     * the new data.
     */
    public void initData(List<WordUtil> wordUtils){
        this.wordUtils=wordUtils;
        notifyDataSetChanged();
    }


    private static class ViewHolder{
        RelativeLayout wordBg;
        TextView wordNameTv;
        TextView wordPhonogramTv;
        TextView wordTranslateTv;
        ImageView wordDelete;
        ImageView wordPlay;
    }

    public int getSelectWord(){
        return selectWord;
    }

    public void setWordDeleteOnClickListener(WordDeleteOnClickListener wordDeleteOnClickListener){
        this.wordDeleteOnClickListener=wordDeleteOnClickListener;
    }

    /**
     * Receives the adapter position of the word whose delete icon was tapped.
     */
    public interface WordDeleteOnClickListener{
        void onDeleteClick(int position);
    }
}
