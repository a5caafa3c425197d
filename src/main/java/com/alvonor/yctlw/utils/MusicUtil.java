/*
 * Scans the app's external-storage folder for audio files into a flat MenuNode tree. It drives
 * MusicPlayService by starting it with Intent extras, and keeps playback settings, favorites and
 * recently played records in SharedPreferences and the DAO session. Scanning flows from getAllMp3
 * through the recursive convertFile2Menu into getMusicFromMenuNode and checkMusicFavority, and
 * later filtering by directory matches on the node ids and pIds built there. Track commands either
 * go through controlPlay, which finds the track's index in the service's list, or send an MSG code
 * straight to the service. Play-mode changes are broadcast, while savePlayMode persists them
 * separately; isFile is the only instance method.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.bean.FileBean;
import com.alvonor.yctlw.dao.DaoSession;
import com.alvonor.yctlw.dao.FavoriteEntity;
import com.alvonor.yctlw.dao.FavoriteEntityDao;
import com.alvonor.yctlw.dao.LastedEntity;
import com.alvonor.yctlw.dao.LastedEntityDao;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.MusicBeanDao;
import com.alvonor.yctlw.dao.MusicHistory;
import com.alvonor.yctlw.dao.MusicHistoryDao;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.tree.MenuNode;
import com.alvonor.yctlw.tree.TreeHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放音乐的工具类
 */
public class MusicUtil {

    /**
     * All four keys live in the one preference file named here, shared by the progress, last-music
     * and play-mode getters and setters.
     */
    private static final String SHARED_PREFERENCES_NAME = "musicTool";
    private static final String SHARED_PROGRESS_KEY = "progress";
    private static final String SHARED_MUSIC_KEY = "music";
    private static final String PLAY_MODE_KEY = "play_mode";

    private List<FileBean> mDatas2 = new ArrayList<>();
    private List<FileBean> mDatas3 = new ArrayList<>();
    private List<FileBean> mDatas4 = new ArrayList<FileBean>();
    private List<FileBean> mDatas5 = new ArrayList<FileBean>();

    int index = 0;

    /**
     * Rebuilds both lists from scratch: it clears them, walks the user directory into menuNodes
     * with root parent id "0", then copies every track node into musics and flags favorites. If
     * storage is not mounted, getUserDir returns null, new File(null) throws NullPointerException,
     * and the catch leaves menuNodes empty, so musics also ends empty.
     */
    public static void getAllMp3(Context context, ArrayList<MusicBean> musics, List<MenuNode> menuNodes) {
        menuNodes.clear();
        musics.clear();
        try {
            createUserDir(context);
            String userDir = getUserDir();
            File userF = new File(userDir);
            convertFile2Menu("0", userF, menuNodes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty dir string means no parent filter, so every non-menu node that carries a
        // MusicBean is taken.
        musics.addAll(getMusicFromMenuNode(menuNodes, ""));
        checkMusicFavority(musics);
    }

    /**
     * Recursively collects every file ending in lowercase ".mp3" under path as flat track nodes;
     * subfolders get no nodes of their own. Unlike convertFile2Menu, each node's pId is only the
     * name of its immediate folder, not a path. Nothing is cleared first, so a second call appends
     * the same tracks again.
     */
    public static void getPathMp3(Context context, String path, List<MenuNode> menuNodes) {
        createUserDir(context);
        File f = new File(path);
        String dir = f.getName();
        if (f.isDirectory()) {
            File[] listFiles = f.listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    if (listFiles[i].isDirectory()) {
                        getPathMp3(context, listFiles[i].getPath(), menuNodes);
                    } else {
                        if (listFiles[i].getPath().endsWith(".mp3")) {
                            final MusicBean musicBean = new MusicBean();
                            musicBean.setUrl(listFiles[i].getAbsolutePath());
                            musicBean.setFileurl(listFiles[i].getAbsolutePath());
                            musicBean.setSize(listFiles[i].length());
                            musicBean.setIslocal(true);
                            // The id is an MD5-based name of the absolute path, so the same file
                            // gets the same id on every scan; favorite, recent and history rows
                            // are keyed on it.
                            musicBean.setId(new Md5FileNameGenerator().generate(listFiles[i].getAbsolutePath()).toString());
                            musicBean.setDuration(0);
                            String title = listFiles[i].getName();
                            // Requiring lastIndexOf > 0 keeps a name that starts with a dot, such
                            // as ".hidden", whole instead of cutting it to an empty title.
                            if (title.lastIndexOf(".") > 0) {
                                title = title.substring(0, title.lastIndexOf("."));
                            }
                            musicBean.setTitle(title);
                            musicBean.setSelected(false);
                            MenuNode node = new MenuNode();
                            node.children = false;
                            node.isMenu = false;
                            node.name = title;
                            node.id = listFiles[i].getAbsolutePath();
                            node.music = musicBean;
                            node.pId = dir;
                            menuNodes.add(node);
                        }
                    }
                }
            }
        }

    }

