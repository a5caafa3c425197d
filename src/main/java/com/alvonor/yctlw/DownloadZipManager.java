/*
 * Downloads a lyric or archive file into a folder chosen from its URL and unzips finished .zip
 * files. downloadZip decrypts any source not starting with http through CryptAES, then enqueues
 * the task on a serial FileDownloader queue bound to queueTarget, with the Context at tag 1 and
 * the local path at tag 2. queueTarget shows toasts for start, progress and success and, for a
 * .zip, hands the file to ZipExtractorTask.
 */
package com.alvonor.yctlw;

import android.content.Context;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.alvonor.yctlw.crypt.CryptAES;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.ZipExtractorTask;

public class DownloadZipManager {

    /**
     * volatile with the double check below means a thread never sees a partly built instance, and
     * at most one is created.
     */
    private static volatile DownloadZipManager instance;

    public static DownloadZipManager getInstance() {
        if (instance == null) {
            synchronized (DownloadZipManager.class) {
                if (instance == null) {
                    instance = new DownloadZipManager();
                }
            }
        }
        return instance;
    }

    public void downloadZip(String srcUrl, FileDownloader fileDownloader, Context context) {
        String url;
        // Any source not beginning with http is treated as an encrypted URL.
        if (!srcUrl.startsWith("http")) {
            url = CryptAES.AES_Decrypt("AES_KEY_HERE_16B", srcUrl);
        } else {
            url = srcUrl;
        }
        String localPath = MusicUtil.getUserDir();
        String fileName = "";
        // the local file name is taken from the decrypted url when available
        String[] split = (url != null ? url : srcUrl).split("/");
        // If decryption yields null, localPath stays the user dir and the file name comes from
        // srcUrl.
        if (url != null) {
            // .lrc files go to lrc/; .zip and .rar get download/<name without extension>/, e.g. a
            // URL ending in /pack.zip is saved as download/pack/pack.zip.
            if (url.contains(".lrc")) {
                localPath = localPath + "lrc/";
            } else if (url.contains(".zip")) {
                if (split.length > 0) {
                    fileName = split[split.length - 1];
                    fileName = fileName.endsWith(".zip") ? fileName.replace(".zip", "") : null;
                    localPath = localPath + "download/" + fileName + "/";
                }
            } else if (url.contains(".rar")) {
                if (split.length > 0) {
                    fileName = split[split.length - 1];
                    fileName = fileName.endsWith(".rar") ? fileName.replace(".rar", "") : null;
                    localPath = localPath + "download/" + fileName + "/";
                }
            }
        }

        // The local file name is always the last segment of the URL.
        String path = localPath + split[split.length - 1];
        FileDownloader.getImpl().create(url).setPath(path)
                .setListener(queueTarget)
                .setTag(1, context)
                .setTag(2, path)
                .asInQueueTask().enqueue();
        // The serial start makes several downloadZip calls download one after another.
        FileDownloader.getImpl().start(queueTarget, true);
    }

    final FileDownloadListener queueTarget = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            Context callBack = (Context) task.getTag(1);
            Toast.makeText(callBack, "开始下载", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Context callBack = (Context) task.getTag(1);
            if (totalBytes > 0) {
                // A toast appears on every progress callback, e.g. 25 of 100 bytes shows 25%.
                Toast.makeText(callBack, (soFarBytes * 100L) / totalBytes + "%", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Context callBack = (Context) task.getTag(1);
            Toast.makeText(callBack, "下载成功", Toast.LENGTH_SHORT).show();
            String path = (String) task.getTag(2);

            String[] split = path.split("/");
            // Only .zip files are extracted; .lrc and .rar downloads stay as downloaded.
            if (path != null && path.endsWith(".zip")) {
                String endPath = "";
                // The target depends on words in the path: lrc anywhere picks lrc/, else mp3 picks
                // the user dir, else the archive's own folder, e.g. download/pack/pack.zip
                // extracts into download/pack/.
                if (path.contains("lrc")) {
                    endPath = MusicUtil.getUserDir() + "lrc/";
                } else if (path.contains("mp3")) {
                    endPath = MusicUtil.getUserDir();
                } else {
                    String endName = split[split.length - 1];
                    endPath = path.substring(0, path.length() - endName.length());
                }
                ZipExtractorTask zipExtractorTask = new ZipExtractorTask(path, endPath, callBack, true, true);
                zipExtractorTask.execute();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {

        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };
}
