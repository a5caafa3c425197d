/*
 * Deletes a list of paths on a background thread while a caller-supplied ProgressDialog counts
 * successful deletions. onPreExecute shows the dialog, and doInBackground passes each path to
 * FileUtils.RecursionDeleteFile. Each success callback publishes a tick, which onProgressUpdate
 * adds to the dialog. onPostExecute then dismisses the dialog and reports to the listener.
 */
package com.alvonor.yctlw.https;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.alvonor.yctlw.utils.FileUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;

import java.io.File;
import java.util.List;

public class FileDeleteAsyncTask extends AsyncTask<String, Integer, Boolean> {
    private ProgressDialog progressDialog;
    /**
     * Paths come from this list, not from the execute() arguments, which doInBackground ignores.
     */
    private List<String> paths;
    private InterfaceUtil.FileDeleteResultListener deleteResultListener;

    public FileDeleteAsyncTask(ProgressDialog progressDialog, List<String> paths, InterfaceUtil.FileDeleteResultListener deleteResultListener) {
        this.progressDialog = progressDialog;
        this.paths = paths;
        this.deleteResultListener = deleteResultListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        for (String path : paths) {
            FileUtils.RecursionDeleteFile(new File(path), true, new InterfaceUtil.FileDeleteResultListener() {
                @Override
                public void onSuccess() {
                    // Publishes with no values. onProgressUpdate ignores the values and adds one
                    // to the dialog for each call, so the bar moves one step per success callback.
                    publishProgress();
                }

                @Override
                public void onError(String error) {

                }
            });
        }
        // The result is true in every case, because errors delivered to onError do not change it.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        this.progressDialog.dismiss();
        // The listener is told of success here, once doInBackground has finished deleting.
        if (deleteResultListener != null) {
            deleteResultListener.onSuccess();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(progressDialog.getProgress() + 1);
    }
}
