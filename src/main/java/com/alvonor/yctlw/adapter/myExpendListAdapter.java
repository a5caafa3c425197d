/*
 * Drives a two-level music list in which each group is a folder bean holding its child nodes.
 * Group 0 only opens a file chooser; other groups expand, collapse, take imports through the add
 * icon, and can be renamed on long press, which also rewrites the saved comma-separated path list.
 * Tapping a track builds a play list from its siblings and either plays it at once or first
 * converts it to a wave file behind a progress dialog. The converter's callbacks are routed
 * through a main-looper Handler. Tracks can also be starred, deleted, or renamed on disk.
 */
package com.alvonor.yctlw.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.FileChooserListActivity;
import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.bean.ExpendMusicBean;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.fragments.MusicFragment;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.MediaFileUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.utils.PrefSave;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class myExpendListAdapter extends BaseExpandableListAdapter {

    public LayoutInflater layoutInflater;
    /**
     * Starts empty so counts work before setData, and setData replaces the reference rather than
     * copying the list.
     */
    private List<ExpendMusicBean> list = new ArrayList<ExpendMusicBean>();
    private Context context;
    /**
     * Scratch slot shared by every child row and its listeners; each listener re-reads it with
     * getChild before use, because later binds overwrite it.
     */
    private MenuNode menuNode;
    /**
     * A single progress dialog, built once in the constructor and reused for every conversion.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the last folder-rename dialog so its positive button can dismiss it.
     */
    private AlertDialog alertDialog;
    MusicFragment fragment;
    ExpandableListView expandableListView;

    public void setData(List<ExpendMusicBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public myExpendListAdapter(Context context, MusicFragment fragment, ExpandableListView expandableListView) {
        this.fragment = fragment;
        this.context = context;
        // The list view is kept so group taps can expand and collapse it and long presses can map
        // a view back to its child.
        this.expandableListView = expandableListView;
        layoutInflater = LayoutInflater.from(context);
        // The dialog has to exist before any row is clicked, since the Handler uses it without a
        // null check.
        initProgressDialog();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group must carry a non-null child list, or this throws.
        return list.get(groupPosition).getList().size();
    }

    @Override
    public ExpendMusicBean getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public MenuNode getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.music_fragment_expendlist_item, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.title);
            holder.addImg = (ImageView) convertView.findViewById(R.id.add_img);
            holder.view = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(list.get(groupPosition).getGroupFileName());
        // Listeners are set again on every bind, so a recycled view always acts on the group
        // position of its current row.
        holder.addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first group has no add action; for the others the folder path goes into
                // MainActivity.newPath for the chooser result, and the cast requires the context
                // to be a MainActivity.
                if (groupPosition != 0) {
                    MainActivity.newPath = getGroup(groupPosition).getPath();
                    Intent intent = new Intent(context, FileChooserListActivity.class);
                    intent.putExtra("type", "1");
                    ((MainActivity) context).startActivityForResult(intent, 12);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group 0 acts as an entry point that opens the chooser with type 2 and request
                // code 11 instead of expanding.
                if (groupPosition == 0) {
                    Intent intent = new Intent(context, FileChooserListActivity.class);
                    intent.putExtra("type", "2");
                    ((Activity) context).startActivityForResult(intent, 11);
                } else if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                    // The bean's exp flag is kept in step with the list view's expansion state.
                    getGroup(groupPosition).setExp(false);
                } else {
                    expandableListView.expandGroup(groupPosition);
                    getGroup(groupPosition).setExp(true);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press renames folders only, so group 0 is skipped.
                if (groupPosition > 0) {
                    final EditText editText = new EditText(context);
                    editText.setText(getGroup(groupPosition).getGroupFileName());
                    alertDialog = new AlertDialog.Builder(context).setTitle("请输入新的文件夹名：").setIcon(android.R.drawable.ic_dialog_info).setView(editText)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Empty names and the yc_ycwy folder are rejected with a toast
                                    // before anything on disk is touched.
                                    if (TextUtils.isEmpty(editText.getText())) {
                                        Toast.makeText(context, "文件夹名不能为空", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (getGroup(groupPosition).getGroupFileName().equals("yc_ycwy")) {
                                        Toast.makeText(context, "此目录不可修改", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String path = getGroup(groupPosition).getPath();
                                    String repath = getGroup(groupPosition).getRenamePath();
                                    // The new folder keeps the parent of the rename path; e.g.
                                    // repath /sd/music/old and input new give /sd/music/new.
                                    String parent = new File(repath).getParent();
                                    Log.d("sss", "path==" + path + "   repath==" + repath + "    parent==" + parent);
                                    String newPath = parent + "/" + editText.getText();
                                    // The rename uses getRenamePath, while getPath is only logged.
                                    if (MediaFileUtil.rename(repath, newPath)) {
                                        Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                                        // The saved value is a comma-separated list of folder
                                        // paths.
                                        String pahts = PrefSave.getString("paths");
                                        String[] p = pahts.split(",");
                                        List<String> stringList = new ArrayList<>();
                                        for (String string : p) {
                                            stringList.add(string);
                                        }
                                        // Drop every entry of the old path; only advance when nothing was removed
                                        int index = 0;
                                        while (index < stringList.size()) {
                                            if (stringList.get(index).equals(repath)) {
                                                stringList.remove(index);
                                            } else {
                                                index++;
                                            }
                                        }
                                        StringBuffer stringBuffer = new StringBuffer();
                                        for (String string : stringList) {
                                            stringBuffer.append(string + ",");
                                        }
                                        // Every remaining entry gets a trailing comma and the new
                                        // path goes last; e.g. "/x/old,/y,/x/old" with repath
                                        // /x/old and new path /x/new saves as "/y,/x/new".
                                        PrefSave.saveString("paths", stringBuffer.append(newPath).toString());

                                        fragment.updateSelectedItem();

                                    } else {
                                        Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                                    }
                                    // alertDialog points at the dialog returned by show(), so this
                                    // closes the rename dialog on both success and failure.
                                    alertDialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).show();
                }
                // Returning false leaves the long press unconsumed even when the dialog has
                // opened.
                return false;
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView name;
        public View view;
        public ImageView addImg;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final ViewChildHolder holder;
        if (convertView == null) {
            holder = new ViewChildHolder();
            convertView = layoutInflater.inflate(R.layout.music_fragment_list_item_layout, parent, false);
            holder.childName = (TextView) convertView.findViewById(R.id.title);
            holder.xing = (ImageView) convertView.findViewById(R.id.xing_img);
            holder.close = (ImageView) convertView.findViewById(R.id.close_img);
            convertView.setTag(holder);
        } else {

            holder = (ViewChildHolder) convertView.getTag();
        }
        // menuNode is overwritten on every bind; the label, selection and star below read it right
        // away, before another row can replace it.
        menuNode = getChild(groupPosition, childPosition);
        holder.childName.setText(list.get(groupPosition).getList().get(childPosition).name);
        // The selected state comes from the music bean, so highlighting follows the data rather
        // than list selection.
        holder.childName.setSelected(getGroup(groupPosition).getList().get(childPosition).music.getSelected());

        holder.xing.setVisibility(View.VISIBLE);
        // Only the exact string "1" means starred; null or any other value shows the empty star.
        if (menuNode.music.getIsfav() != null && "1".equals(menuNode.music.getIsfav())) {
            holder.xing.setImageResource(R.drawable.xin);
        } else {
            holder.xing.setImageResource(R.drawable.xin_h);
        }
        holder.xing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the node from the captured positions, because the shared field may
                // belong to whichever row bound last.
                menuNode = getChild(groupPosition, childPosition);
                if (menuNode.music.getIsfav() != null && "1".equals(menuNode.music.getIsfav())) {
                    menuNode.music.setIsfav("0");
                } else {
                    menuNode.music.setIsfav("1");
                }
                // The new flag is persisted before the redraw that swaps the icon.
                MusicUtil.addOrDeleteLocalFavority(menuNode.music);
                myExpendListAdapter.this.notifyDataSetChanged();

            }
        });
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNode = getChild(groupPosition, childPosition);
                // The node leaves the group, and the group's number drops by one, only when the
                // file was actually deleted.
                if (MusicUtil.deleteMusicFile(menuNode.music)) {
                    getGroup(groupPosition).getList().remove(menuNode);
                    getGroup(groupPosition).setNumber(getGroup(groupPosition).getNumber() - 1);
                    myExpendListAdapter.this.notifyDataSetChanged();
                }
            }
        });
        holder.close.setEnabled(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNode = getChild(groupPosition, childPosition);
                if (!menuNode.isMenu) {
                    // The play list is every non-menu track sharing the clicked node's pId across
                    // all groups, started at index 0.
                    MusicPlayService.setMusicList(getMusicList(menuNode), 0, context);
                    // A playable file starts at once and is saved as the latest track; otherwise a
                    // wave file is written first.
                    if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(), menuNode.music.getId())) {
                        MusicUtil.startPlay(context, menuNode.music);
                        MusicUtil.saveLastedMusic(context, menuNode.music);
                    } else if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(), menuNode.music.getId())) {
                        MusicUtil.startPlay(context, menuNode.music);
                        MusicUtil.saveLastedMusic(context, menuNode.music);
                    } else {
                        // The bean is captured in a final local because menuNode can change before
                        // the asynchronous write completes.
                        final MusicBean clickedMusic = menuNode.music;
                        mPlayHandler.sendEmptyMessage(1);
                        PcmWaveFileHelper.write(menuNode.music.getUrl(), menuNode.music.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                            @Override
                            public void onCompelet(PcmWaveFileInfo pcmWaveFileInfo) {
                                Message msg = Message.obtain();
                                msg.obj = clickedMusic;
                                msg.what = 2;
                                mPlayHandler.sendMessage(msg);
                            }

                            @Override
                            public void reportProgress(double progress) {
                                updateProgressDialogProgress(progress);
                            }


                            @Override
                            public void onFailed() {
                                // Failure only closes the dialog, and nothing plays.
                                mPlayHandler.sendEmptyMessage(4);
                            }

                        });
                    }
                }
            }
        });
        // Long press uses one shared listener that finds its child from the view's position, not
        // from captured indices.
        convertView.setOnLongClickListener(mItemLongClick);
        return convertView;
    }

    private View.OnLongClickListener mItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The view's flat list position is turned into a packed value, from which the group
            // and child indices are unpacked.
            long packed = expandableListView.getExpandableListPosition(expandableListView.getPositionForView(v));
            MenuNode menuNode = getChild(ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed));
            // Returning true for tracks consumes the press, so the click listener does not also
            // start playback.
            if (!menuNode.isMenu) {
                showInputDialog(menuNode);
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps are handled only by each row's own click listener.
        return false;
    }

    public class ViewChildHolder {
        public TextView childName;
        public ImageView xing;
        public ImageView close;
    }

    private ArrayList<MusicBean> getMusicList(MenuNode currentMenuNode) {
        ArrayList<MusicBean> arrayList = new ArrayList<>();
        for (ExpendMusicBean expendMusicBean : list) {
            for (MenuNode menuNode : expendMusicBean.getList()) {
                // pId must be non-null on every node, since equals is called on it.
                if (menuNode.pId.equals(currentMenuNode.pId) && !menuNode.isMenu) {
                    arrayList.add(menuNode.music);
                }
            }
        }

        return arrayList;
    }

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // The dialog is not cancelable, so the user cannot close it while a conversion is still
        // writing.
        mProgressDialog.setCancelable(false);
    }

    /**
     * Bound to the main looper so writer callbacks from any thread update the dialog and start
     * playback on the UI thread; what 1 shows the dialog, 3 sets progress, 2 closes it and plays,
     * and 4 closes it after a failure.
     */
    private Handler mPlayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("MyAdapter", "thread" + Thread.currentThread().getName());
                    // Reset to zero so a reused dialog does not flash the last conversion's value.
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 3:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case 2:
                    mProgressDialog.dismiss();
                    MusicUtil.startPlay(context, (MusicBean) msg.obj);
                    MusicUtil.saveLastedMusic(context, (MusicBean) msg.obj);
                    break;
                case 4:
                    mProgressDialog.dismiss();
                    break;
            }
        }
    };

    private void updateProgressDialogProgress(double progress) {
        Message msg = Message.obtain();
        msg.what = 3;
        // Progress is a fraction scaled by the dialog maximum; with the default maximum of 100,
        // 0.25 becomes 25.
        msg.arg1 = (int) (progress * mProgressDialog.getMax());
        mPlayHandler.sendMessage(msg);
    }

    private void showInputDialog(final MenuNode menuNode) {
        View tagView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        final EditText et = (EditText) tagView.findViewById(R.id.content_et);

        // The field is prefilled with the current title, not the file name.
        et.setText(menuNode.music.getTitle());

        new AlertDialog.Builder(context)
                .setTitle("\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd")
                .setView(tagView)
                .setNeutralButton("\u0221\ufffd\ufffd", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = et.getText().toString();
                        // Empty input leaves the file untouched.
                        if (TextUtils.isEmpty(input)) {
                            return;
                        }
                        MusicBean musicBean = menuNode.music;
                        File file = new File(musicBean.getFileurl());
                        String oldFileName = file.getName();
                        String newFileName = file.getAbsolutePath();
                        // The new name keeps the directory and the old extension; e.g.
                        // /sd/a/song.mp3 with input intro becomes /sd/a/intro.mp3, and a name
                        // without a dot gets no extension.
                        newFileName = newFileName.substring(0, newFileName.lastIndexOf("/"));
                        int dot = oldFileName.lastIndexOf(".");
                        newFileName = newFileName + "/" + input + (dot >= 0 ? oldFileName.substring(dot) : "");
                        File newFile = new File(newFileName);
                        // Title, url and fileurl are updated only after the rename succeeds,
                        // keeping the bean in step with the disk.
                        if (file.renameTo(newFile)) {
                            Toast.makeText(context, "\ufffd\u07b8\u0133\u0279\ufffd", Toast.LENGTH_SHORT).show();
                            menuNode.music.setTitle(input);
                            menuNode.music.setUrl(newFile.getAbsolutePath());
                            menuNode.music.setFileurl(newFile.getAbsolutePath());
                            myExpendListAdapter.this.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "\ufffd\u07b8\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();

                        }
                    }
                })
                .create()
                .show();

    }
}
