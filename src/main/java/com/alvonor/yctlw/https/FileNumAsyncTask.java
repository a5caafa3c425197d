/*
 * Counts the files under a list of paths off the main thread by summing FileUtils.getFileNums for
 * each path. The total goes to the listener on the main thread unless the task was cancelled.
 */
package com.alvonor.yctlw.https;

import android.os.AsyncTask;

import com.alvonor.yctlw.utils.FileUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;

import java.io.File;
import java.util.List;

public class FileNumAsyncTask extends AsyncTask<String, Integer, Integer> {
    private List<String> paths;
    private InterfaceUtil.FileNumResultListener fileNumResultListener;

    public FileNumAsyncTask(List<String> paths, InterfaceUtil.FileNumResultListener fileNumResultListener) {
        this.paths = paths;
        this.fileNumResultListener = fileNumResultListener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int fileNum = 0;
        for (String path : paths) {
            // Counts are added per path, so a file reachable from two listed paths is counted once
            // for each of them.
            fileNum += FileUtils.getFileNums(new File(path));
        }
        return fileNum;
    }

    @Override
    protected void onPostExecute(Integer num) {
        super.onPostExecute(num);
        if (isCancelled()) {
            return;
        }
        if (fileNumResultListener != null) {
            fileNumResultListener.onSuccess(num);
        }

    }
}
