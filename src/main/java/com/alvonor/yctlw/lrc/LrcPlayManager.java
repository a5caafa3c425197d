/*
 * A lazily created shared manager picks the lyric line that matches the playback time and writes
 * it into the caller's TextSwitcher and label. playLrc is called again and again with the current
 * time. On a new track or a new lyric type it loads the lyric file through checkSongFile, or
 * starts a download whose completion handler encrypts, parses and displays the file. The parsed
 * LrcBean is shared with the two views registered by setRepeatLine2 and with MusicPlayService.
 * Both views must be registered before lyrics of type 0 or 5, or for a new track, are loaded,
 * because those paths call them directly.
 */
package com.alvonor.yctlw.lrc;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvonor.yctlw.crypt.CryptAES;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.CustomView;
import com.alvonor.yctlw.views.RepeatControllView;

import java.io.File;
import java.io.IOException;

/**
 * 说明: 歌词播放管理器
 */
public class LrcPlayManager {
    private static LrcPlayManager instance;
    private boolean isDownLrc=false;//是否需要下载
    private LrcChangeListener callback;
    private TextSwitcher textSwitcher;
    private CustomView customView;
    private RepeatControllView repeatView;
    /**
     * Static, so getLrcIndex can read it without an instance; -1 means no line is shown.
     */
    private static int index=-1;//上一次歌词所在的拍子
    private MusicBean currentMusic;//上一首播放的歌曲
    /**
     * Set only by playLrc, and read later by checkSongFile, setUserRepeat and the download handler
     * to decide whether to push lyrics to the views.
     */
    private boolean ischange;//true 表示换歌 false表示没换歌
    private int currentTime;
    private LrcBean lrcBean;
    private int lastType;//上一次歌词类型
    private Context context;
    private String filePath=null;//下载该歌词文件最后存储的地址
    private LinearLayout moreGeCi;
    private TextView geciText2;
    private TextView mainLrcId;
    private boolean isRepeat;
    /**
     * The line held on screen in repeat mode, set by setLrcType; setIsStop compares it with index
     * to decide whether to redraw.
     */
    private int stopIndex;
    /**
     * Side effect of getIndexByTime: the start time in ms of the last line it found, left
     * unchanged when nothing matches.
     */
    private int lrcStartTime;//当前歌词开始界面
    /**
     * Forces a redraw even when the line index has not changed; it is cleared once used.
     */
    private boolean isMyLrcChange;//切换我的歌词
    private boolean isStop=false;

    /**
     * Non-null while a download started by checkSongFile is pending; the completion handler clears
     * it.
     */
    private String lrcUrl;

    private LrcPlayManager(){

    }

    public static LrcPlayManager getInstance(){
        if (instance==null){
            instance=new LrcPlayManager();
        }
        return instance;
    }

    public void setLrcChangeListener(LrcChangeListener callback){
        this.callback=callback;
    }


    public void setTempLrcType(boolean isTemp){
        repeatView.setTempLrcType(isTemp);
    }

    /**
     * The label gets the track id, then the 1-based line number padded by Utils.getFourDigits,
     * then a hint that depends on isRepeat. For example, index 2 shows getFourDigits(3). An index
     * of -1 clears the text and shows only the id and hint.
     */
    public void setGeCi(int index) {
        if (textSwitcher!=null){
            String text = "";
            if (isRepeat){
                text="(拖拽边线改变时长)";
            }else{
                text="(点击波形复读)";
            }
            if (index == -1) {
                textSwitcher.setText("");
                mainLrcId.setText(currentMusic.getId()+text);
            } else {
                mainLrcId.setText(currentMusic.getId() + Utils.getFourDigits(index+1)+text);
                String string = lrcBean.items.get(index).content;

                // Text with more than five CRLF-separated lines (for example, six pieces from the
                // split) shows the moreGeCi view; shorter text hides it.
                if (string.split("\r\n").length>5){
                        moreGeCi.setVisibility(View.VISIBLE);
                }else{
                    moreGeCi.setVisibility(View.GONE);
                }
                textSwitcher.setText(Utils.getSpanned(string));
            }
        }
    }