    /**
     * Depth-first walk that appends a menu node for each directory and a track node for each
     * accepted file, each with its parent's absolute path as pId. Example: root yc_ycwy holding
     * song.mp3 and folder A with b.mp3 yields song.mp3 (pId "0"), A (pId "0"), then b.mp3 with A's
     * absolute path as pId.
     */
    public static void convertFile2Menu(String fatherId, File f, List<MenuNode> menuNodes) {
        if (f.isDirectory()) {
            MenuNode node = new MenuNode();
            node.id = f.getAbsolutePath();
            node.pId = fatherId;
            node.name = f.getName();
            node.realNode = null;
            node.isMenu = true;
            node.isExpend = false;
            // A directory named yc_ycwy, the folder getUserDir returns, gets no node of its own;
            // the loop below then gives its children parent id "0" so they show at top level.
            if (!"yc_ycwy".equals(node.name)) {
                menuNodes.add(node);
            }

            FilenameFilter fileFilter = new FilenameFilter() {
                @Override
                public boolean accept(File file, String filename) {
                    // Rejects empty names and entries named exactly apk, lrc or down, which would
                    // otherwise pass as dotless directories.
                    if (TextUtils.isEmpty(filename)) return false;
                    if ("apk".equals(filename) || "lrc".equals(filename) || "down".equals(filename))
                        return false;

                    // A name with a dot passes only when its last extension matches the list
                    // ignoring case, so a directory whose name contains a dot is skipped; a
                    // dotless name passes only if it is a directory.
                    if (filename.contains(".")) {
                        final String[] ext = new String[]{".MIDI", ".mp3", ".aac", ".m4a",
                                ".ogg", ".wav", ".wma", ".tta", ".mpc", ".mp4", ".mac", ".mod",
                                ".mid", ".dts", ".aa"};
                        for (String s : ext) {
                            if (s.equalsIgnoreCase(filename.substring(filename.lastIndexOf(".")))) {
                                return true;
                            }
                        }
                    } else if (new File(file, filename).isDirectory()) {
                        return true;
                    }
                    return false;
                }
            };
            File[] listFiles = f.listFiles(fileFilter);
            // children is true only when at least one entry passed the filter.
            if (listFiles != null && listFiles.length > 0) {
                node.children = true;
                // 文件排在前面，目录排在后面
                File[] files = new File[listFiles.length];
                File[] directorys = new File[listFiles.length];
                // length and flength are last-used indexes, hence the start at -1. Example: [A/,
                // x.mp3, B/] gives files [x.mp3], directorys [A, B], ulength 1, directorysLength
                // 2, and listFiles is rewritten in place to [x.mp3, A, B], keeping each group's
                // listing order.
                int length = -1;
                int flength = -1;
                for (File file : listFiles) {
                    if (file.isDirectory()) {
                        flength++;
                        directorys[flength] = file;
                    } else {
                        length++;
                        files[length] = file;
                    }
                }
                final int ulength = length + 1;
                final int directorysLength = flength + 1;
                for (int i = 0; i < listFiles.length; i++) {
                    if (i < ulength) {
                        listFiles[i] = files[i];
                    } else if (i - ulength < directorysLength) {
                        listFiles[i] = directorys[i - ulength];
                    }
                }
            } else {
                node.children = false;
            }

            // Recursion follows the reordered array, so within each folder its tracks are emitted
            // before any subfolder's nodes.
            if (listFiles != null) {
                for (File file : listFiles) {
                    String id = "0";
                    if (!"yc_ycwy".equals(node.name)) {
                        id = f.getAbsolutePath();
                    }
                    convertFile2Menu(id, file, menuNodes);
                }
            }
        } else {
            // Reached for any plain File, including a file passed in as the start; the extension
            // filter applies only to listed children, so such a file becomes a track whatever its
            // type.
            MusicBean musicBean = new MusicBean();
            musicBean.setUrl(f.getAbsolutePath());
            musicBean.setFileurl(f.getAbsolutePath());
            musicBean.setSize(f.length());
            musicBean.setIslocal(true);
            musicBean.setId(new Md5FileNameGenerator().generate(f.getAbsolutePath()).toString());
            musicBean.setDuration(0);
            String title = f.getName();
            if (title.lastIndexOf(".") > 0) {
                title = title.substring(0, title.lastIndexOf("."));
            }
            musicBean.setTitle(title);

            musicBean.setSelected(false);
            MenuNode node = new MenuNode();
            node.children = false;
            node.isMenu = false;
            node.name = title;
            node.id = f.getAbsolutePath();
            node.music = musicBean;
            node.pId = fatherId;
            menuNodes.add(node);
        }
    }


