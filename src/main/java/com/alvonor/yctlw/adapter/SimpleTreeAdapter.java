/*
 * Draws the rows of a tree list built from FileBean data for a MusicFragment. Folder nodes and
 * music nodes get different colours, separator backgrounds and action buttons, and row 0 always
 * has its action buttons hidden. The star button hands the node's music to onFaceToFaceListener
 * from the base class. The close button either deletes one music file, or deletes a folder's
 * contents after a confirmation dialog. In both cases the fragment is then asked to update.
 */
package com.alvonor.yctlw.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.bean.FileBean;
import com.alvonor.yctlw.bean.bean.Node;
import com.alvonor.yctlw.bean.bean.TreeListViewAdapter;
import com.alvonor.yctlw.fragments.MusicFragment;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;

import java.io.File;
import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
    private Context context;
    private MusicFragment fragment;

    public SimpleTreeAdapter(ListView mTree,MusicFragment fragment, Context context, List<FileBean> datas,
                             int defaultExpandLevel, List<Integer> checkedIds)
            throws IllegalArgumentException, IllegalAccessException {
        // The FileBean list is passed to the base class through an unchecked cast to List<T>. The
        // base constructor's declared reflection exceptions propagate to the caller.
        super(mTree,fragment, context, (List<T>) datas, defaultExpandLevel,checkedIds);
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public View getConvertView(final Node node, int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Inflates the row and caches its six child views in a tag on first use. Recycled rows
        // read the holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.music_fragment_list_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_label);
            viewHolder.xing = (ImageView) convertView
                    .findViewById(R.id.xing_img);
            viewHolder.close = (ImageView) convertView
                    .findViewById(R.id.close_img);
            viewHolder._icon = (ImageView) convertView.findViewById(R.id._icon);
            viewHolder.lean = (View) convertView.findViewById(R.id.lean);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An icon value of -1 marks a node without its own icon: the close button and _icon show
        // instead. Any other value is shown as the image resource, with close hidden.
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.close.setVisibility(View.VISIBLE);
            viewHolder._icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.close.setVisibility(View.GONE);
            viewHolder._icon.setVisibility(View.INVISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.title_bar_bg_color2));
        }
        // Music nodes take their label's selected state and colour from the music's selected flag,
        // and show the star button. Folder nodes always turn close back on and hide the star,
        // whatever the icon branch chose.
        if (node.getMusic() != null){

            viewHolder.label.setSelected(node.getMusic().getSelected());
            if (node.getMusic().getSelected()){
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.list_item_text_color_2));
            }else {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.text_gray5));
            }
            viewHolder.lean.setBackgroundResource(R.color.type_bkgnd_unsupported);
            viewHolder.xing.setVisibility(View.VISIBLE);
        }else {
            viewHolder.lean.setBackgroundResource(R.color.title_bar_bg_color);
            viewHolder.close.setVisibility(View.VISIBLE);
            viewHolder.xing.setVisibility(View.GONE);
            viewHolder._icon.setVisibility(View.INVISIBLE);
            viewHolder.label.setTextColor(context.getResources().getColor(R.color.title_bar_bg_color));
        }
        // Row 0 always ends with close, star and _icon hidden, overriding both branches above.
        if (position == 0){
            viewHolder.close.setVisibility(View.GONE);
            viewHolder.xing.setVisibility(View.GONE);
            viewHolder._icon.setVisibility(View.INVISIBLE);
        }

        // The onFaceToFaceListener field comes from the base class and must be assigned before a
        // star tap. The listener is set on each bind, so a recycled row acts on its current node.
        viewHolder.xing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFaceToFaceListener.onClicked(node.getMusic());
            }
        });
        viewHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (node.getMusic() != null) {
                    // Only when deleteMusicFile reports success is a media scan broadcast for the
                    // file's path sent and the fragment refreshed. A failed delete leaves
                    // everything unchanged.
                    if(MusicUtil.deleteMusicFile(node.getMusic())){
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(new File(node.getMusic().getUrl())));
                        context.sendBroadcast(intent);
                        fragment.updateSelectedItem();
                    }
                } else {
                    // Folder deletion needs confirmation. On the positive button, the tree under
                    // node.getPath() is removed recursively, a success toast is shown and the
                    // fragment is updated; the negative button only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("删除文件夹")
                            .setMessage("是否删除" + node.getName() + "下所有文件？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Utils.RecursionDeleteFile(new File(node.getPath()),true);
                                            Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                            fragment.updateSelectedItem();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            }
        });
        // Re-enables close on every bind, so a recycled view never keeps a disabled state.
        viewHolder.close.setEnabled(true);
        viewHolder.label.setText(node.getName());
        return convertView;
    }

    /**
     * Holds the icon, label, star, close, alternate icon and separator views of one row.
     */
    private final class ViewHolder {
        ImageView icon;
        TextView label;
        public ImageView xing;
        public ImageView close;
        public ImageView _icon;
        View lean;
    }
}