    public void playLrc(MusicBean music, TextSwitcher textSwitcher,
                        int currentTime, int lastType, boolean isRepeat, Context context,
                        LinearLayout moreGeCi,TextView mainLrcId){
        this.textSwitcher = textSwitcher;
        this.currentTime = currentTime;
        this.context=context;
        this.isRepeat=isRepeat;
        this.moreGeCi=moreGeCi;
        this.mainLrcId=mainLrcId;

        // The views and time are stored on every call so that later callbacks, such as the
        // download handler and setIsStop, draw into the latest views.
        ischange=false;
        //判断是否切换到新歌
        if (currentMusic==null){
            //说明是第一次播放
            currentMusic=music;
            ischange=true;
        }else{
            // Tracks are compared by reference, so a different MusicBean object for the same song
            // still counts as a new track and triggers a reload.
            if (currentMusic==music){
                //没切新歌
                ischange=false;
            }else{
                ischange=true;
                // Old lyrics are dropped at once so that the new track's playback time is never
                // matched against the previous track's lines.
                lrcBean=null;
                //切换了新歌
                currentMusic=music;
            }
        }
        //有可能是点击了歌词按钮 要重新加载文件 或者是换了新歌 需要去下载歌词文件
        if (lastType!=this.lastType||ischange){
            //保存上一次的歌词类型
            this.lastType=lastType;
            /*
             * 去检测文件时否存在
             * 存在 则读取文件
             * 不存在 则去下载 回调给页面
             */
            boolean songFile = checkSongFile(lastType);
          // False means there is no file, the type is -1, or a download has started; lrcBean is
          // then null and the branch below hides the lyrics until the download finishes.
          if (songFile){
              //说明歌词文件存在 只是需要切换
              if (isRepeat){
                  setLrcType(currentTime,isRepeat);
              }else{
                  int index1 = getIndexByTime(currentTime);
                  setGeCi(index1);
              }

              if (callback != null) {
                  callback.lrcChange(lrcBean!=null,false);
              }
          }

        }
        //如果lrcBean不存在只需把界面隐藏掉
        if (lrcBean == null) {
            // Views and the service are told only for type 0 or 5 or a track change, the same rule
            // that checkSongFile and the download handler use.
            if (lastType == 0 || ischange ||lastType==5) {
                if (customView != null)
                    customView.setLrcBean(lrcBean, lastType);
                if (repeatView!=null){
                    repeatView.setLrcBean(lrcBean,lastType);
                }
                MusicPlayService.setLrcBean(lrcBean, ischange);
            }
            //表示没有歌词
            index=-1;
            setGeCi(-1);

            return;
        }
        //现在有歌词文件
        int newIndex = getIndexByTime(currentTime);
        // Most calls land here during steady playback; nothing is redrawn unless a type-4 load or
        // an edit set isMyLrcChange.
        if (newIndex == index) {
            //相等 不需要切换 判断是否需要定位
            if (isMyLrcChange) {
                setGeCi(index);

                isMyLrcChange=false;
            }
            return;
        }
        index = newIndex;
        //实时状态直接播放
        if (!isRepeat){
            setGeCi(index);
        }
    }


    public void setIsStop(boolean isStop){
        this.isStop=isStop;
        // If the line moved while it was held (stopIndex differs from index), the current line is
        // drawn. Otherwise only the label is rewritten with the tap-to-repeat hint.
        if (lrcBean!=null&&stopIndex!=index){
            setGeCi(index);
        }else{
            if (currentMusic!=null&&mainLrcId!=null){
                if (index==-1){
                    mainLrcId.setText(currentMusic.getId()+"(点击波形复读)");
                }else{
                    mainLrcId.setText(currentMusic.getId() + Utils.getFourDigits(index+1)+"(点击波形复读)");
                }

            }
        }
    }

    /**
     * 歌词回传及渲染时调用
     */
    public void setLrcType(int currentTime,boolean isRepeat){
        //提前300毫秒定位歌词
        int newIndex = getIndexByTime(currentTime+300);
        this.isRepeat=isRepeat;

        if (newIndex!=-1){
            //走到这里说明这个位置是一句话的起始位置 那接下来就判断是还复读 还是实时 实时直接回调 复读需要判断复读标志
            if (isRepeat){
                // A user repeat always moves to the new line. Otherwise, in repeat mode, the line
                // advances only once after each resume or lyric change, and isStop then holds it
                // there.
                if (MusicPlayService.getIsUserRepeat()){
                    //是我的复读
                    isStop=false;
                    stopIndex=newIndex;
                    setGeCi(stopIndex);
                }else{
                    //不是我的复读
                    if (!isStop||isMyLrcChange){
                        //停止状态下只有换歌词 或者切换回来的才会走这里
                        stopIndex=newIndex;
                        setGeCi(stopIndex);
                        isStop=true;
                        isMyLrcChange=false;
                    }
                }
            }else{
                //实时 直接播放 只要在起始位置就让起起来
                isStop=false;
                stopIndex=newIndex;
                setGeCi(stopIndex);
            }
        }
    }

    /**
     * Scans from the end and returns the last item whose time is at or before the given time.
     * Example: for lines at 0, 2000 and 4000 ms and a time of 3000, index 2 fails and index 1 is
     * returned. A time before the first line gives -1.
     */
    private int getIndexByTime(int time){
        if (lrcBean == null || lrcBean.items.size() == 0) {
            return -1;
        }
        for (int i = lrcBean.items.size() - 1; i >= 0; i--) {
            if (lrcBean.items.get(i).time <= time) {
                lrcStartTime=lrcBean.items.get(i).time;
                return i;
            }
        }
        return -1;
    }

