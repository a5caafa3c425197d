/*
 * Backs a two-level tree list of menu nodes and music entries. allList holds every node, and
 * groupList is the visible sequence that doExpendMenu rebuilds from it. Tapping a root menu
 * toggles its expansion. Tapping a song makes its sibling songs the play queue, then either plays
 * it at once or first runs PcmWaveFileHelper.write while a progress dialog is driven through a
 * main-looper handler. A long press renames the song's file, the star icon toggles favorite
 * status, and the close icon deletes the file and removes its node. setList must run before song
 * taps, because it is the only place the progress dialog is created.
 */
package com.alvonor.yctlw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.fragments.MusicFragment;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    
    /** 展开显示的一级树结构列表数据. */
    private ArrayList<MenuNode> groupList = new ArrayList<MenuNode>();
    
    /** 所有树结构数据. */
    private ArrayList<MenuNode> allList = new ArrayList<MenuNode>();

    /**
     * The fragment supplies the context and resources, and it also keeps its own menuList, from
     * which deleted nodes are removed as well.
     */
    private MusicFragment mFragment;
    /**
     * getCount shows this view when there are no rows and hides it otherwise.
     */
    private View empty;

    public MyAdapter(MusicFragment fragment, View empty) {
        mFragment = fragment;
        this.empty = empty;
        mInflater = LayoutInflater.from(mFragment.getActivity());
    }

    private View.OnClickListener mFavoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicBean info = (MusicBean) v.getTag();
            // A null value or anything other than "1" counts as not a favorite and becomes "1", so
            // the star flips between the two states on each tap.
            if (info.getIsfav() != null && "1".equals(info.getIsfav())) {
                info.setIsfav("0");
            } else {
                info.setIsfav("1");
            }
            MusicUtil.addOrDeleteLocalFavority(info);
            notifyDataSetChanged();
        }
    };
    
    private View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both row builders set the row's MenuNode as its tag, so the tag is always the tapped
            // node.
            MenuNode item = (MenuNode)v.getTag();
            // Menu nodes below the root level ignore taps.
            if(item.isMenu){
                if("0".equals(item.pId)){
                    //隐藏显示
                    item.isExpend = !item.isExpend;
                    //处理界面显示
                    doExpendMenu(groupList);
                    notifyDataSetChanged();
                }
            }else{
                //开始播放
                MusicPlayService.setMusicList(getMusicList(item),0,mFragment.getContext());
                final MusicBean bean = item.music;
                if(PcmWaveFileHelper.canPlay(bean.getUrl(),bean.getId())){
                    //直接播放
                    MusicUtil.startPlay(mFragment.getActivity(), item.music);
                    MusicUtil.saveLastedMusic(mFragment.getContext(), bean);
                }else if(PcmWaveFileHelper.canPlay(bean.getUrl(),bean.getId())){
                    //直接播放
                    MusicUtil.startPlay(mFragment.getActivity(), item.music);
                    MusicUtil.saveLastedMusic(mFragment.getContext(), bean);
                }else{
                    // Message 1 resets and shows the progress dialog before the write starts.
                    mPlayHandler.sendEmptyMessage(1);
                    // The listener only posts messages to mPlayHandler, which runs on the main
                    // looper, so dialog updates and playback happen on the UI thread whichever
                    // thread calls the listener.
                    PcmWaveFileHelper.write(bean.getUrl(), bean.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                        @Override
                        public void reportProgress(double progress) {
                            updateProgressDialogProgress(progress);
                        }
                        @Override
                        public void onCompelet(PcmWaveFileInfo info) {
                            Message msg = Message.obtain();
                            msg.obj = bean;
                            // Message 2 carries the bean in obj so the handler can start playback
                            // and save it as the last played song.
                            msg.what = 2;
                            mPlayHandler.sendMessage(msg);
                        }
                        @Override
                        public void onFailed() {
                            // Message 4 only closes the dialog, and nothing is played.
                            mPlayHandler.sendEmptyMessage(4);

                        }
                    });
                }
            }
        }
    };
    
    private View.OnLongClickListener mItemLongClick = new View.OnLongClickListener() {
        
        @Override
        public boolean onLongClick(View v) {
            MenuNode item = (MenuNode)v.getTag();
            // Only song rows consume the long press; menu rows return false and leave it
            // unhandled.
            if(!item.isMenu){
                //命名
                showInputDialog(item);
                return true;
            }else{
                return false;
            }
        }
    };

    private void showInputDialog(final MenuNode item) {
        View view = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.dialog_input, null);
        final EditText et = (EditText)view.findViewById(R.id.content_et);
        final MusicBean info = item.music;
        et.setText(info.getTitle());
        new AlertDialog.Builder(mFragment.getActivity()).setTitle("重命名文件")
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
                        String name = et.getText().toString();
                        // An empty name leaves the file and the bean unchanged.
                        if(TextUtils.isEmpty(name)) {
                            return;
                        }
                        File f = new File(info.getFileurl());
                        String n = f.getName();
                        String filePath = f.getAbsolutePath();
                        // Keeps the directory part of the absolute path, up to but not including
                        // the last slash.
                        String path = filePath.substring(0, filePath.lastIndexOf("/"));
                        //创建新的
                        File newf = new File(path + "/" + name + n.substring(n.lastIndexOf(".") < 0 ? n.length() : n.lastIndexOf(".")));
                        // 修改成功
                        if(f.renameTo(newf)){
                            Toast.makeText(mFragment.getActivity(), "成功", Toast.LENGTH_SHORT).show();
                            // Title, url and fileurl are updated only after a successful rename,
                            // so a failure leaves the bean pointing at the old file.
                            info.setTitle(name);
                            info.setUrl(newf.getAbsolutePath());
                            info.setFileurl(newf.getAbsolutePath());
                            notifyDataSetChanged();
                        }else {
                            Toast.makeText(mFragment.getActivity(), "失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create().show();
    }

    private ArrayList<MusicBean> getMusicList(MenuNode item){
        ArrayList<MusicBean> allMusic = new ArrayList<MusicBean>();
        // Scans allList rather than the visible list, so songs under a collapsed branch are
        // included too.
        for(MenuNode musicNode : allList){
            if(musicNode.pId.equals(item.pId) && !musicNode.isMenu){
                allMusic.add(musicNode.music);
            }
        }
        return allMusic;
    }
    
    public void setList(List<MenuNode> list) {
        // Both lists receive the same nodes, and groupList is then rebuilt from the nodes' own
        // isExpend flags.
        groupList.clear();
        groupList.addAll(list);
        allList.clear();
        allList.addAll(list);
        doExpendMenu(groupList);
        // A new progress dialog is made on each call, bound to the fragment's current activity.
        initProgressDialog();
        notifyDataSetChanged();
    }
    
    private View getMenuView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
                    R.layout.music_fragment_expendlist_item, null);
        }
        ImageView add_img = (ImageView)convertView.findViewById(R.id.add_img);
        ImageView rename_img = (ImageView)convertView.findViewById(R.id.rename_img);
        TextView title = (TextView)convertView.findViewById(R.id.title);
        MenuNode menuNode = getItem(position);
        // Root menus show an expand or collapse icon that follows isExpend, while deeper menus
        // hide both icons.
        if ("0".equals(menuNode.pId)) {
            // 一级菜单
            if (menuNode.isExpend) {
                add_img.setImageResource(R.drawable.listzhankai);
            } else {
                add_img.setImageResource(R.drawable.listshouqi);
            }
            add_img.setVisibility(View.VISIBLE);
            title.setTextColor(mFragment.getResources().getColor(R.color.title_bar_bg_color));
        } else {
            // 二级菜单
            add_img.setVisibility(View.INVISIBLE);
            rename_img.setVisibility(View.INVISIBLE);
            title.setTextColor(mFragment.getResources().getColor(R.color.title_bar_bg_color2));
        }
        // An empty listener makes the icon clickable, so a tap on it is consumed and does not
        // reach the row's toggle listener.
        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        title.setText(menuNode.name);
        convertView.setOnClickListener(mItemClick);
        convertView.setTag(menuNode);
        return convertView;
    }
    
    private View getMusicView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
                    R.layout.favorite_list_item, null);
        }
        MenuNode menuNode = getItem(position);
        // title, xing and close are adapter fields reused as scratch holders, so they only ever
        // point at the last row bound.
        title = (TextView) convertView.findViewById(R.id.title);
        MusicBean info = menuNode.music;
        title.setText(info.getTitle());
        title.setSelected(info.getSelected());
        xing = (ImageView) convertView.findViewById(R.id.xing_img);
        xing.setVisibility(View.VISIBLE);
        if (info.getIsfav() != null && "1".equals(info.getIsfav())) {
            xing.setImageResource(R.drawable.xin);
        } else {
            xing.setImageResource(R.drawable.xin_h);
        }
        xing.setOnClickListener(mFavoClick);
        xing.setTag(info);

        close = (ImageView) convertView.findViewById(R.id.close_img);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuNode tag = (MenuNode) v.getTag();
                // The node is removed from all three lists only if deleting the file returns true.
                if (MusicUtil.deleteMusicFile(tag.music)) {
                    groupList.remove(tag);
                    allList.remove(tag);
                    mFragment.menuList.remove(tag);
                    mFragment.updateSelectedItem();
                    notifyDataSetChanged();
                }
            }
        });
        close.setEnabled(true);
        close.setTag(menuNode);
        convertView.setOnClickListener(mItemClick);
        convertView.setOnLongClickListener(mItemLongClick);
        convertView.setTag(menuNode);
        return convertView;
    }
    
    private TextView title;
    private ImageView close;
    private ImageView xing;

    /**
     * Songs use type 0, the BaseAdapter default, and menus use type 1. Each layout is therefore
     * only recycled into its own kind of row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getCount() {
        // Besides counting rows, this call also shows or hides the empty view each time the list
        // asks for the count.
        int size = 0;
        if (groupList != null && groupList.size() > 0) {
            empty.setVisibility(View.GONE);
            size = groupList.size();
        } else {
            empty.setVisibility(View.VISIBLE);
        }
        return size;
    }

    @Override
    public MenuNode getItem(int position) {
        MenuNode item = null;
        // A position past the end returns null instead of throwing.
        if (groupList != null && groupList.size() > position) {
            item = groupList.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getItem, this reads groupList directly, so the position must be within range.
        MenuNode menuNode = groupList.get(position);
        if (menuNode.isMenu) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
        case 0:
            // 内容列表
            return getMusicView(position, convertView, parent);
        case 1:
            // 菜单
            return getMenuView(position, convertView, parent);
        default:
            return getMusicView(position, convertView, parent);
        }
    }
    
    /**
     * 刷新数据，但不影响展开情况
     * @param list 数据
     */
    public void setDatas(ArrayList<MenuNode> list){
        // Unlike setList, this does not call notifyDataSetChanged, so the caller must refresh the
        // list after it.
        allList.clear();
        allList.addAll(list);
        doExpendMenu(groupList);
    }

    /**
     * 刷新展开合收情况
     * @param list 展开的数组
     */
    public void doExpendMenu(ArrayList<MenuNode> list) {
        // Only nodes whose pId is "0" start the walk. For example, with root A expanded holding
        // folder F with song s, and root B collapsed, the list becomes A, F, s, B.
        if(allList == null || list == null) return;
        // The passed list is cleared and refilled in place, so passing groupList rebuilds the
        // visible rows.
        list.clear();
        for(MenuNode menuNode : allList){
            if ("0".equals(menuNode.pId)) {
                list.add(menuNode);
                if(menuNode.isExpend){
                    expendSubMenu(list, menuNode);
                }
            }
        }
    }

    /**
     * 显示子菜单
     * @param list 展开下级的数组
     * @param parent 当前所属的菜单
     */
    private void expendSubMenu(ArrayList<MenuNode> list, MenuNode parent) {
        if(allList == null || list == null || parent == null) return;

        // Adds every descendant depth-first in allList order without checking the child's own
        // isExpend, so nested folders always appear open.
        for(MenuNode menuNode : allList){
            if(parent.id.equals(menuNode.pId)){
                list.add(menuNode);
                expendSubMenu(list, menuNode);
            }
        }
    }

    private ProgressDialog mProgressDialog;

    /**
     * Message codes: 1 shows the dialog, 2 closes it and plays obj, 3 sets the progress from arg1,
     * and 4 closes it after a failure.
     */
    private Handler mPlayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("MyAdapter","thread"+Thread.currentThread().getName());
                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 2:
                    mProgressDialog.dismiss();
                    MusicUtil.startPlay(mFragment.getActivity(), (MusicBean)msg.obj);
                    MusicUtil.saveLastedMusic(mFragment.getContext(), (MusicBean)msg.obj);
                    break;
                case 3:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case 4://程序出错
                    mProgressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mFragment.getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // The dialog cannot be cancelled, so it stays until message 2 or 4 closes it.
        mProgressDialog.setCancelable(false);
    }

    private void updateProgressDialogProgress(double progress){
        Message msg = Message.obtain();
        msg.what = 3;
        // The fraction is scaled to the dialog's maximum and truncated, so with a maximum of 100,
        // a progress of 0.375 becomes 37.
        msg.arg1 = (int) (mProgressDialog.getMax() * progress);
        mPlayHandler.sendMessage(msg);
    }
}