    /**
     * 创建应用根目录
     */
    public static void createUserDir(Context context) {
        // Creates the folder only when external storage is mounted; otherwise it only shows a
        // toast, and getUserDir will return null to later callers.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(getUserDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else {
            Toast.makeText(context, "sd不可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the app folder under external storage with a trailing slash, or null when storage is
     * not mounted.
     */
    public static String getUserDir() {
        String dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory() + "/yc_ycwy/";
            return dir;
        } else {
            return null;
        }
    }


    /**
     * 开始播放
     *
     * @param context
     * @param music
     */
    public static void startPlay(Context context, MusicBean music) {
        controlPlay(context, music, 0, 0);
    }

    /**
     * 暂停播放
     *
     * @param context
     * @param music
     */
    public static void pausePlay(Context context, MusicBean music) {
        controlPlay(context, music, 0, 1);
    }

    /**
     * 停止播放
     *
     * @param context
     * @param music
     */
    public static void stopPlay(Context context, MusicBean music) {
        controlPlay(context, music, 0, 1);
    }

    /**
     * 继续播放
     *
     * @param context
     * @param music
     */
    public static void continuePlay(Context context, MusicBean music) {
        controlPlay(context, music, 0, 2);
    }

    /**
     * 上一首
     *
     * @param context
     */
    public static void priviousPlay(Context context) {
        // Previous, next, seek-forward, seek-back and completion requests skip controlPlay, so
        // they are sent even while MusicPlayService.isPrepare is set and carry no list position.
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("MSG", 3);
        context.startService(intent);
    }

    /**
     * 下一首
     *
     * @param context
     */
    public static void nextPlay(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("MSG", 4);
        context.startService(intent);
    }

    /**
     * 快进
     *
     * @param context
     */
    public static void kuaiJin(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("MSG", 7);
        context.startService(intent);
    }

    /**
     * 快退
     *
     * @param context
     */
    public static void kuaiTui(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("MSG", 8);
        context.startService(intent);
    }

    public static void musicCompletion(Context context, int type) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("MSG", 9);
        intent.putExtra("type", type);
        context.startService(intent);
    }

    /**
     * @param context
     * @param music
     * @param progress
     */
    public static void refreshProgress(Context context, MusicBean music, int progress) {
        // Only this wrapper passes a non-zero progress through controlPlay; the other wrappers
        // send 0.
        controlPlay(context, music, progress, 5);
    }

    /**
     * @param context
     * @param music
     */
    public static void currentProgress(Context context, MusicBean music) {
        controlPlay(context, music, 0, 6);
    }

    public static void startRepeat(Context context, MusicBean music, int start, int end) {
        Intent intent = new Intent(context, MusicPlayService.class);
        // Repeat requests use the repeat key instead of MSG; exitRepeat sends a different value
        // under the same key, so that value tells them apart.
        intent.putExtra("repeat", 1000);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        context.startService(intent);
    }

