/*
 * Unpacks a zip into a folder on a background thread and then shows a toast with the outcome.
 * unzip does the work and returns the number of bytes written, or -1 on failure. The caller runs
 * the task with execute, doInBackground calls unzip, and onPostExecute turns the count into the
 * toast text on the main thread. Files are copied entry by entry, and existing files are
 * overwritten only when replaceAll is set.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 类描述：解压下载的课文zip(音频、歌词)
 * Unpacks the zip at in into the folder out in the background. replaceAll overwrites files that
 * exist already (else they are kept); deleteZip removes the zip once it is unpacked. Entries that
 * would land outside out are skipped.
 */
public class ZipExtractorTask extends AsyncTask<Void, Void, Long> {
    private final File input;
    private final File output;
    private final Context context;
    private final boolean replaceAll;
    private final boolean deleteZip;

    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, boolean deleteZip) {
        this.input = new File(in);
        this.output = new File(out);
        this.context = context;
        this.replaceAll = replaceAll;
        this.deleteZip = deleteZip;
    }

    @Override
    protected Long doInBackground(Void... params) {
        return unzip();
    }

    @Override
    protected void onPostExecute(Long count) {
        if (context != null) {
            // Only a negative count counts as failure. A zip of empty files, or one whose files
            // were all kept, writes 0 bytes and still shows "解压完成".
            Toast.makeText(context, count < 0 ? "解压失败" : "解压完成", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return the number of bytes written, -1 when the zip cannot be read
     */
    long unzip() {
        long written = 0;
        // If the target folder cannot be created, the task fails before the zip is opened.
        if (!output.exists() && !output.mkdirs()) {
            return -1;
        }
        try (ZipFile zip = new ZipFile(input)) {
            // The separator is appended so that a sibling such as "out2" cannot pass the prefix
            // test meant for "out".
            String root = output.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(output, entry.getName());
                // Resolves ".." and links. An entry "../x" ends up beside output rather than
                // inside it and is skipped.
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Kept files add nothing to the byte count.
                if (target.exists() && !replaceAll) {
                    continue;
                }
                File parent = target.getParentFile();
                // Parents are created here because a zip need not list a file's directories before
                // the file.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        written += read;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O error partway through, the files already written stay, and the zip is not
            // deleted.
            return -1;
        }
        if (deleteZip) {
            // Runs only after a full pass without an I/O error; a failed delete goes unnoticed.
            input.delete();
        }
        return written;
    }
}
