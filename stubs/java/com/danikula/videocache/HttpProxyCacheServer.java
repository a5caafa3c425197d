package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served), written from this app's
 * calls. No local proxy runs: getProxyUrl gives the path of the cached copy when the cache
 * directory holds a complete one (named by Md5FileNameGenerator), and otherwise the source URL
 * itself while a background download fills the cache for next time. The cache keeps at most
 * maxCacheFilesCount files, dropping the oldest. HLS playlists are not cached.
 */
public class HttpProxyCacheServer {
    private static final Set<String> DOWNLOADING = Collections.synchronizedSet(new HashSet<>());

    private final File cacheDir;
    private final int maxFiles;
    private final Md5FileNameGenerator names = new Md5FileNameGenerator();

    private HttpProxyCacheServer(Builder builder) {
        this.cacheDir = builder.cacheDir;
        this.maxFiles = builder.maxFiles;
    }

    public String getProxyUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))
                || url.split("[?#]")[0].endsWith(".m3u8")) return url;
        File cached = new File(cacheDir, names.generate(url));
        if (cached.isFile() && cached.length() > 0) {
            cached.setLastModified(System.currentTimeMillis());
            return cached.getAbsolutePath();
        }
        if (DOWNLOADING.add(cached.getAbsolutePath())) {
            Thread t = new Thread(() -> download(url, cached), "videocache");
            t.setDaemon(true);
            t.start();
        }
        return url;
    }

    private void download(String url, File target) {
        File part = new File(target.getPath() + ".download");
        try {
            cacheDir.mkdirs();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() / 100 == 2) {
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[16384];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                if (part.renameTo(target)) trim();
            }
            c.disconnect();
        } catch (Exception e) {
            // not cached; the source URL keeps being used
        } finally {
            part.delete();
            DOWNLOADING.remove(target.getAbsolutePath());
        }
    }

    private void trim() {
        File[] files = cacheDir.listFiles(f -> f.isFile() && !f.getName().endsWith(".download"));
        if (files == null || files.length <= maxFiles) return;
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length - maxFiles; i++) files[i].delete();
    }

    public static class Builder {
        private File cacheDir;
        private int maxFiles = Integer.MAX_VALUE;

        public Builder(Context context) {
            cacheDir = new File(context.getExternalCacheDir() != null
                    ? context.getExternalCacheDir() : context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxFiles = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
