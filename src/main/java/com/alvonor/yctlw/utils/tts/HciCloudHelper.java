package com.alvonor.yctlw.utils.tts;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 类描述：灵云(HciCloud)能力的公共部分：上下文与识别资源
 */
public class HciCloudHelper {
    /**
     * Assets folder that holds the recognition resources.
     */
    private static final String RESOURCE_DIR = "sinovoice";
    protected static Context mContext;

    public static void setContext(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Copies the recognition resources of the assets folder "sinovoice" into dataPath; files
     * already there are kept.
     */
    public static void copyAssetsFiles(Context context, String dataPath) {
        File dir = new File(dataPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String[] names;
        try {
            names = context.getAssets().list(RESOURCE_DIR);
        } catch (IOException e) {
            return;
        }
        if (names == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (String name : names) {
            File target = new File(dir, name);
            if (target.exists()) {
                continue;
            }
            try (InputStream in = context.getAssets().open(RESOURCE_DIR + "/" + name);
                 OutputStream out = new FileOutputStream(target)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // A sub-folder or an unreadable entry is not a resource file.
                target.delete();
            }
        }
    }
}
