/*
 * Distinct integer request codes 700 to 707, so a handler that compares request codes can tell
 * which request a result belongs to.
 */
package com.alvonor.yctlw.utils;

public class RequestCodeUtils {
    public static final int UserSetCode = 700;
    public static final int HotSearchCode = 701;
    public static final int HotTeacherSearchCode = 702;
    public static final int FriendToScanCode = 703;
    public static final int GroupUserCode = 704;

    /**
     * 跳转安装界面请求码
     */
    public final static int INSTALL_APK_REQUESTCODE = 705;

    /**
     * 未知来源安装包权限
     */
    public final static int GET_UNKNOWN_APP_SOURCES = 706;
    /**
     * 视频观看分享海报
     */
    public final static int SHARE_VIDEO_WATCH = 707;
}
