/*
 * Lists words with their name, translation and phonetic text, highlights one selected row, and
 * plays a speaker animation on at most one row. Two positions are kept as state: selectPosition
 * for the highlight and startAnimPosition for the animation. Each is changed through a setter that
 * triggers a redraw, and getView compares each row's position against both. Delete taps are
 * forwarded to a listener with the row position.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverAllReadFragmentAdapter extends BaseAdapter {
    private List<WordUtil> wordUtils;
    private Context context;
    private InterfaceUtils.WordDeleteOnClickListener wordDeleteOnClickListener;
    /**
     * Index of the highlighted row; a value that matches no row, such as -1, leaves every row on
     * the default background.
     */
    private int selectPosition;
    //需要启动的动画按钮位置
    private int startAnimPosition = -1;

    public HorizontalScreenOverAllReadFragmentAdapter(List<WordUtil> wordUtils, Context context, int selectPosition) {
        this.wordUtils = wordUtils;
        this.context = context;
        this.selectPosition = selectPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return wordUtils != null ? wordUtils.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.horizontal_screen_overall_read_fragment_adapter, parent, false);
            holder = new ViewHolder();
            holder.wordName = convertView.findViewById(R.id.word_name);
            holder.wordApi = convertView.findViewById(R.id.word_api);
            holder.wordTranslate = convertView.findViewById(R.id.word_translate);
            holder.wordDelete = convertView.findViewById(R.id.word_delete);
            holder.bg = convertView.findViewById(R.id.horizontal_screen_overall_read_fragment_adapter_bg);
            holder.horn = convertView.findViewById(R.id.word_horn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background, so a recycled row never keeps the highlight of the row
        // it showed before.
        if (selectPosition == position) {
            holder.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.horizontal_screen_read_gragment_adapter_bg_true));
        } else {
            holder.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.horizontal_screen_read_gragment_adapter_bg_default));
        }

        holder.wordName.setText(wordUtils.get(position).getWordName());
        holder.wordTranslate.setText(wordUtils.get(position).getWordTranslate());
        holder.wordApi.setText(wordUtils.get(position).getWordPhonogram());

        holder.wordName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "11", Toast.LENGTH_SHORT).show();
            }
        });

        // Attached again on every bind with the current position; taps are dropped while no
        // listener has been set.
        holder.wordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordDeleteOnClickListener != null) {
                    wordDeleteOnClickListener.onDeleteClick(position);
                }
            }
        });

        // The horn's background must be an AnimationDrawable, as the anim_horn resource set below
        // is; any other drawable makes this cast throw ClassCastException.
        AnimationDrawable background = (AnimationDrawable) holder.horn.getBackground();

        // A recycled view can still be animating for another row, so rows that are not the target
        // stop it and receive a fresh anim_horn drawable that starts from its first frame. For
        // example, a target of 3 animates only row 3, and setting -1 stops every visible row on
        // the next redraw.
        if (startAnimPosition == position) {
            background.start();
        } else {
            if (background.isRunning()) {
                background.stop();
                holder.horn.setBackground(null);
                holder.horn.setBackground(ContextCompat.getDrawable(context, R.drawable.anim_horn));
            }
        }

        return convertView;
    }

    /**
     * Moves the highlight and redraws, so the old row loses it and the new row gains it in the
     * same pass.
     */
    public void initSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        this.notifyDataSetChanged();

    }

    public void setOnWordDeleteOnClickListener(InterfaceUtils.WordDeleteOnClickListener wordDeleteOnClickListener) {
        this.wordDeleteOnClickListener = wordDeleteOnClickListener;
    }

    /**
     * Redraws at once so that the old row's animation stops and the new one's starts.
     */
    public void setStartAnimPosition(int startAnimPosition) {
        this.startAnimPosition = startAnimPosition;
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView wordName;
        private TextView wordApi;
        private TextView wordTranslate;
        private ImageButton wordDelete;
        private ImageButton horn;
        private ImageView bg;
    }
}
