/*
 * Lists feedback entries as "[times] content" rows and highlights the row at fedBackPosition. Taps
 * on a row's delete icon go to the registered listener along with that row's position. Rows are
 * recycled through a ViewHolder, so every bind resets the text, background and click handler.
 * initData swaps the list and the highlight together and redraws.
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
import com.alvonor.yctlw.gson.UserFedBackGson;

import java.util.List;

public class UserFedBackAdapter extends BaseAdapter {

    private List<UserFedBackGson> userFedBackGsonList;
    private Context context;
    /**
     * -1 highlights no row, which stays the state until initData supplies a position.
     */
    private int fedBackPosition = -1;

    private UserFedBackAdapterDeleteOnClickListener deleteOnClickListener;

    public UserFedBackAdapter(Context context, List<UserFedBackGson> userFedBackGsonList) {
        super();
        this.context = context;
        this.userFedBackGsonList = userFedBackGsonList;
    }

    @Override
    public int getCount() {
        return userFedBackGsonList != null ? userFedBackGsonList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userFedBackGsonList != null ? userFedBackGsonList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder caches the three child views on first inflation, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_fed_back_adapter, parent, false);
            viewHolder.errorContent = convertView.findViewById(R.id.error_content);
            viewHolder.delete = convertView.findViewById(R.id.user_fed_back_delete);
            viewHolder.wordBg = convertView.findViewById(R.id.word_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.errorContent.setText("[" + userFedBackGsonList.get(position).getTimes() + "] " + userFedBackGsonList.get(position).getContent());
        // The handler is set again on every bind so a recycled row reports its current position,
        // not the one it was first built for; the listener must be registered before a tap
        // arrives.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOnClickListener.delete(position);
            }
        });
        // Both branches set a background, because a recycled view may still carry the highlight
        // from another row.
        if (position == fedBackPosition) {
            viewHolder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));
        } else {
            viewHolder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
        }
        return convertView;
    }

    public void setUserFedBackAdapterDeleteOnClickListener(UserFedBackAdapterDeleteOnClickListener deleteOnClickListener) {
        this.deleteOnClickListener = deleteOnClickListener;
    }

    /**
     * Passing -1 clears the highlight; the list is replaced by reference and the whole list
     * redraws.
     */
    public void initData(List<UserFedBackGson> userFedBackGsonList, int fedBackPosition) {
        this.userFedBackGsonList = userFedBackGsonList;
        this.fedBackPosition = fedBackPosition;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView errorContent;
        ImageView delete;
        RelativeLayout wordBg;
    }

    public interface UserFedBackAdapterDeleteOnClickListener {
        void delete(int position);
    }
}
