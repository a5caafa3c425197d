/*
 * Shows an editable list of lyric lines, each labelled with the id prefix and a four-digit row
 * number, and writes every edit straight back into the backing LrcEditUtil list. getView builds
 * each row and sends play and error taps to UserEditOnPlayListener with a mode of 0 or 1. The
 * tapped row, or one chosen from outside, is marked as selected through the shared position field.
 * When type is 5, each row also gets a toggle that expands an HTML preview of its line, and the
 * set of expanded rows in see survives refreshes. initData and initSelect replace state and
 * redraw.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.LrcEditUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserEditAdapter extends BaseAdapter {

    /**
     * Held by reference, so the TextWatcher's writes are visible to whoever passed the list in and
     * through getEditLrcList.
     */
    private List<LrcEditUtil> editLrcList;
    private Context context;
    /**
     * Index of the highlighted row; taps, initData and initSelect change it, and getView compares
     * each row against it.
     */
    private int position;
    private int type;
    /**
     * Positions whose preview is expanded; the see button toggles them, and they are only read
     * when type is 5.
     */
    private Set<Integer> see = new HashSet<>();
    private UserEditOnPlayListener onPlayListener;
    private boolean showPlay;
    private String id;

    public UserEditAdapter(Context context, List<LrcEditUtil> editLrcList, int position, UserEditOnPlayListener onPlayListener,
                           boolean showPlay,int type,String id) {
        super();
        this.context = context;
        this.editLrcList = editLrcList;
        this.position = position;
        this.onPlayListener = onPlayListener;
        this.showPlay = showPlay;
        this.id = id;
        this.type = type;
    }

    @Override
    public int getCount() {
        return editLrcList != null ? editLrcList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return editLrcList != null ? editLrcList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call instead of reusing convertView, so each
        // TextWatcher below goes onto a new EditText and never piles up on a recycled one.
        convertView = LayoutInflater.from(context).inflate(R.layout.user_edit_adapter, parent, false);
        final EditText editContent = convertView.findViewById(R.id.edit_content);
        final RelativeLayout userEditSee = convertView.findViewById(R.id.user_edit_see);
        final TextView lrcSee = convertView.findViewById(R.id.lrc_see);
        LinearLayout editBg = convertView.findViewById(R.id.edit_bg);
        final RelativeLayout userEditPlay = convertView.findViewById(R.id.user_edit_play);
        final TextView userEditError = convertView.findViewById(R.id.user_edit_error);
        final RelativeLayout userEditErrorRl = convertView.findViewById(R.id.user_edit_error_rl);
        TextView lrcId = convertView.findViewById(R.id.lrc_id);
        final String content = editLrcList.get(position).getContent();
        // The text is set before the watcher is attached, so loading the stored text does not echo
        // back through afterTextChanged.
        editContent.setText(content);
        final int num = editLrcList.get(position).getNum();
        // Pads the 1-based row number to four digits after the id prefix: with id "L", position 4
        // gives "L0005", position 149 gives "L0150" and position 999 gives "L1000".
        if (position+1 > 999) {
            lrcId.setText(id + (position+1));
        } else if (position+1 > 99) {
            lrcId.setText(id + "0" + (position+1));
        } else if (position+1 > 9) {
            lrcId.setText(id + "00" + (position+1));
        } else {
            lrcId.setText(id + "000" + (position+1));
        }
        // A zero count leaves the error label at its layout text, and the tap handler below
        // ignores taps on that row.
        if (num != 0) {
            userEditError.setText(Integer.toString(num) + "/" + editLrcList.get(position).getErrorCount());
        }
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes each change into the item, so the list itself holds the edited result;
                // position is the one captured when this row was bound.
                editLrcList.get(position).setContent(s.toString());
            }
        });
        if (showPlay) {
            userEditPlay.setVisibility(View.VISIBLE);
        } else {
            userEditPlay.setVisibility(View.GONE);
        }
        userEditSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles this row's preview and redraws, so the type 5 branch below shows or
                // hides it.
                if (see.contains(position)) {
                    see.remove(position);
                } else {
                    see.add(position);
                }
                notifyDataSetChanged();
            }
        });
        if (type == 5) {
            userEditSee.setVisibility(View.VISIBLE);
            if (see.contains(position)) {
                lrcSee.setVisibility(View.VISIBLE);
                String tempContent = content;
                tempContent = LrcParser.getTureTempLrc(tempContent);
                //将<>置换换行
                if (tempContent.contains("<>")) {
                    tempContent = tempContent.replace("<>", "\r\n");
                }
                if (tempContent.contains("[]")) {
                    tempContent = tempContent.replace("[]", "");
                }
                //将#替换<u>，##替换</u>
                if (tempContent.contains("#") && tempContent.contains("##")) {
                    // "##" is replaced first, because replacing "#" first would turn each closing
                    // marker into two opening tags. Both markers must be present, so a lone "#"
                    // stays literal.
                    tempContent = tempContent.replace("##", "</u>").replace("#", "<u>");
                }
                if (tempContent.contains("\r\n")) {
                    // Html.fromHtml treats raw line breaks as spaces, so the breaks produced from
                    // "<>" become <br/> tags.
                    tempContent = tempContent.replace("\r\n", "<br/>");
                }
                // The overload that takes flags exists from API 24; older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N ) {
                    lrcSee.setText(Html.fromHtml(tempContent,Html.FROM_HTML_MODE_COMPACT));
                } else{
                    lrcSee.setText(Html.fromHtml(tempContent));
                }
            } else {
                lrcSee.setVisibility(View.GONE);
            }
        } else {
            lrcSee.setVisibility(View.GONE);
            userEditSee.setVisibility(View.GONE);
        }
        userEditPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 asks the listener to play this line, and the row also becomes the
                // highlighted one.
                onPlayListener.onPlayListener(position, 0);
                UserEditAdapter.this.position = position;
                notifyDataSetChanged();
            }
        });
        userEditErrorRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num != 0) {
                    // Mode 1 tells the listener that this row's error count was tapped.
                    onPlayListener.onPlayListener(position, 1);
                    UserEditAdapter.this.position = position;
                    notifyDataSetChanged();
                }
            }
        });
        // Only the row matching position gets the main background; a position outside the list
        // highlights none.
        if (UserEditAdapter.this.position == position) {
            editBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));

        } else {
            editBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
        }
        return convertView;
    }


    /**
     * Replaces the list, selection and mode together and redraws; expanded previews in see are
     * kept by position.
     */
    public void initData(List<LrcEditUtil> editLrcList, int position,int type) {
        this.editLrcList = editLrcList;
        this.position = position;
        this.type = type;
        notifyDataSetChanged();
    }

    public void initSelect(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    public List<LrcEditUtil> getEditLrcList() {
        return editLrcList;
    }

    public interface UserEditOnPlayListener {
        void onPlayListener(int position, int type);
    }
}
