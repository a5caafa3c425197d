/*
 * Shows a lesson list built from MenuNode entries. Only child nodes whose names contain no ".xls"
 * are drawn; root nodes and spreadsheet entries get a row with its content hidden. The entry whose
 * music id matches mId is highlighted, and icons show whether a lesson has lyrics, audio,
 * questions or a download. Taps on the recommend and free icons go to the listener set through
 * setOnTypeClickListener, carrying a code and the position. initData moves the highlight to
 * another id.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.utils.InterfaceUtil;

import java.util.ArrayList;

public class NewClassAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<MenuNode> nodes;
    /**
     * Id of the current lesson, compared case-insensitively with each node's music id.
     */
    private String mId;
    private InterfaceUtil.OnTypeClickListener onTypeClickListener;

    class NewClassViewHolder{
        TextView titleTv;
        TextView classNameTv;
        ImageView mp3;
        ImageView lrc;
        ImageView question;
        ImageView commend;
        ImageView free;
        RelativeLayout bg;
        ImageView isDown;
    }

    public NewClassAdapter(ArrayList<MenuNode> nodes, Context context, String id){
        this.nodes = nodes;
        this.context = context;
        this.mId = id;
    }
    @Override
    public int getCount() {
        // nodes must be non-null. Hidden nodes still count as rows.
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        // No item is given out here; getView reads the node straight from nodes.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewClassViewHolder newClassViewHolder;
        if (convertView == null){
            newClassViewHolder = new NewClassViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_class_adapter,parent,false);
            newClassViewHolder.titleTv = convertView.findViewById(R.id.new_class_list_title);
            newClassViewHolder.classNameTv = convertView.findViewById(R.id.new_class_list_class_name);
            newClassViewHolder.mp3 = convertView.findViewById(R.id.new_class_list_mp3);
            newClassViewHolder.lrc = convertView.findViewById(R.id.new_class_list_lrc);
            newClassViewHolder.question = convertView.findViewById(R.id.new_class_list_question);
            newClassViewHolder.commend = convertView.findViewById(R.id.new_class_list_recommend);
            newClassViewHolder.free = convertView.findViewById(R.id.new_class_list_free);
            newClassViewHolder.bg = convertView.findViewById(R.id.new_class_list_bg);
            newClassViewHolder.isDown = convertView.findViewById(R.id.new_class_list_is_down);
            convertView.setTag(newClassViewHolder);
        }else{
            newClassViewHolder = (NewClassViewHolder) convertView.getTag();
        }
        MenuNode node = nodes.get(position);
        // A node is drawn only when its pId is not "0" and its name has no ".xls". Such a node
        // must have a parent and music, since both are read below.
        if (!node.pId.equals("0") && !node.name.contains(".xls")) {
            newClassViewHolder.bg.setVisibility(View.VISIBLE);
            newClassViewHolder.titleTv.setText(node.name);
            newClassViewHolder.classNameTv.setText(node.parent.name);
            // equalsIgnoreCase means, for example, a music id "A1" matches mId "a1".
            if (node.music.getId().equalsIgnoreCase(mId)) {
                newClassViewHolder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_2));
            } else {
                newClassViewHolder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
            }
            // Each icon follows one music field: the temp url for lyrics, the file url for audio
            // and the question type for questions. An empty or null value hides the icon.
            if (TextUtils.isEmpty(node.music.getTemp_url())) {
                newClassViewHolder.lrc.setVisibility(View.GONE);
            } else {
                newClassViewHolder.lrc.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(node.music.getFileurl())) {
                newClassViewHolder.mp3.setVisibility(View.GONE);
            } else {
                newClassViewHolder.mp3.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(node.music.getQuestion_type())) {
                newClassViewHolder.question.setVisibility(View.GONE);
            } else {
                newClassViewHolder.question.setVisibility(View.VISIBLE);
            }
            // The download marker shows whenever a downloadEntity is present.
            if (node.music.downloadEntity == null) {
                newClassViewHolder.isDown.setVisibility(View.GONE);
            } else {
                newClassViewHolder.isDown.setVisibility(View.VISIBLE);
            }
            // Code 0 means a recommend tap and code 1 a free tap. Both pass the row position, so
            // the listener looks the node up itself. Nothing happens while no listener is set.
            newClassViewHolder.commend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTypeClickListener != null) {
                        onTypeClickListener.onTypeClickListener(0, position);
                    }
                }
            });
            newClassViewHolder.free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTypeClickListener != null) {
                        onTypeClickListener.onTypeClickListener(1, position);
                    }
                }
            });
        }else{
            // A hidden row keeps its old texts and listeners, but none of them can be seen or
            // tapped.
            newClassViewHolder.bg.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setOnTypeClickListener(InterfaceUtil.OnTypeClickListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }

    /**
     * Changes only the highlighted id; the node list stays the same.
     */
    public void initData(String id){
        this.mId = id;
        NewClassAdapter.this.notifyDataSetChanged();
    }

}
