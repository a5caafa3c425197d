/*
 * Turns storage folders into flat lists of FileBean nodes that carry an id, a parent id, a name
 * and a path, so a caller can rebuild a tree of folders and audio files, each audio node carrying
 * a MusicBean. getData fills the instance lists mDatas2/mDatas3/mDatas4 and fileList level by
 * level through getFiles, getTwoFiles and getThreeFiles, numbering nodes with the shared index
 * counter. getMusicBeanFiles walks folders recursively through getMusicFiles with the id counter
 * and looks up stored MusicBeans by MD5 id. The remaining static helpers detect a file's text
 * encoding, write text, count, delete, collect audio files and copy a raw resource.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.bean.FileBean;
import com.alvonor.yctlw.bean.MusicBeanCopy;
import com.alvonor.yctlw.dao.DownloadEntity;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.MusicBeanDao;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mozilla.universalchardet.UniversalDetector;

public class FileUtils {

    private static final String SEPARATOR = File.separator;
    /**
     * Level-0 entries for getData; by the end it also holds the deeper levels, and it becomes the
     * result body.
     */
    private List<FileBean> mDatas2 = new ArrayList<>();
    /**
     * Level-1 entries: subfolders found by getTwoFiles plus the audio files inside level-0
     * folders.
     */
    private List<FileBean> mDatas3 = new ArrayList<>();
    /**
     * Level-2 entries: audio files found inside level-1 folders.
     */
    private List<FileBean> mDatas4 = new ArrayList<>();
    private List<FileBean> mDatas5 = new ArrayList<>();
    /**
     * Result of getMusicBeanFiles, filled recursively by getMusicFiles.
     */
    private List<FileBean> musicFileBeans;
    /**
     * Audio paths with their parent id gathered by the helper scanners; each pass converts and
     * clears it. HashSet iteration order is unspecified, so audio entries can come out in any
     * order.
     */
    private Set<MusicBeanCopy> fileList = new HashSet<>();
    /**
     * Id counter for getData; the helpers also bump it for every child they list, including
     * skipped ones, so ids stay unique but have gaps.
     */
    int index = 0;
    /**
     * Id counter for getMusicBeanFiles; it starts at 1 and is not reset between calls, so a second
     * call continues numbering.
     */
    private int id = 1;

    public List<FileBean> getData(List<String> paths) {
        List<FileBean> mDatas = new ArrayList<>();

        // Fixed header node with id 10000 and parent 0 always comes first; index then becomes 1,
        // so the first real node gets id 2 or higher.
        mDatas.add(new FileBean(10000, 0, "添加文件", ""));
        index = 0;
        index++;

        //先全部添加到mDatas2
        int j = 0;
        for (String s : paths) {//遍历根目录下的文件夹
            Log.i("paths", paths.get(j));
            File f = new File(s);

            // For yc_ycwy, getFiles puts its plain subfolders into mDatas2 with parent 0 and
            // nested yc_ycwy/download folders into mDatas3; each of those is then listed too, with
            // its own id as parent.
            if (f.getName().equals("yc_ycwy")) {//对比yc_ycwy文件夹
                getFiles(s, 0);
                for (FileBean fileBean : mDatas3) {
                    String filePaths = fileBean.getPaths();
                    getFiles(filePaths, fileBean.get_id());
                }
            } else {
                // Any other path is either an audio candidate with parent 0 or a level-0 folder
                // entry.
                if (f.isFile()) {
                    fileList.add(new MusicBeanCopy(f.getPath(), 0));
                } else {
                    index++;
                    mDatas2.add(new FileBean(index, 0, f.getName(), f.getPath()));
                }
            }
            j++;
        }
        //把根目录下的文件加进去
        for (MusicBeanCopy musicBeanCopy : fileList) {
            String mp = musicBeanCopy.getPath();
            File file = new File(mp);
            index++;
            FileBean fileBean = new FileBean(index, 0, file.getName(), file.getPath());
            MusicBean musicBean = new MusicBean();
            musicBean.setUrl(file.getAbsolutePath());
            musicBean.setFileurl(file.getAbsolutePath());
            musicBean.setSize(file.length());
            musicBean.setIslocal(true);
            // The id is the MD5-based name of the absolute path, so the same file always gets the
            // same id.
            musicBean.setId(
                    new Md5FileNameGenerator()
                            .generate(file.getAbsolutePath()));
            musicBean.setDuration(0);
            String filename = file.getName();
            // Only the last extension is removed, and only when the dot is not the first
            // character: "a.b.mp3" gives "a.b", ".mp3" stays ".mp3".
            if (filename.lastIndexOf(".") > 0)
                filename = filename.substring(0, filename.lastIndexOf("."));
            musicBean.setTitle(filename);
            musicBean.setSelected(false);
            fileBean.setMusic(musicBean);
            fileBean.setLever(0);
            mDatas2.add(fileBean);
        }
        fileList.clear();


        // Clears the list before reuse, so folders gathered into it by the first pass are not part
        // of the result.
        mDatas3.clear();
        for (FileBean fileBean : mDatas2) {
            String path1 = fileBean.getPaths();//第二级文件夹
            File file1 = new File(path1);

            if (!file1.isDirectory()) continue;

            // Subfolders of this level-0 folder go to mDatas3 and its audio files to fileList, all
            // with this folder's id as parent.
            getTwoFiles(file1.getPath(), fileBean.get_id());
            //将音频文件添加到mDatas3
            for (MusicBeanCopy musicBeanCopy : fileList) {
                String mp = musicBeanCopy.getPath();
                File file = new File(mp);
                index++;
                FileBean fileBean1 = new FileBean(index,
                        musicBeanCopy.getPid(),
                        file.getName(),
                        file.getPath());
                MusicBean musicBean = new MusicBean();
                musicBean.setUrl(file.getAbsolutePath());
                musicBean.setFileurl(file.getAbsolutePath());
                musicBean.setSize(file.length());
                musicBean.setIslocal(true);
                musicBean.setId(new Md5FileNameGenerator().generate(file.getAbsolutePath()));
                musicBean.setDuration(0);
                String filename = file.getName();
                if (filename.lastIndexOf(".") > 0)
                    filename = filename.substring(0, filename.lastIndexOf("."));
                musicBean.setTitle(filename);
                musicBean.setSelected(false);
                fileBean1.setMusic(musicBean);
                fileBean1.setLever(1);
                mDatas3.add(fileBean1);
            }
            // Cleared per folder so the next folder's files are not converted twice.
            fileList.clear();
        }
        mDatas2.addAll(mDatas3);

        fileList.clear();
        for (FileBean fileBean : mDatas3) {
            String path1 = fileBean.getPaths();//第三级文件夹
            File file1 = new File(path1);

            if (!file1.isDirectory()) continue;

            // Files in mDatas3 are skipped by the check above; only audio directly inside level-1
            // folders is collected, so nothing deeper appears.
            getThreeFiles(file1.getPath(), fileBean.get_id());
            //将音频文件添加到mDatas4
            for (MusicBeanCopy musicBeanCopy : fileList) {
                String mp = musicBeanCopy.getPath();
                File file = new File(mp);
                index++;
                FileBean fileBean1 = new FileBean(index,
                        musicBeanCopy.getPid(),
                        file.getName(),
                        file.getPath());
                MusicBean musicBean = new MusicBean();
                musicBean.setUrl(file.getAbsolutePath());
                musicBean.setFileurl(file.getAbsolutePath());
                musicBean.setSize(file.length());
                musicBean.setIslocal(true);
                musicBean.setId(new Md5FileNameGenerator().generate(file.getAbsolutePath()));
                musicBean.setDuration(0);
                String filename = file.getName();
                if (filename.lastIndexOf(".") > 0)
                    filename = filename.substring(0, filename.lastIndexOf("."));
                musicBean.setTitle(filename);
                musicBean.setSelected(false);
                fileBean1.setMusic(musicBean);
                fileBean1.setLever(2);
                mDatas4.add(fileBean1);
            }
            fileList.clear();
        }
        mDatas2.addAll(mDatas4);
        // Final order: header, then level 0, then level 1, then level 2; the parent ids link them
        // back into a tree.
        mDatas.addAll(mDatas2);

        return mDatas;
    }

    public List<FileBean> getMusicBeanFiles(List<String> paths) {
        musicFileBeans = new ArrayList<>();
        musicFileBeans.add(new FileBean(10000, 0, "添加文件", ""));
        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
        MusicApplication application = MusicApplication.the();
        // Without the application instance only the header is returned, since the DAO cannot be
        // reached.
        if (application == null) return musicFileBeans;
        MusicBeanDao musicBeanDao = application.getDaoSession().getMusicBeanDao();
        for (String s : paths) {//遍历根目录下的文件夹
            File f = new File(s);
            if (f.getName().equals("yc_ycwy")) {//对比yc_ycwy文件夹
                getMusicFiles(s, 0, musicBeanDao, md5);
            } else if (MusicUtil.isMusic(f)) {
                FileBean fileBean = new FileBean(id, 0, f.getName(), f.getPath());
                MusicBean musicBean = new MusicBean();
                // A stored bean with the same MD5 id supplies fileurl, so a saved location takes
                // precedence over the scanned path; url always stays the scanned path.
                MusicBean musicBean2 = musicBeanDao.load(md5.generate(f.getAbsolutePath()));
                if (musicBean2 != null) {
                    musicBean.setFileurl(musicBean2.getFileurl());
                } else {
                    musicBean.setFileurl(f.getAbsolutePath());
                }
                musicBean.setUrl(f.getAbsolutePath());
                musicBean.setSize(f.length());
                musicBean.setIslocal(true);
                musicBean.setId(md5.generate(f.getAbsolutePath()));
                musicBean.setDuration(0);
                String fileName = f.getName();
                if (fileName.lastIndexOf(".") > 0) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }
                musicBean.setTitle(fileName);
                musicBean.setSelected(false);
                fileBean.setMusic(musicBean);
                musicFileBeans.add(fileBean);
                id++;
            }
        }
        return musicFileBeans;
    }

    /**
     * Depth-first: a folder gets its id before its children are numbered, and they use it as
     * parent. For example, folder A with id 5 gives its first file id 6 and parent 5. Folders with
     * the listed names are skipped together with their contents.
     */
    private void getMusicFiles(String path, int pid, MusicBeanDao dao, Md5FileNameGenerator md5) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File file1 : files) {
                if (file1.isDirectory()) {
                    if (file1.getName().equals("lrc")
                            || file1.getName().equals("down")
                            || file1.getName().equals("apk")
                            || file1.getName().equals("Record")
                            || file1.getName().equals("silent")
                            || file1.getName().equals("iflytek")
                            || file1.getName().equals("temp")) {
                        continue;
                    }
                    Log.i("FilePath", file1.getPath());
                    musicFileBeans.add(new FileBean(id, pid, file1.getName(), file1.getPath()));
                    // The folder's id is kept before the increment so it can be passed down as the
                    // children's parent.
                    int i = id;
                    id++;
                    getMusicFiles(file1.getPath(), i, dao, md5);
                } else if (MusicUtil.isMusic(file1)) {
                    FileBean fileBean = new FileBean(id, pid, file1.getName(), file1.getPath());
                    MusicBean musicBean = new MusicBean();
                    MusicBean musicBean2 = dao.load(md5.generate(file1.getAbsolutePath()));
                    if (musicBean2 != null) {
                        musicBean.setFileurl(musicBean2.getFileurl());
                    } else {
                        musicBean.setFileurl(file1.getAbsolutePath());
                    }
                    musicBean.setUrl(file1.getAbsolutePath());
                    musicBean.setSize(file1.length());
                    musicBean.setIslocal(true);
                    musicBean.setId(md5.generate(file1.getAbsolutePath()));
                    musicBean.setDuration(0);
                    String fileName = file1.getName();
                    if (fileName.lastIndexOf(".") > 0) {
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    musicBean.setTitle(fileName);
                    musicBean.setSelected(false);
                    fileBean.setMusic(musicBean);
                    musicFileBeans.add(fileBean);
                    id++;
                }
            }
        }
    }

    public static List<String> getFilePathWav(String currentRoot) {
        File f = new File(currentRoot);
        List<String> paths = new ArrayList<>();

        // A missing folder is created and null is returned instead of an empty list, so callers
        // must handle null. Only audio directly in the folder is listed.
        if (!f.exists()) {
            f.mkdirs();
            return null;
        }
        File[] files = f.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (MusicUtil.isMusic(file))
                    paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    //获取一个文件夹下的子文件夹和音频文件
    private void getFiles(String filePath, int pid) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files.length > 0) {
            for (File file1 : files) {
                // Bumped for each child, even ones that are skipped, so every entry made here has
                // a distinct id.
                index++;
                if (file1.isDirectory()) {
                    if (file1.getName().equals("yc_ycwy") || file1.getName().equals("download")) {
                        // Nested yc_ycwy or download folders are kept only if non-empty, always
                        // with parent 0, for the second scan in getData.
                        if (file1.listFiles().length > 0)
                            mDatas3.add(new FileBean(index, 0, file1.getName(), file1.getPath()));
                    } else if (file1.getName().equals("lrc")) {

                    } else {
                        if (file1.listFiles().length > 0)
                            mDatas2.add(new FileBean(index, pid, file1.getName(), file1.getPath()));
                    }
                } else if (MusicUtil.isMusic(file1)) {
                    // Audio files are only collected here; getData turns them into FileBeans
                    // afterwards.
                    fileList.add(new MusicBeanCopy(file1.getPath(), pid));
                }
            }
        }
    }

    //获取二级文件夹下的子文件夹和音频文件
    private void getTwoFiles(String filePath, int pid) {
        File file = new File(filePath);

        File[] files = file.listFiles();
        if (files.length > 0) {
            for (File file1 : files) {
                index++;
                if (file1.isDirectory()) {
                    // lrc folders are ignored; other non-empty folders become level-1 entries
                    // under pid.
                    if (file1.getName().equals("lrc")) {

                    } else {
                        if (file1.listFiles().length > 0)
                            mDatas3.add(new FileBean(index, pid, file1.getName(), file1.getPath()));
                    }
                } else if (MusicUtil.isMusic(file1)) {
                    fileList.add(new MusicBeanCopy(file1.getPath(), pid));
                }
            }
        }
    }

    private void getThreeFiles(String filePath, int pid) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files.length > 0) {
            for (File file1 : files) {
                index++;
                if (file1.isDirectory()) {
                    // Both branches are empty, so directories add nothing; only audio files are
                    // collected at this depth.
                    if (file1.getName().equals("lrc") || file1.listFiles().length <= 0) {

                    } else {

                    }
                } else if (MusicUtil.isMusic(file1)) {
                    fileList.add(new MusicBeanCopy(file1.getPath(), pid));
                }
            }
        }
    }

    /**
     * 重命名文件名
     */
    public static void chageFileName(String dir, File file) {
        // Renames the file at path dir to file; renameTo's boolean result is discarded, so a
        // failed rename goes unnoticed.
        File src = new File(dir);
        src.renameTo(file);
    }

    public static String getFileIncode(File file) {
        if (!file.exists()) {
            System.err.println("getFileIncode: file not exists!");
            // "utf-8" is the fallback for a missing file, for no detected charset and for any
            // exception.
            return "utf-8";
        }
        byte[] buf = new byte[4096];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            // Feeds the file in 4096-byte chunks until EOF or until the detector is sure; dataEnd
            // then lets it decide on partial data.
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            String encoding = detector.getDetectedCharset();
            if (encoding != null) {
                System.out.println("Detected encoding = " + encoding);
            } else {
                System.out.println("No encoding detected.");
                encoding = "utf-8";
            }

            detector.reset();

            return encoding;
        } catch (Exception e) {
            e.printStackTrace();
            return "utf-8";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writerFile(String dir, String fileName, boolean ismargin, String str) {
        File dirFile = new File(dir);
        // fileName is appended to dir directly, so dir needs a trailing separator. ismargin true
        // appends, false overwrites, and text is always written as UTF-8; errors are printed, not
        // thrown.
        File datafile = new File(dir + fileName);
        BufferedWriter bw = null;
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (!datafile.exists()) {
            try {
                datafile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            bw = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(datafile, ismargin), "UTF-8"));
            bw.write(str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取文件夹内所有文件的数量
     */
    public static int getFileNums(File dir) {
        // Counts regular files at every depth; folders themselves are not counted. A folder with 2
        // files and a subfolder holding 3 gives 5; null from listFiles gives 0.
        File[] files = dir.listFiles();
        int length = 0;
        if (files == null) return length;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    length = length + getFileNums(files[i]);
                } else {
                    length++;
                }
            }
        }
        return length;
    }

    /**
     * @param file 文件对象，可能是目录或文件
     */
    public static void RecursionDeleteFile(File file, boolean isDeleteTopDir
            , InterfaceUtil.FileDeleteResultListener fileDeleteResultListener) {
        // The listener gets one onSuccess per regular file deleted, none for folders. Children are
        // always deleted with isDeleteTopDir true, and an empty folder is deleted even when
        // isDeleteTopDir is false.
        if (file.isFile()) {
            file.delete();
            if (fileDeleteResultListener != null)
                fileDeleteResultListener.onSuccess();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File childFile2 : childFile) {
                RecursionDeleteFile(childFile2, true, fileDeleteResultListener);
            }
            if (isDeleteTopDir) file.delete();
        }
    }

    /**
     * 递归查询文件夹所有大于minSize的歌曲
     */
    public static List<MusicBean> getPathMusic(String dirPath, long minSize) {
        List<MusicBean> musicBeans = new ArrayList<>();
        File file = new File(dirPath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File file1 : files) {
                if (file1.isDirectory()) {
                    musicBeans.addAll(getPathMusic(file1.getPath(), minSize));
                } else if (MusicUtil.isMusic(file1) && file1.length() > minSize) {
                    MusicBean musicBean = fileToMusicBean(file1);
                    musicBeans.add(musicBean);
                }
            }
        }
        return musicBeans;
    }

    public static MusicBean fileToMusicBean(File f) {
        MusicBean musicBean = new MusicBean();
        musicBean.setFileurl(f.getAbsolutePath());
        musicBean.setUrl(f.getAbsolutePath());
        musicBean.setSize(f.length());
        musicBean.setIslocal(true);
        // Both the update time and the download state are set to the same fixed string.
        musicBean.updatetime = "1497801600";
        musicBean.setId(Utils.getMD5String(f.getAbsolutePath()));
        // Unlike the scanners above, the title keeps the file extension.
        musicBean.setTitle(f.getName());

        DownloadEntity downloadEntity = new DownloadEntity();
        downloadEntity.setFileurl(f.getAbsolutePath());
        // The download entity uses the MD5 of the file name, while the music id uses the MD5 of
        // the full path.
        downloadEntity.setMd5_name(Utils.getMD5String(f.getName()));
        downloadEntity.setMusic_id(musicBean.getId());
        downloadEntity.setSize(musicBean.getSize());
        downloadEntity.setState("1497801600");
        musicBean.downloadEntity = downloadEntity;

        return musicBean;
    }

    /**
     * 从raw里复制文件到SD卡中。
     *
     * @param rawFileId raw文件的ID
     * @param filename  文件名
     * @param path      SD卡路径
     */
    public static void copyFilesFromRaw(Context context, int rawFileId, String filename, String path) {
        InputStream inputStream = context.getResources().openRawResource(rawFileId);
        File file = new File(path);
        if (!file.exists()) {
            // Creates the target folder first so the copy has somewhere to write.
            file.mkdirs();
        }
        // 拷贝到sdcard。
        File assetFile = new File(path + SEPARATOR + filename);
        // Utils.readInputStream writes the resource stream to path + separator + filename.
        Utils.readInputStream(path + SEPARATOR + filename, inputStream);
    }
}