    public int getLrcStartTime(){
        return lrcStartTime;
    }

    /**
     * Returns true only when lyrics were loaded synchronously. It returns false for type -1, for
     * no current track, for a started download, and for a missing file. The file path is userDir +
     * "lrc/" + title + type name + id + ".lrc".
     */
    public boolean checkSongFile(int type) {
        if (type == -1) {
            return false;
        } else {
            if (currentMusic == null) {
                return false;
            }
            // Type 4 on the same track is read through LrcParser.playMyLrc instead of from a type
            // file.
            if (!ischange&&type==4){
                //说明是我的歌词
                lrcBean= LrcParser.playMyLrc(currentMusic.getId(),currentMusic.getTitle());
                if (lrcBean!=null){
                    isMyLrcChange=true;
                    return true;
                }else{
                    return false;
                }
            }

            String s = LrcParser.getLrcTypeName(type);
            filePath=MusicUtil.getUserDir()+"lrc/"+ currentMusic.getTitle()+s+currentMusic.getId()+".lrc";
            File file=new File(filePath);
            Log.i("iii", "lrc地址="+filePath+"是否存在="+file.exists());
            lrcUrl=LrcParser.getLrcUrl(currentMusic,type);
            // Cleared before the branch, so a pending download leaves no lyrics until its handler
            // sets them.
            lrcBean=null;
            // A non-null URL from LrcParser means the file is downloaded even if a local copy
            // exists, because the download forces a re-download.
            if (lrcUrl!=null){
                //说明需要下载
                Log.i("iii",lrcUrl+filePath);
                downLrcFile2(currentMusic.getTitle(), MusicUtil.getUserDir()+"lrc/", lrcUrl, s,currentMusic.getId());
                return false;
            }else{
                //说明不需要下载可以直接显示歌词
                if (file.exists()){
                    File file2 = new File(filePath+ ".tmp");
                    boolean existsTemp = file2.exists();
                    // Whether a matching ".tmp" marker file exists is passed to the parser along
                    // with the path.
                    lrcBean=LrcParser.parserLrcFromFile(filePath,existsTemp,"LrcPlayManager2");
                    if (type == 0 || ischange ||type==5) {
                            customView.setLrcBean(lrcBean, type);
                            repeatView.setLrcBean(lrcBean,type);
                            MusicPlayService.setLrcBean(lrcBean, ischange);

                    }

                    //用来处理用户复读和跟读
                    setUserRepeat();

                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Marks a download in progress, then downloads to the same path pattern that checkSongFile
     * reads. Tag 0 (type name) and tag 1 (target path) are read back in completed.
     */
    public void downLrcFile2(final String title, final String dirPath, final String path, final String typeName, final String lrcid){
        isDownLrc=true;


        final String lrcPath=dirPath+title+typeName+lrcid+".lrc";
        FileDownloader.getImpl().create(path).setPath(lrcPath).
                setForceReDownload(true).setListener(new
                FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task,
                                   int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                lrcUrl=null;
                // Read from the task tags, not from the captured parameters.
                String type = (String) task.getTag(0);
                String path1 = (String) task.getTag(1);
                Log.d("lrcDown", type + "---" + path1 + "-----" + typeName);

                //去加密一下
                String tempPath = path1+".tmp";
                String temp = path1 + ".tmp1";
                File tempFile = new File(temp);//中间临时文件
                File file = new File(path1);//最后要加密的文件
                File tmpFile = new File(tempPath);//临时标识歌词
                // The downloaded file is encrypted into a fresh ".tmp1" file, which is then
                // renamed over the original. An empty ".tmp" marker is recreated alongside it, and
                // its existence is passed to the parser.
                if (tempFile.exists()){
                    //删除
                    tempFile.delete();
                }
                if (tmpFile.exists()){
                    //删除临时标识
                    tmpFile.delete();
                }
                try {
                    tmpFile.createNewFile();
                    tempFile.createNewFile();
                } catch (IOException e) {
                    Log.d("IOExceptionzzz",e.getMessage());
                    e.printStackTrace();
                }
                //先加密到临时文件中
                CryptAES.encodeFile(file,tempFile);
                //修改原文件名 此时原文件就被删除了
                tempFile.renameTo(file);//将temp文件修改为path1 就覆盖了path1

                // The result is shown only if the user is still on this lyric type and track;
                // otherwise the encrypted file stays on disk for a later checkSongFile.
                if (type.equals(LrcParser.getLrcTypeName(lastType))&&lrcid.equals(currentMusic.getId())){
                    //直接解析出歌词 开始播放
                    //再次判断是否可以解析出临时lrcbean
                    tmpFile=new File(path1+".tmp");
                    boolean existsTemp = tmpFile.exists();
                    lrcBean=LrcParser.parserLrcFromFile(path1,existsTemp,"LrcPlayManager3");

                    // A parse with no lines is treated as having no lyrics, so a user repeat on a
                    // new track is exited.
                    if (lrcBean.items==null||lrcBean.items.size()==0){
                        lrcBean=null;
                        setUserRepeat();

                    }else{
                        //说明歌词解析成功 需要判断是否需要把歌词回传回去 切换新歌和新歌词
                        if (lastType == 0 || ischange ||lastType==5) {
                            customView.setLrcBean(lrcBean, lastType);
                            repeatView.setLrcBean(lrcBean,lastType);
                            MusicPlayService.setLrcBean(lrcBean, ischange);

                        }

                        //用来处理用户复读和跟读
                        setUserRepeat();

                        if (isRepeat){
                            // A held line index from earlier lyrics may be past the end of the new
                            // list, so it is recomputed from the stored playback time.
                            if (stopIndex>=lrcBean.items.size()){
                                stopIndex=getIndexByTime(currentTime);
                            }
                            setGeCi(stopIndex);
                        }else{
                            index = getIndexByTime(currentTime);
                            setGeCi(index);

                        }
                    }





                }

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Runs even on failure, so a user repeat on a new track is exited while lyrics are
                // missing.
                setUserRepeat();
                String message = e.getMessage();
                // A failure whose message contains "412" shows a login-expired toast using the
                // stored context.
                if (message!=null&&message.contains("412")){
                    Toast.makeText(context,"登录过时,请重新登录",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).setTag(0,typeName).setTag(1, lrcPath).start();

    }

    /**
     * The overloads register the two display views, which are selected by argument type.
     */
    public void setRepeatLine2(CustomView repeatView){
        this.customView=repeatView;
    }

    public void setRepeatLine2(RepeatControllView repeatView){
        this.repeatView=repeatView;
    }

    public LrcBean getLrcBean(){
        return lrcBean;
    }


    public int getLrcType(){
        return lastType;
    }

    /**
     * @param isEdit 0 切换 1编辑后的回传
     */
    public void setLrcType2(int type,int isEdit) {
        // isEdit 0 switches type by replaying playLrc, whose type comparison triggers the reload.
        // Any other value reloads only when the edited type is the one being shown.
        if (isEdit==0){
            //切换
            if (type != -1) {
                playLrc(currentMusic,textSwitcher,currentTime-500,type,isRepeat,context, moreGeCi,mainLrcId);
            }
        }else{
            //编辑回传 进行处理
            if (type==lastType){
                //处理保存 临时歌词被替换时问题
                isMyLrcChange=true;
                // Loaded here because playLrc will not reload an unchanged type on the same track.
                // isMyLrcChange makes it redraw even if the index is the same.
                lrcBean= LrcParser.playMyLrc(currentMusic.getId(),currentMusic.getTitle());
                playLrc(currentMusic,textSwitcher,currentTime-500,type,isRepeat,context, moreGeCi,mainLrcId);
            }
        }

    }

    /**
     * 用来处理用户复读和跟读
     */
    private void setUserRepeat(){
         // Acts only on a track change while a user repeat is active: with no lyrics the repeat is
         // exited, and otherwise it is restarted with -1.
         if (MusicPlayService.getIsUserRepeat()&&ischange){
             if (lrcBean==null){
                 //退出
                 MusicUtil.exitRepeat(context);
             }else{
                 MusicUtil.startUserRepeat(context,-1);
             }

         }
    }

    /**
     * 获取当前歌词指向 在当前音频，如果不是当前音频 则为-1
     */
    public static int getLrcIndex(){
        // Static, so it reflects the last line set by any call.
        return index;
    }

    /**
     * Reloads the type-5 file for the current track, if it exists, into both views and the service
     * with the change flag false. It needs a track set by an earlier playLrc.
     */
    public void setTempLrcBean(){
        String s = LrcParser.getLrcTypeName(5);
        filePath=MusicUtil.getUserDir()+"lrc/"+ currentMusic.getTitle()+s+currentMusic.getId()+".lrc";
        File file=new File(filePath);
        if (file.exists()){

            File file2 = new File(filePath+ ".tmp");
            boolean existsTemp = file2.exists();
            lrcBean=LrcParser.parserLrcFromFile(filePath,existsTemp,"LrcPlayManager4");
            customView.setLrcBean(lrcBean,5);
            repeatView.setLrcBean(lrcBean,5);
            MusicPlayService.setLrcBean(lrcBean, false);
        }
    }

}
