/*
 * Abstract ListView adapter that shows a collapsible tree built from a list of data objects and
 * lets the user rename entries by long press. It keeps two lists: mAllNodes holds every node from
 * TreeHelper, and mNodes holds the subset now shown, which is what every position in getCount,
 * getItem and getView indexes. Tapping a row toggles its expansion, rebuilds mNodes from mAllNodes
 * and refreshes the list before the optional click listener runs. Long press opens a rename dialog
 * for a music file or a folder, and after a successful rename the fragment's updateSelectedItem is
 * called to reload. Subclasses supply each row's view through getConvertView, and getView then
 * indents that row by depth.
 */
package com.alvonor.yctlw.bean.bean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.fragments.MusicFragment;
import com.alvonor.yctlw.interances.OnFaceToFaceListener;
import com.alvonor.yctlw.utils.MediaFileUtil;
import com.alvonor.yctlw.utils.PrefSave;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Full node list; mNodes is recomputed from it whenever expansion changes.
     */
    protected List<Node> mAllNodes;
    /**
     * Visible nodes only. List positions refer to this list, so it must be rebuilt before
     * notifyDataSetChanged.
     */
    protected List<Node> mNodes;
    protected LayoutInflater mInflater;

    private OnTreeNodeClickListener onTreeNodeClickListener;
    private MusicFragment fragment;
    public OnFaceToFaceListener onFaceToFaceListener;

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    /**
     * Installs the click and long-click handlers directly on mTree. datas, defaultExpandLevel and
     * list go to TreeHelper to build the nodes, and its IllegalArgumentException or
     * IllegalAccessException passes out of this constructor.
     */
    public TreeListViewAdapter(ListView mTree, MusicFragment fragment, Context context, List<T> datas, int defaultExpandLevel, List<Integer> list)
            throws IllegalArgumentException, IllegalAccessException {
        mContext = context;
        this.fragment = fragment;
        mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel, list);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        mInflater = LayoutInflater.from(context);

        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling comes first, so the listener reads from the refreshed mNodes at the
                // same position.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(mNodes.get(position), position);
                }
            }

        });
        mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row named 添加文件 consumes the long press without opening a dialog.
                if(mNodes.get(position).getName().equals("添加文件"))
                    return true;
                // A node with a music entry gets the file-title dialog; any other node is treated
                // as a folder.
                if(mNodes.get(position).getMusic()!=null) {
                    showInputDialog(mNodes.get(position));
                }else {
                    renameFiles(mNodes.get(position));
                }
                // Returning true consumes the long press, so the normal item click and its expand
                // toggle do not also fire.
                return true;
            }
        });
    }

    /**
     * 展开或关闭文件夹
     */
    public void expandOrCollapse(int position) {
        // Leaf nodes are left alone; only non-leaf nodes flip their expand flag.
        Node n = mNodes.get(position);
        if (n != null) {// 排除传入参数错误异常
            if (!n.isLeaf()) {
                n.setExpand(!n.isExpand());
                // Recomputing the visible list before notifying keeps getCount and getView in step
                // with the new expansion state.
                mNodes = TreeHelper.filterVisibleNode(mAllNodes);
                notifyDataSetChanged();// 刷新视图
            }
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever nodes above expand or collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, viewGroup);
        // 设置内边距
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    /**
     * 设置文件图标展开或者关闭，不能很通用，所以需要抽象出来
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    /**
     * Renames the music file on disk to the entered title, keeping its directory and extension,
     * then updates the MusicBean's title, url and fileurl to match.
     */
    private void showInputDialog(final Node localMenuNode) {
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.dialog_input, null);
        final EditText et = (EditText) view.findViewById(R.id.content_et);
        et.setText(localMenuNode.getMusic().getTitle());
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle("重命名文件")
                .setView(view)
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String contents = et.getText().toString();
                        // Empty input leaves the file untouched; the button still closes the
                        // dialog.
                        if(TextUtils.isEmpty(contents)){
                            return;
                        }
                        final MusicBean music = localMenuNode.getMusic();

                        File file = new File(music.getFileurl());
                        String old = file.getName();
                        String path = file.getAbsolutePath();
                        // Directory part of the absolute path, up to but not including the last
                        // slash.
                        String paths = path.substring(0, path.lastIndexOf("/"));
                        // Keeps everything from the old name's last dot, or nothing when there is
                        // no dot: renaming "a.mp3" to "b" gives "b.mp3", while "a" becomes just
                        // "b".
                        File f = new File(paths + "/" + contents +old.substring(old.lastIndexOf(".") < 0 ? old.length() : old.lastIndexOf(".")));
                        boolean reulste = file.renameTo(f);
                        // The bean changes only after renameTo succeeds, so a failed rename leaves
                        // it pointing at the old file.
                        if (reulste) {
                            Toast.makeText(fragment.getActivity(), "成功", Toast.LENGTH_SHORT).show();
                            music.setTitle(contents);
                            music.setUrl(f.getAbsolutePath());
                            music.setFileurl(f.getAbsolutePath());
                            fragment.updateSelectedItem();
                        }else {
                            Toast.makeText(fragment.getActivity(), "失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Kept as a field so the positive-button handler can dismiss the folder dialog it belongs to.
     */
    private AlertDialog alertDialog;
    /**
     * Renames a folder to the entered name inside its parent directory. For nodes with parent id 0
     * it also rewrites the comma-separated list saved under "paths".
     */
    private void renameFiles(final Node node){
        final EditText editText = new EditText(mContext);
        editText.setText(node.getName());
        alertDialog = new AlertDialog.Builder(mContext)
                .setTitle("请输入新的文件夹名：").setIcon(android.R.drawable.ic_dialog_info).setView(
                        editText).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (TextUtils.isEmpty(editText.getText())) {
                                    Toast.makeText(mContext, "文件夹名不能为空", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // A folder named yc_ycwy is refused.
                                if(node.getName().equals("yc_ycwy")){
                                    Toast.makeText(mContext,"此目录不可修改",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String targetPath = node.getPath();
                                String newPath = new File(targetPath).getParent() + "/" + editText.getText();
                                boolean flag = MediaFileUtil.rename(targetPath, newPath);
                                if (flag) {
                                    Toast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
                                    // With no saved list there is nothing to rewrite, so only the
                                    // view is refreshed.
                                    String sp = PrefSave.getString("paths");
                                    if(TextUtils.isEmpty(sp)){
                                        fragment.updateSelectedItem();
                                        return;
                                    }
                                    String[] strs = sp.split(",");
                                    List<String> list = new ArrayList<>();
                                    for(String s:strs){
                                        list.add(s);
                                    }
                                    // Only nodes whose parent id is 0 update the saved list;
                                    // deeper folders skip the rewrite.
                                    if(node.getpId()==0) {
                                        // i advances only when nothing is removed, because remove
                                        // shifts the next entry into slot i; every copy of
                                        // targetPath is dropped.
                                        for (int i = 0; i < list.size(); ) {
                                            if (list.get(i).equals(targetPath)) {
                                                list.remove(i);
                                            } else {
                                                i++;
                                            }
                                        }
                                        // Rebuilds the list with newPath appended last: "a,b,c"
                                        // with b renamed to d becomes "a,c,d", and newPath is
                                        // added even when targetPath was not found.
                                        StringBuffer buffer = new StringBuffer();
                                        for (String s : list) {
                                            buffer.append(s + ",");
                                        }
                                        buffer.append(newPath);
                                        PrefSave.saveString("paths",buffer.toString());
                                    }
                                    fragment.updateSelectedItem();
                                }else{
                                    Toast.makeText(mContext, "失败", Toast.LENGTH_SHORT).show();
                                }
                                alertDialog.dismiss();
                            }
                        }).setNegativeButton("取消",null).show();
    }

    public void setOnFaceToFaceListener(OnFaceToFaceListener onFaceToFaceListener) {
        this.onFaceToFaceListener = onFaceToFaceListener;
    }

}
