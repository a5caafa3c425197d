package com.alvonor.yctlw.utils;

import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.MusicApplication;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * Adds the same common request parameters to GET and POST form builders. "os" is "pad" or
 * "android" depending on MusicApplication.isPad; "language=japan" is added only when the
 * application's process name matches; and "version" comes from Config.version.
 */
public class MusicOkHttpUtil {
    public static void addCommonParams(GetBuilder builder) {
        if (MusicApplication.isPad) {
            builder.addParams("os", "pad");
        } else {
            builder.addParams("os", "android");
        }
        // The null check skips the language parameter when no application instance is available,
        // instead of failing.
        if (null != MusicApplication.the() && "com.alvonor.yctlw.japan".equals(MusicApplication.the().getApplicationInfo().processName)) {
            builder.addParams("language", "japan");
        }
        // Concatenating with "" turns version into a string whatever its type.
        builder.addParams("version", "" + Config.version);
    }

    /**
     * Separate overload because the two builder types are unrelated; parameter changes must be
     * made in both.
     */
    public static void addCommonParams(PostFormBuilder builder) {
        if (MusicApplication.isPad) {
            builder.addParams("os", "pad");
        } else {
            builder.addParams("os", "android");
        }
        if (null != MusicApplication.the() && "com.alvonor.yctlw.japan".equals(MusicApplication.the().getApplicationInfo().processName)) {
            builder.addParams("language", "japan");
        }
        builder.addParams("version", "" + Config.version);
    }
}
