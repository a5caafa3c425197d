/*
 * Downloads music files to down/<parent_id>/<id>/<title><suffix> under the user dir and records
 * each finished file as a DownloadEntity through the DAO session. startDownMusic2 and
 * startDownOneMusic download a single track and show its percentage in a TextView held in
 * mProgressView. downloadAllMusic instead queues every missing or outdated track of a list through
 * the shared queueTarget listener. Each queued completion pauses all tasks, builds a wave file
 * through automaticPlotting, and then calls downloadAllMusic again with the list, downloader and
 * listener saved on the first batch call, so the batch is rescanned after every finished file.
 * isInsideDir guards every built path so it stays inside down/.
 */
package com.alvonor.yctlw;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.alvonor.yctlw.dao.DownloadEntity;
import com.alvonor.yctlw.dao.DownloadEntityDao;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.fragments.MusicFragment;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PcmWaveFileHelper;
import com.alvonor.yctlw.wavefile.IPcmWaveFileWriter;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownMusicManager {
    private Context mContext;
    private OnlineAdapter onlineAdapter;
    private OnlineAdapter favAdapter;
    /**
     * Maps each single-track download to the TextView showing its percentage; a key being present
     * also makes a second start call for the same track return at once.
     */
    private Map<MusicBean, TextView> mProgressView = new HashMap<>();
    /**
     * Set only by the first downloadAllMusic call and never cleared here; the calls themselves go
     * through FileDownloader.getImpl(), so a non-null value mainly marks batch mode, which lets
     * stopDownloadMusicAll pause and lets completions restart the batch.
     */
    private FileDownloader fileDownloader;
    /**
     * Saved together with fileDownloader on the first batch call and passed again on every
     * restart.
     */
    private List<MusicBean> musicBeanList;
    private MusicFragment.DownListener downListener;
    private List<String> taskIds = new ArrayList<>();
    /**
     * Remember the last startDownOneMusic task so the next call can pause it by id before creating
     * a new one.
     */
    private FileDownloader newFileDownloader;
    private BaseDownloadTask task;
    public int isDownload;

    public DownMusicManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only replaces the view of a track that already has one, e.g. after a list row is rebound;
     * unknown tracks are ignored, so this never starts tracking.
     */
    public void updateDownView(MusicBean musicBean, TextView textView) {
        if (mProgressView.containsKey(musicBean)) {
            mProgressView.put(musicBean, textView);
        }
    }

    /**
     * Downloads one track, then stores its entity, refreshes onlineAdapter, starts playback and
     * resumes the batch if one was set up; returns at once if the track already has a progress
     * view.
     */
    public void startDownMusic2(MusicBean music, String parent_id, TextView textView) {
        if (mProgressView.containsKey(music)) {
            return;
        }
        // Pauses queued batch tasks first, but only when batch mode has been set.
        stopDownloadMusicAll();
        // With a null view nothing is registered, so a later call for the same track is not
        // blocked by the guard above.
        if (textView != null) {
            mProgressView.put(music, textView);
        }
        String url = music.getFileurl();

        if (!TextUtils.isEmpty(url)) {
            // The suffix keeps the dot and everything after the last dot, e.g. a URL ending in
            // song.mp3 gives .mp3.
            String suffix = url.substring(url.lastIndexOf("."));
            final String dir = MusicUtil.getUserDir() + "down/" + parent_id + "/" + music.getId();
            final String filename = music.getTitle() + suffix;
            // Rejects a title or id that would lead outside down/, such as a title containing ../,
            // and drops the view entry and shows a toast instead of downloading.
            if (!isInsideDir(MusicUtil.getUserDir() + "down/", dir + "/" + filename)) {
                if (textView != null) {
                    mProgressView.remove(music);
                }
                Toast.makeText(mContext, "没有该音频", Toast.LENGTH_SHORT).show();
                return;
            }
            FileDownloader.getImpl().create(url).setPath(dir + "/" + filename).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Multiplying by 100L keeps the product in long, and the +1 shows 1% at the
                    // start; e.g. 50 of 200 bytes shows 26%. A zero totalBytes throws
                    // ArithmeticException, which the catch turns into dropping the view entry.
                    if (textView != null) {
                        try {
                            TextView play = mProgressView.get(music);
                            MenuNode node = (MenuNode) play.getTag();
                            // Drops the mapping when the row's tag now refers to another track, so
                            // a reused row does not display this track's progress.
                            if (play == null || node.music != music) {
                                mProgressView.remove(music);
                                return;
                            }
                            mProgressView.get(music).setText((soFarBytes * 100L) / totalBytes + 1 + "%");
                        } catch (Exception e) {
                            e.printStackTrace();
                            mProgressView.remove(music);
                        }
                    }
                }

                @Override
                protected void completed(BaseDownloadTask task) {

                    // Records the file so later batch scans see it as downloaded; state holds
                    // updatetime, which downloadAllMusic compares to detect a newer version.
                    DownloadEntity downloadEntity = new DownloadEntity();
                    downloadEntity.setMusic_id(music.getId());
                    Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
                    // The md5_name is derived from filename alone, i.e. title plus suffix, not
                    // from the full path.
                    String md5 = md5FileNameGenerator.generate(filename);

                    downloadEntity.setMd5_name(md5);
                    downloadEntity.setFileurl(dir + "/" + filename);
                    downloadEntity.setState(music.updatetime);
                    music.downloadEntity = downloadEntity;

                    MusicApplication application = MusicApplication.the();
                    if (application == null) {
                        return;
                    }
                    application.getDaoSession().getDownloadEntityDao().insertOrReplace(downloadEntity);
                    if (textView != null) {
                        mProgressView.remove(music);
                    }
                    if (onlineAdapter != null) {
                        onlineAdapter.initAdapter();
                        onlineAdapter.sendOnItemListenerBroadcast();
                    }
                    // Playback starts right after the entity is saved, and the track is stored as
                    // last played.
                    MusicUtil.startPlay(mContext, music);
                    MusicUtil.saveLastedMusic(mContext, music);

                    // Resumes the batch with the list and listener saved by the first
                    // downloadAllMusic call.
                    if (fileDownloader != null) {
                        downloadAllMusic(musicBeanList, fileDownloader, downListener);
                    }
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Pause and error only drop the view entry, so the same track can be started
                    // again.
                    if (textView != null) {
                        mProgressView.remove(music);
                    }
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    if (textView != null) {
                        mProgressView.remove(music);
                    }

                    Log.e("iii", String.valueOf(e.getMessage()));
                    Toast.makeText(mContext, "缓存失败，请检查网络是否连接" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                }
            }).start();

        } else {
            if (textView != null) {
                mProgressView.remove(music);
            }
            Toast.makeText(mContext, "没有该音频", Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnlineAdapter(OnlineAdapter onlineAdapter) {
        this.onlineAdapter = onlineAdapter;
    }

    public void setFavAdapter(OnlineAdapter favAdapter) {
        this.favAdapter = favAdapter;
    }

    /**
     * Scans the list and enqueues, in one queue bound to queueTarget, each track whose file is
     * missing or outdated; a file already on disk without an entity is adopted as downloaded. Each
     * task carries downListener at tag 0 and the track at tag 1 for queueTarget to read.
     */
    public void downloadAllMusic(List<MusicBean> musicBeanList, FileDownloader fileDownloader, MusicFragment.DownListener downListener) {
        // Only the first call's arguments are saved; restarts pass the saved values back, so the
        // fields stay unchanged.
        if (this.fileDownloader == null) {
            this.fileDownloader = fileDownloader;
            this.musicBeanList = musicBeanList;
            this.downListener = downListener;
        }

        MusicApplication application = MusicApplication.the();
        // Without the application there is no DAO, so nothing is queued and the queue is not
        // started.
        if (application == null) {
            return;
        }
        DownloadEntityDao download = application.getDaoSession().getDownloadEntityDao();
        if (musicBeanList != null && musicBeanList.size() > 0) {
            for (MusicBean musicBean : musicBeanList) {
                String url = musicBean.getFileurl();
                if (!TextUtils.isEmpty(url)) {
                    String suffix = url.substring(url.lastIndexOf("."));
                    final String dir = MusicUtil.getUserDir() + "down/" + musicBean.parent_id + "/" + musicBean.getId();
                    final String filename = musicBean.getTitle() + suffix;
                    final String path = dir + "/" + filename;
                    // Tracks whose path leaves down/ are skipped silently, unlike the single-track
                    // calls.
                    if (!isInsideDir(MusicUtil.getUserDir() + "down/", path)) {
                        continue;
                    }
                    File file = new File(dir + "/" + filename);
                    // Three cases follow: file present with no entity, file present with an
                    // entity, and file absent.
                    if (file.exists()) {
                        // An existing file with no entity is taken as complete, using the track's
                        // current updatetime as its state.
                        if (musicBean.downloadEntity == null) {
                            DownloadEntity downloadEntity = new DownloadEntity();
                            downloadEntity.setMusic_id(musicBean.getId());
                            Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
                            String md5 = md5FileNameGenerator.generate(filename);
                            downloadEntity.setMd5_name(md5);
                            downloadEntity.setFileurl(dir + "/" + filename);
                            downloadEntity.setState(musicBean.updatetime);
                            musicBean.downloadEntity = downloadEntity;
                            download.insertOrReplace(downloadEntity);
                            if (onlineAdapter != null) {
                                onlineAdapter.initAdapter();
                            }
                        } else {
                            // An entity with empty state counts as stale unless updatetime equals
                            // the fixed constant below; then the file and entity are removed and a
                            // forced re-download is queued.
                            if (TextUtils.isEmpty(musicBean.downloadEntity.getState())) {
                                if (!"1497801600".equals(musicBean.updatetime)) {
                                    // The re-download is queued only if the delete succeeds; a
                                    // file that can't be deleted stays and is skipped this pass.
                                    boolean delete = file.delete();
                                    if (delete) {
                                        download.delete(musicBean.downloadEntity);
                                        if (onlineAdapter != null) {
                                            onlineAdapter.initAdapter();
                                        }
                                        // setWifiRequired limits queue downloads to Wi-Fi, and
                                        // setForceReDownload fetches again even if a file exists
                                        // at the path.
                                        FileDownloader.getImpl().create(musicBean.getFileurl())
                                                .setPath(path)
                                                .setWifiRequired(true)
                                                .setForceReDownload(true)
                                                .setListener(queueTarget)
                                                .setTag(0, downListener)
                                                .setTag(1, musicBean)
                                                .asInQueueTask()
                                                .enqueue();
                                    }
                                }
                            } else if (!musicBean.updatetime.equals(musicBean.downloadEntity.getState())) {
                                // Reached when the stored state differs from updatetime, e.g.
                                // state 100 and updatetime 200; unlike the branch above this also
                                // refreshes favAdapter.
                                boolean delete = file.delete();
                                if (delete) {
                                    download.delete(musicBean.downloadEntity);
                                    if (onlineAdapter != null) {
                                        onlineAdapter.initAdapter();
                                    }
                                    if (favAdapter != null) {
                                        favAdapter.initAdapter();
                                    }
                                    FileDownloader.getImpl().create(musicBean.getFileurl())
                                            .setPath(path)
                                            .setWifiRequired(true)
                                            .setForceReDownload(true)
                                            .setListener(queueTarget)
                                            .setTag(0, downListener)
                                            .setTag(1, musicBean)
                                            .asInQueueTask()
                                            .enqueue();
                                }
                            }
                        }
                    } else {
                        // Missing files are queued without forcing a re-download.
                        FileDownloader.getImpl().create(musicBean.getFileurl())
                                .setPath(path)
                                .setWifiRequired(true)
                                .setListener(queueTarget)
                                .setTag(0, downListener)
                                .setTag(1, musicBean)
                                .asInQueueTask()
                                .enqueue();
                    }
                }
            }
            // The second argument true starts the queue serially, so tasks run one after another
            // through queueTarget.
            FileDownloader.getImpl().start(queueTarget, true);
        }
    }

    /**
     * Pauses every FileDownloader task, single-track ones included, but only once downloadAllMusic
     * has set batch mode.
     */
    public void stopDownloadMusicAll() {
        if (fileDownloader != null) {
            FileDownloader.getImpl().pauseAll();
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links; requiring the base plus a separator rejects
     * the base itself and siblings, e.g. a base ending in down does not match a path under downx.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared by all batch tasks; the DownListener is read from tag 0 and the MusicBean from tag 1,
     * both set by downloadAllMusic.
     */
    final FileDownloadListener queueTarget = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            // Shows the title of the track whose connection just opened.
            MusicFragment.DownListener tag = (MusicFragment.DownListener) task.getTag(0);
            MusicBean musicBean = (MusicBean) task.getTag(1);
            if (tag != null) {
                tag.setMusicTitle(musicBean.getTitle());
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            MusicFragment.DownListener tag = (MusicFragment.DownListener) task.getTag(0);
            // Skips unknown sizes; otherwise, e.g., 30 of 60 bytes reports 51.
            if (tag != null && totalBytes != 0) {
                tag.setWifiProgress((int) ((soFarBytes * 100L) / totalBytes) + 1);
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Rebuilds the same path downloadAllMusic used from the track's fields instead of
            // reading it from the task.
            MusicBean downMusicBean = (MusicBean) task.getTag(1);
            String lrcOrMusicUrl = downMusicBean.getFileurl();
            String suffix = lrcOrMusicUrl.substring(lrcOrMusicUrl.lastIndexOf("."));
            String path = MusicUtil.getUserDir() + "down/" + downMusicBean.parent_id + "/" + downMusicBean.getId();
            String filename = downMusicBean.getTitle() + suffix;

            DownloadEntity downloadEntity = new DownloadEntity();
            downloadEntity.setMusic_id(downMusicBean.getId());
            Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
            String md5 = md5FileNameGenerator.generate(filename);
            downloadEntity.setMd5_name(md5);
            downloadEntity.setFileurl(path + "/" + filename);
            downloadEntity.setState(downMusicBean.updatetime);
            downMusicBean.downloadEntity = downloadEntity;
            MusicApplication.the().getDaoSession().getDownloadEntityDao().insertOrReplace(downloadEntity);

            if (onlineAdapter != null) {
                onlineAdapter.initAdapter();
            }
            if (favAdapter != null) {
                favAdapter.initAdapter();
            }
            // Pauses the rest of the queue after each file, so the wave file is built before the
            // batch is rescanned and started again.
            stopDownloadMusicAll();
            automaticPlotting(path + "/" + filename, downMusicBean.getId());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            MusicFragment.DownListener tag = (MusicFragment.DownListener) task.getTag(0);
            if (tag != null) {
                // Tasks paused by stopDownloadMusicAll land here too, so every pause replaces the
                // title with a pause message.
                tag.setMusicTitle("暂停下载");
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // On error the whole queue is paused and this listener does not restart it.
            stopDownloadMusicAll();
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that built the manager, so
     * wave-writer results restart the batch on that thread.
     */
    private Handler automaticPlottingHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message code only reaches the log; success and failure both continue the batch.
            if (fileDownloader != null) {
                Log.e("msg", msg.what + "");
                downloadAllMusic(musicBeanList, fileDownloader, downListener);
            }
        }
    };

    /**
     * 自动绘制
     */
    private void automaticPlotting(final String filePath, final String musicId) {
        //创建波形图文件
        boolean canPlay = PcmWaveFileHelper.canPlay(filePath, musicId);

        // If no playable wave file exists, one is written first and the batch resumes when the
        // writer reports back; otherwise the batch resumes right away.
        if (!canPlay) {
            PcmWaveFileHelper.write(filePath, musicId, new IPcmWaveFileWriter.WriterProgressListener() {
                @Override
                public void onCompelet(PcmWaveFileInfo pcmWaveFileInfo) {
                    // Code 1 marks success and code 2 failure; the handler treats both alike.
                    automaticPlottingHandle.sendEmptyMessage(1);
                }

                @Override
                public void onFailed() {
                    automaticPlottingHandle.sendEmptyMessage(2);
                }

                @Override
                public void reportProgress(double v) {
                }
            });
        } else {
            if (fileDownloader != null) {
                downloadAllMusic(musicBeanList, fileDownloader, downListener);
            }
        }
    }

    /**
     * Works like startDownMusic2 but forces a fresh download, reports through
     * onDownCompletedListener instead of playing, and does not resume the batch; on completion it
     * updates the stored entity loaded by music id.
     */
    public void startDownOneMusic(MusicBean music, String parent_id, TextView textView, InterfaceUtil.OnDownCompletedListener onDownCompletedListener) {
        if (mProgressView.containsKey(music)) {
            return;
        }
        // The view is registered before the URL check, so the empty-URL branch below has to remove
        // it again.
        if (textView != null) {
            mProgressView.put(music, textView);
        }

        String url = music.getFileurl();
        if (!TextUtils.isEmpty(url)) {
            // Batch tasks are paused only when there is a URL to download.
            stopDownloadMusicAll();
            String suffix = url.substring(url.lastIndexOf("."));
            final String dir = MusicUtil.getUserDir() + "down/" + parent_id + "/" + music.getId();
            final String filename = music.getTitle() + suffix;
            if (!isInsideDir(MusicUtil.getUserDir() + "down/", dir + "/" + filename)) {
                if (textView != null) {
                    mProgressView.remove(music);
                }
                if (onDownCompletedListener != null) {
                    onDownCompletedListener.onError();
                }
                return;
            }

            // Pauses the previous single-track task, so only the latest call's download keeps
            // running.
            if (task != null && newFileDownloader != null) {
                newFileDownloader.pause(task.getId());
            }
            newFileDownloader = FileDownloader.getImpl();
            task = newFileDownloader
                    .create(url)
                    .setPath(dir + "/" + filename)
                    .setForceReDownload(true)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Same percentage as in startDownMusic2, but here the view's tag is
                            // compared directly with the MusicBean.
                            if (textView != null) {
                                try {
                                    TextView play = mProgressView.get(music);
                                    MusicBean musicBean = (MusicBean) play.getTag();
                                    if (play == null || musicBean != music) {
                                        mProgressView.remove(music);
                                        return;
                                    }
                                    mProgressView.get(music).setText((soFarBytes * 100L) / totalBytes + 1 + "%");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mProgressView.remove(music);
                                }


                            }
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            DownloadEntity downloadEntity = null;
                            DownloadEntityDao download = null;
                            MusicApplication app = MusicApplication.the();
                            if (app != null) {
                                download = app.getDaoSession().getDownloadEntityDao();
                                // Loading by music id keeps fields already stored, such as
                                // lrc_update; a new entity takes lrc_update from the track.
                                downloadEntity = download.load(music.getId());
                            }
                            if (downloadEntity == null) {
                                downloadEntity = new DownloadEntity();
                                downloadEntity.setLrc_update(music.getLrc_update());
                                downloadEntity.setMusic_id(music.getId());
                            }

                            Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
                            String md5 = md5FileNameGenerator.generate(filename);
                            downloadEntity.setMd5_name(md5);
                            // The task's path equals dir plus filename as set above.
                            downloadEntity.setFileurl(task.getPath());
                            downloadEntity.setState(music.updatetime);
                            music.downloadEntity = downloadEntity;
                            if (download != null) {
                                download.insertOrReplace(downloadEntity);
                            }
                            if (textView != null) {
                                mProgressView.remove(music);
                            }
                            onDownCompletedListener.onComplete(music);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            if (textView != null) {
                                mProgressView.remove(music);
                            }
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            if (textView != null) {
                                mProgressView.remove(music);
                            }
                            onDownCompletedListener.onError();
                            Toast.makeText(mContext, "缓存失败，请检查网络是否连接" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }
                    });
            task.start();
        } else {
            if (textView != null) {
                mProgressView.remove(music);
            }
            if (onDownCompletedListener != null) {
                onDownCompletedListener.onError();
            }
        }
    }


}