    public static void startUserRepeat(Context context, int type) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("userRepeater", 1002);
        intent.putExtra("type", type);
        context.startService(intent);
    }

    public static void setFillQuestionPlay(Context context, int startTime, int endTime) {
        Intent intent = new Intent(context, MusicPlayService.class);
        // Each fill-question call marks its intent with its own true boolean key; this one adds
        // the range as startTime and endTime.
        intent.putExtra("fillQuestionPlay", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        context.startService(intent);
    }

    public static void setFillQuestionModel(Context context, boolean fillQuestionModel) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("fillQuestion", true);
        intent.putExtra("fillQuestionModel", fillQuestionModel);
        context.startService(intent);
    }


    public static void exitRepeat(Context context) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("repeat", 1001);
        context.startService(intent);
    }

    /**
     * @param context
     * @param music
     * @param progress
     * @param msg
     */
    private static void controlPlay(Context context, MusicBean music, int progress, int msg) {
        // A null argument, a service still preparing, or no track list turns the command into a
        // silent no-op.
        if (music == null || context == null) {
            return;
        }
        if (MusicPlayService.isPrepare) {
            return;
        }
        Utils.startMusicTime(context);
        List<MusicBean> datas = MusicPlayService.getAllMP3(context);
        if (datas == null) {
            return;
        }
        // If no track has the same id, position stays 0 and the command targets the first list
        // item. Example: ids [a, b, c] with music id b give position 1; id z gives 0.
        int position = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) == null) {
                continue;
            }
            if (datas.get(i).getId().equals(music.getId())) {
                position = i;
                break;
            }
        }
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("listPosition", position);
        intent.putExtra("progress", progress);
        intent.putExtra("MSG", msg);
        context.startService(intent);
    }

    /**
     * 设置播放模式为单曲循环
     *
     * @param context
     */
    public static void setPlayModeSigleCycle(Context context) {
        setPlayMode(context, 1);
    }

    /**
     * 设置播放模式为列表循环
     *
     * @param context
     */
    public static void setPlayModeAllCycle(Context context) {
        setPlayMode(context, 2);
    }

    /**
     * 设置播放模式为顺序播放
     *
     * @param context
     */
    public static void setPlayModeOrderPlay(Context context) {
        setPlayMode(context, 3);
    }

    /**
     * 设置播放模式为随机播放
     *
     * @param context
     */
    public static void setPlayModeShufflePlay(Context context) {
        setPlayMode(context, 4);
    }

    /**
     * Sent as a broadcast on the CTL_ACTION action, not a service start; nothing is saved here, so
     * keeping the mode needs a separate savePlayMode call.
     */
    private static void setPlayMode(Context context, int mode) {
        Intent intent = new Intent("com.yctlw.ycwy.action.CTL_ACTION");
        intent.putExtra("control", mode);
        context.sendBroadcast(intent);
    }

    /**
     * 保存最后播放的进度
     *
     * @param context
     * @param progress 进度
     */
    public static void setLastPlayProgress(Context context, int progress) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putInt(SHARED_PROGRESS_KEY, progress).commit();//commit同步提交，apply异步提交(不能马上保证能写入)
    }

    /**
     * 获取最后播放的进度
     *
     * @param context
     * @return
     */
    public static int getLastPlayProgress(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(SHARED_PROGRESS_KEY, 0);
    }

    /**
     * 保存最后播放音乐的地址
     *
     * @param context
     * @param musicUri
     */
    public static void setLastPlayMusicUri(Context context, String musicUri) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(SHARED_MUSIC_KEY, musicUri).commit();
    }

    /**
     * 获取最后播放音乐的地址
     *
     * @param context
     * @return
     */
    public static String getLastPlayMusicUri(Context context) {
        // Returns null when no address was ever saved.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(SHARED_MUSIC_KEY, null);
    }


    /**
     * 获取播放模式
     *
     * @param context
     * @return
     */
    public static int getPlayMode(Context context) {
        // Defaults to 2, the value setPlayModeAllCycle broadcasts, when no mode has been saved.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(PLAY_MODE_KEY, 2);
    }

    /**
     * 保存播放模式
     *
     * @param context
     * @param mode
     */
    public static void savePlayMode(Context context, int mode) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putInt(PLAY_MODE_KEY, mode).commit();
    }

    /**
     * Returns false only for a null bean or URL. Otherwise it removes the file if present, then
     * the favorite row by id and every recent row whose Mid matches, and returns true whatever
     * File.delete reported.
     */
    public static boolean deleteMusicFile(MusicBean musicBean) {
        if (musicBean == null || musicBean.getUrl() == null) {
            return false;
        }
        File musicFile = new File(musicBean.getUrl());
        if (musicFile.exists()) {
            musicFile.delete();
        }
        DaoSession daoSession = MusicApplication.the().getDaoSession();
        FavoriteEntityDao favorDao = daoSession.getFavoriteEntityDao();
        favorDao.deleteByKey(musicBean.getId());
        LastedEntityDao lastDao = daoSession.getLastedEntityDao();
        lastDao.queryBuilder().where(LastedEntityDao.Properties.Mid.eq(musicBean.getId())).buildDelete().executeDeleteWithoutDetachingEntities();

        return true;
    }

    /**
     * Mirrors the bean's current isfav flag into the favorites table: "1" writes or overwrites the
     * row keyed by id, and any other value deletes it, so callers set isfav before calling.
     */
    public static void addOrDeleteLocalFavority(MusicBean musicBean) {
        if (musicBean == null) {
            return;
        }
        DaoSession daoSession = MusicApplication.the().getDaoSession();
        FavoriteEntityDao favorDao = daoSession.getFavoriteEntityDao();
        FavoriteEntity favorityMusic = new FavoriteEntity();
        favorityMusic.setId(musicBean.getId());
        favorityMusic.setFileurl(musicBean.getUrl());
        favorityMusic.setTitle(musicBean.getTitle());
        if ("1".equals(musicBean.getIsfav())) {
            favorDao.insertOrReplace(favorityMusic);
        } else {
            favorDao.deleteByKey(musicBean.getId());
        }
    }

    /**
     * Only ever sets isfav to "1" and never clears it. For each favorite, the break stops at the
     * first bean with that id, so a second bean sharing the id stays unflagged.
     */
    public static void checkMusicFavority(List<MusicBean> musics) {
        if (musics == null || musics.size() == 0) {
            return;
        }
        DaoSession session = MusicApplication.the().getDaoSession();
        List<FavoriteEntity> musicList = session.getFavoriteEntityDao().loadAll();
        for (FavoriteEntity entity : musicList) {
            for (MusicBean musicBean : musics) {
                if (musicBean.getId() != null && musicBean.getId().equals(entity.getId())) {
                    musicBean.setIsfav("1");
                    break;
                }
            }
        }
    }

    /**
     * dir must equal pId exactly. Nodes from convertFile2Menu carry an absolute folder path or
     * "0", and nodes from getPathMp3 carry a bare folder name.
     */
    public static ArrayList<MusicBean> getMusicFromMenuNode(List<MenuNode> menuNodes, String dir) {
        ArrayList<MusicBean> musicList = new ArrayList<>();
        for (MenuNode node : menuNodes) {
            if (node.music != null && !node.isMenu) {
                if (TextUtils.isEmpty(dir)) {
                    musicList.add(node.music);
                } else if (dir.equals(node.pId)) {
                    musicList.add(node.music);
                }
            }
        }
        return musicList;
    }

    /**
     * Records a played track. It does nothing while the service is preparing; otherwise it caches
     * the bean and makes its id the newest recent entry.
     */
    public static void saveLastedMusic(Context context, MusicBean musicBean) {
        if (musicBean == null) {
            return;
        }
        if (MusicPlayService.isPrepare) {
            return;
        }
        Utils.setPlayLastMusicBean(context, musicBean);

        //将在线听过的本地缓存
        MusicBeanDao musicDao = MusicApplication.the().getDaoSession().getMusicBeanDao();
        // The row is stored with selected false and the bean is then set back to true in memory,
        // so the saved row never carries the selection.
        musicBean.setSelected(false);
        musicDao.insertOrReplace(musicBean);
        musicBean.setSelected(true);

        LastedEntityDao lastedDao = MusicApplication.the().getDaoSession().getLastedEntityDao();
        // Rows are read newest id first. With more than 50 rows, only the one at index 50 is
        // deleted, so each call trims by at most one row.
        List<LastedEntity> olds = lastedDao.queryBuilder().orderDesc(LastedEntityDao.Properties.Id).build().list();
        if (olds != null && olds.size() > 50) {
            lastedDao.delete(olds.get(50));
        }
        // Earlier rows for the same track are removed before the new one is inserted, so a
        // replayed track moves up instead of appearing twice.
        for (LastedEntity entity : olds) {
            if (entity.getMid().equals(musicBean.getId())) {
                lastedDao.delete(entity);
            }
        }
        LastedEntity lastedEntity = new LastedEntity();
        lastedEntity.setMid(musicBean.getId());
        lastedDao.insert(lastedEntity);
    }

    /**
     * Appends recent tracks to musicList in descending id order by resolving each Mid. Digit-only
     * ids are looked up among stored MusicBean rows and others among the FileBean list passed in;
     * an id found in neither is dropped.
     */
    public static void getLastedMusicList(ArrayList<MusicBean> musicList, List<FileBean> mDatas) {
        List<LastedEntity> lastedEntities = MusicApplication.the().getDaoSession().getLastedEntityDao().queryBuilder().orderDesc(LastedEntityDao.Properties.Id).build().list();
        List<MusicBean> allmusic = MusicApplication.the().getDaoSession().getMusicBeanDao().loadAll();
        if (musicList == null) {
            musicList = new ArrayList<>();
        }
        for (LastedEntity entity : lastedEntities) {
            if (TextUtils.isDigitsOnly(entity.getMid())) {
                for (MusicBean music : allmusic) {
                    if (music.getId().equals(entity.getMid())) {
                        musicList.add(music);
                        break;
                    }
                }
            } else {
                for (FileBean fileBean : mDatas) {
                    if (fileBean.music != null && fileBean.music.getId().equals(entity.getMid())) {
                        musicList.add(fileBean.music);
                        break;
                    }
                }
            }
        }
        TreeHelper.checkMusicDownload(musicList);
    }

    /**
     * Returns the seek of the first history row for the track's id, or 0 for a null bean, an empty
     * id or no row.
     */
    public static int getMusicSeek(MusicBean music) {
        if (music == null || TextUtils.isEmpty(music.getId())) {
            return 0;
        }
        List<MusicHistory> musicHistories = MusicApplication.the().getDaoSession().getMusicHistoryDao().queryBuilder().where(MusicHistoryDao.Properties.Mid.eq(music.getId())).build().list();
        int seek = 0;
        if (musicHistories != null && musicHistories.size() > 0) {
            seek = musicHistories.get(0).getSeek();
        }
        return seek;
    }

    /**
     * Same matching as checkMusicFavority, but over FileBean entries, skipping those with no music
     * or no id.
     */
    public static void setFav(List<FileBean> mDatas) {
        List<FavoriteEntity> musicList = MusicApplication.the().getDaoSession().getFavoriteEntityDao().loadAll();
        for (FavoriteEntity entity : musicList) {
            for (FileBean fileBean : mDatas) {
                if (fileBean.music != null && fileBean.music.getId() != null && fileBean.music.getId().equals(entity.getId())) {
                    fileBean.music.setIsfav("1");
                    break;
                }
            }
        }
    }

    /**
     * True only when url names an existing directory; a regular file or a missing path gives
     * false.
     */
    public boolean isFile(String url) {
        File file = new File(url);
        if (file.isDirectory()) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same extension list and case-insensitive test as convertFile2Menu's filter; a name
     * without a dot is never music. Example: "Song.MP3" yields ".MP3", which equals ".mp3"
     * ignoring case.
     */
    public static boolean isMusic(File file) {
        final String filename = file.getName();
        if (filename.contains(".")) {
            final String[] ext = new String[]{".MIDI", ".mp3", ".aac", ".m4a", ".ogg", ".wav",
                    ".wma", ".tta", ".mpc", ".mp4", ".mac", ".mod", ".mid", ".dts", ".aa"};
            for (String s : ext) {
                if (s.equalsIgnoreCase(filename.substring(filename.lastIndexOf(".")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Concatenates every group's course list in order, with no filtering.
     */
    public static ArrayList<MusicBean> getAllMusic(ArrayList<OnlineUtils> util) {
        ArrayList<MusicBean> musics = new ArrayList<>();
        for (OnlineUtils onlineUtils : util) {
            musics.addAll(onlineUtils.course);
        }
        return musics;
    }

    public static List<MusicBean> getMusicBeans(List<OnlineUtils> util) {
        List<MusicBean> musics = new ArrayList<>();
        for (OnlineUtils onlineUtils : util) {
            ArrayList<MusicBean> course = onlineUtils.course;
            // Skips groups with no course, id "-1", or unit name 填空题 or 选择题; the rest pass through
            // TreeHelper.checkMusicDownload before being added.
            if (course == null || onlineUtils.id.equals("-1") || onlineUtils.unit_name.equals("填空题") || onlineUtils.unit_name.equals("选择题")) {
                continue;
            }
            TreeHelper.checkMusicDownload(course);
            musics.addAll(course);
        }
        return musics;
    }
}
