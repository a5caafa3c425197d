/*
 * Finds or fetches the lyrics file for an item at a given score and hands the parsed LrcBean to a
 * registered listener. downLoaderLrc builds the local path from the user dir, title, score type
 * name and id. If that file exists it is parsed at once; otherwise the URL from LrcParser is
 * fetched with OkHttp into the same path, passed through LrcParser.encodeLrc and then parsed.
 * Results and errors reach the caller only through DownLoaderListener, so setDownLoaderListener
 * must be called first or they are dropped; getDownLrcBean and getLrcBeanPath are synchronous
 * helpers that use no listener.
 */
package com.alvonor.yctlw.utils;

import android.text.TextUtils;

import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class DownLoaderLrcUtil {
    private DownLoaderListener downLoaderListener;

    /**
     * A null musicBean is reported through the listener as an error and nothing else happens.
     */
    public void downLoaderLrc(MusicBean musicBean, int score) {
        if (musicBean == null) {
            if (downLoaderListener != null) downLoaderListener.onError("没有该音频数据");
            return;
        }
        // The type name sits between title and id, so each score has its own file: title "A", id
        // "7" gives userDir + "lrc/A" + typename + "7.lrc".
        String typename = LrcParser.getLrcTypeName(score);
        StringBuilder filepath = new StringBuilder(MusicUtil.getUserDir()).append("lrc/")
                .append(musicBean.getTitle())
                .append(typename)
                .append(musicBean.getId())
                .append(".lrc");
        File file = new File(filepath.toString());
        // A cached file is parsed and reported on the calling thread before this method returns; a
        // download reports later, from the HTTP callback.
        if (file.exists()) {
            getLrcBean(filepath.toString());
        } else {
            String scoreurl = LrcParser.getLrcUrl(musicBean, score);
            // Directory and file name are passed separately for FileCallBack, but they join to the
            // same string as filepath, so the next call finds the saved file.
            downLrcFile(MusicUtil.getUserDir() + "lrc/",
                    musicBean.getTitle()
                            + typename
                            + musicBean.getId() + ".lrc",
                    scoreurl);
        }
    }


    /**
     * 获得文件的路径
     */
    public String getLrcBeanPath(MusicBean musicBean, int score) {
        // Same path rule as downLoaderLrc, used to locate the file without downloading it.
        StringBuilder filepath = new StringBuilder(MusicUtil.getUserDir()).append("lrc/")
                .append(musicBean.getTitle())
                .append(LrcParser.getLrcTypeName(score))
                .append(musicBean.getId())
                .append(".lrc");
        return filepath.toString();
    }

    /**
     * 获得文件的路径
     */
    public String getLrcBeanPath(String musictitle, String musicid, int score) {
        StringBuilder filepath = new StringBuilder(MusicUtil.getUserDir()).append("lrc/")
                .append(musictitle)
                .append(LrcParser.getLrcTypeName(score))
                .append(musicid)
                .append(".lrc");
        return filepath.toString();
    }

    /**
     * 根据路径解析获得歌词对象
     */
    public  LrcBean getDownLrcBean(String path) {
         // Returns the parser result directly; the second argument tells the parser whether a
         // sibling ".tmp" file exists.
         LrcBean lrcBean = LrcParser.parserLrcFromFile(
                 path,
                 new File(path + ".tmp").exists(), "DownLoaderLrcUtil");
         return lrcBean;
    }

    /**
     * 根据路径解析获得歌词对象
     */
    private void getLrcBean(String filepath) {
        LrcBean lrcBean = LrcParser.parserLrcFromFile(filepath,
                new File(filepath + ".tmp").exists(), "DownLoaderLrcUtil");
        if (downLoaderListener != null) downLoaderListener.onComplete(lrcBean);
    }

    /**
     * 设置歌词下载监听器
     */
    public void setDownLoaderListener(DownLoaderListener downLoaderListener) {
        this.downLoaderListener = downLoaderListener;
    }

    /**
     * 异步下歌词文件
     */
    public void downLrcFile(final String path, final String lrcname, String scoreurl) {
        // A null or empty URL is reported as a network error without any request being made.
        if (TextUtils.isEmpty(scoreurl)) {
            if (downLoaderListener != null) downLoaderListener.onError("网络连接错误");
            return;
        }
        OkHttpUtils
                .get()
                .url(scoreurl)
                .build()
                .execute(new FileCallBack(path, lrcname) {
                    @Override
                    public void onResponse(File response, int id) {
                        // The saved file is run through encodeLrc before it is parsed, so parsing
                        // always sees the converted content.
                        LrcParser.encodeLrc(path + lrcname);
                        getLrcBean(path + lrcname);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Every failure gives the same fixed message; the exception itself is not
                        // passed on.
                        if (downLoaderListener != null) downLoaderListener.onError("网络连接错误");
                    }
                });
    }

    public interface DownLoaderListener {
        void onComplete(LrcBean lrcBean);

        void onError(String error);
    }
}
