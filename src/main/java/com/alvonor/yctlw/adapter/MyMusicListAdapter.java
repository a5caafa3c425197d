/*
 * Lists MenuNode entries in a ListView, each with a name, a favourite star and a delete icon, and
 * handles tap, long press, star and delete. A tap on a song node hands the whole list to
 * MusicPlayService and plays the song right away if PcmWaveFileHelper reports it playable.
 * Otherwise the file is converted first while a shared progress dialog tracks the conversion.
 * Conversion callbacks post coded messages to a main-looper Handler, which shows, updates and
 * dismisses that dialog and starts playback on success. A long press opens a dialog that renames
 * the song's file on disk and updates its music entry.
 */
package com.alvonor.yctlw.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.utils.Log;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyMusicListAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before setList is called. setList stores whatever reference
     * it gets, and getCount needs that reference to be non-null.
     */
    private List<MenuNode> list = new ArrayList();
    /**
     * Shared scratch node, overwritten by each bind and click. Each listener reloads it with
     * list.get(position) before use, because by click time it points at whichever row was bound
     * last.
     */
    private MenuNode menuNode;
    private Context context;
    private LayoutInflater layoutInflater;

    public MyMusicListAdapter(Context mContext) {
        super();
        this.context = mContext;
        layoutInflater = LayoutInflater.from(context);
        // The dialog is built once here and reused for every conversion.
        initProgressDialog();
    }

    public void setList(List<MenuNode> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.music_fragment_list_item_layout, parent, false);
            viewHolder.childName = (TextView) convertView.findViewById(R.id.title);
            viewHolder.xing = (ImageView) convertView.findViewById(R.id.xing_img);
            viewHolder.close = (ImageView) convertView.findViewById(R.id.close_img);
            viewHolder._icon = (ImageView) convertView.findViewById(R.id._icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        menuNode = list.get(position);
        viewHolder.childName.setText(list.get(position).name);
        // A node without a music entry leaves the recycled view's selected state as it was.
        if (null != list.get(position).music) {
            viewHolder.childName.setSelected(list.get(position).music.getSelected());
        }
        viewHolder.xing.setVisibility(View.VISIBLE);
        // Only the exact value "1" counts as favourite; null or any other value shows xin_h.
        if (menuNode.music != null && menuNode.music.getIsfav() != null && "1".equals(menuNode.music.getIsfav())) {
            viewHolder.xing.setImageResource(R.drawable.xin);
        } else {
            viewHolder.xing.setImageResource(R.drawable.xin_h);
        }
        viewHolder.xing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuNode = list.get(position);
                // Turns "1" into "0" and any other value, null included, into "1". It then saves
                // through MusicUtil and redraws so the star image follows.
                if (menuNode.music.getIsfav() != null && "1".equals(menuNode.music.getIsfav())) {
                    menuNode.music.setIsfav("0");
                } else {
                    menuNode.music.setIsfav("1");
                }
                MusicUtil.addOrDeleteLocalFavority(menuNode.music);
                notifyDataSetChanged();
            }
        });
        viewHolder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNode = list.get(position);
                // The node leaves the list only when deleting the file reports success.
                // remove(Object) drops the first equal node, and the redraw shifts later rows up.
                if (MusicUtil.deleteMusicFile(menuNode.music)) {
                    list.remove(menuNode);
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.close.setEnabled(true);
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuNode = list.get(position);
                // Menu nodes do nothing on tap; only song nodes start playback or conversion.
                if (!menuNode.isMenu) {
                    // The service gets the music of the whole list, not only the tapped song, with
                    // index 0.
                    MusicPlayService.setMusicList(getMusicList(menuNode), 0, context);
                    if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(), menuNode.music.getId())) {
                        MusicUtil.startPlay(context, menuNode.music);
                        MusicUtil.saveLastedMusic(context, menuNode.music);
                    } else {
                        if (PcmWaveFileHelper.canPlay(menuNode.music.getUrl(), menuNode.music.getId())) {
                            MusicUtil.startPlay(context, menuNode.music);
                            MusicUtil.saveLastedMusic(context, menuNode.music);
                        } else {
                            // 1: 开始转换
                            mPlayHandler.sendEmptyMessage(1);
                            // Held in a final local because menuNode may point at another row by
                            // the time conversion finishes. The success message carries this
                            // entry, so the converted song is the one played.
                            final MusicBean convertingMusic = menuNode.music;
                            PcmWaveFileHelper.write(menuNode.music.getUrl(), menuNode.music.getId(), new IPcmWaveFileWriter.WriterProgressListener() {
                                @Override
                                public void onCompelet(PcmWaveFileInfo info) {
                                    Message msg = Message.obtain();
                                    msg.obj = convertingMusic;
                                    // 2: 转换成功
                                    msg.what = 2;
                                    mPlayHandler.sendMessage(msg);
                                }

                                @Override
                                public void onFailed() {
                                    // 4: 转换失败
                                    mPlayHandler.sendEmptyMessage(4);
                                }

                                @Override
                                public void reportProgress(double progress) {
                                    // The fraction is turned into a message, so the bar is updated
                                    // on the main thread whatever thread the writer reports from.
                                    updateProgressDialogProgress(progress);
                                }
                            });
                        }
                    }
                }
            }
        });
        // 长按时需要取到对应的节点，视图的默认tag是ViewHolder
        convertView.setTag(R.id.title, list.get(position));
        // Every row shares one long-click listener, which finds its node through the keyed tag set
        // above.
        convertView.setOnLongClickListener(mItemLongClick);

        return convertView;
    }

    public class ViewHolder {
        public TextView childName;
        public ImageView xing;
        public ImageView close;
        public ImageView _icon;
    }

    /**
     * Builds a new ArrayList holding each node's music in list order, one entry per node.
     */
    private ArrayList<MusicBean> getMusicList(MenuNode menuNode) {
        List<MusicBean> tmp = new ArrayList<MusicBean>();
        for(MenuNode node : list) {
            tmp.add(node.music);
        }
        ArrayList<MusicBean> results = new ArrayList<MusicBean>();
        results.addAll(tmp);
        return results;
    }

    /*
    ----------------------
    转换的异步Handler-用于弹出提示框及报告进度
    ----------------------
     */
    private ProgressDialog mProgressDialog;
    /**
     * A horizontal bar that is not cancellable, so the user cannot close it mid-conversion. Only
     * the handler dismisses it, on success or failure.
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        mProgressDialog.setCancelable(false);
    }
    /**
     * Bound to the main looper so dialog and playback calls run on the UI thread whichever thread
     * posts. Code 1 resets and shows the dialog, and 3 sets its progress from arg1. Codes 2 and 4
     * both dismiss it, and 2 also plays and saves the MusicBean in obj. Other codes are ignored.
     */
    private Handler mPlayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("MyAdapter", "thread" + Thread.currentThread().getName());

                    mProgressDialog.setProgress(0);
                    mProgressDialog.show();
                    break;
                case 2:
                    mProgressDialog.dismiss();
                    MusicUtil.startPlay(context, (MusicBean) msg.obj);
                    MusicUtil.saveLastedMusic(context, (MusicBean) msg.obj);
                    break;
                case 4:
                    mProgressDialog.dismiss();
                    break;
                case 3:
                    mProgressDialog.setProgress(msg.arg1);
                    break;
            }
        }
    };

    private void updateProgressDialogProgress(double progress) {
        Message msg = Message.obtain();
        // 3: 转换进度
        msg.what = 3;
        // progress is a fraction scaled to the bar's max, and the cast truncates, so with a max of
        // 100 a fraction of 0.375 gives 37.
        msg.arg1 = (int) (mProgressDialog.getMax() * progress);
        mPlayHandler.sendMessage(msg);
    }
    private View.OnLongClickListener mItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            MenuNode localMenuNode = (MenuNode) v.getTag(R.id.title);
            // Returns true only for song nodes, so the press is consumed. For menu nodes it
            // returns false and the event goes on to other handlers.
            if (!localMenuNode.isMenu) {
                showInputDialog(localMenuNode);
                return true;
            }
            return false;
        }
    };
    private void showInputDialog(final MenuNode localMenuNode) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        final EditText et = (EditText) view.findViewById(R.id.content_et);
        // The field is prefilled with the current title so the user edits it rather than retyping
        // it.
        et.setText(localMenuNode.music.getTitle());
        new AlertDialog.Builder(context)
                .setTitle("生命名文件")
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
                        String filename = et.getText().toString();
                        // Empty input leaves the file and the entry untouched.
                        if(TextUtils.isEmpty(filename))
                            return ;
                        MusicBean localMusic = localMenuNode.music;
                        File file = new File(localMusic.getFileurl());
                        String oldFileName = file.getName();
                        String oldFilePath = file.getAbsolutePath();
                        // Keeps the directory and the old extension. For example, "/x/y/song.wav"
                        // renamed to "new" becomes "/x/y/new.wav". An old name without a dot
                        // gives no extension.
                        oldFilePath = oldFilePath.substring(0, oldFilePath.lastIndexOf("/"));
                        String suffix = oldFileName.substring(oldFileName.lastIndexOf(".") < 0 ? oldFileName.length() : oldFileName.lastIndexOf("."));
                        File newFile = new File(oldFilePath + "/" + filename + suffix);

                        // renameTo reports failure through its return value, and then only the
                        // failure toast appears with nothing else changed.
                        boolean isSuccess= file.renameTo(newFile);
                        if(isSuccess){
                            Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                            // On success the title, url and fileurl all change, so later playback
                            // and renames use the new path. The title becomes the typed name
                            // without the extension.
                            localMusic.setTitle(filename);
                            localMusic.setUrl(newFile.getAbsolutePath());
                            localMusic.setFileurl(newFile.getAbsolutePath());
                            notifyDataSetChanged();
                        }else{
                            Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create()
                .show();
    }
}
