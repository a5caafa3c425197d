package com.alvonor.yctlw;

/**
 * 应用配置
 */
public class Config {
    /**
     * App version code, sent as the common parameter "version" and as "code" in the version check.
     */
    public static final int version = 1;
    /**
     * Song list (GET, paged with p and ps): SongActivity, SongListDialog.
     */
    public static final String song = "https://api.service.example/api_product/song";
    /**
     * Listening practice list (GET, type, p and ps): SpeechActivity.
     */
    public static final String listen = "https://api.service.example/api_product/listen";
    /**
     * SharedPreferences file of the user's Japanese textbook; callers append "_" + uid.
     */
    public static final String USER_JAPAN_BOOK_SP = "USER_JAPAN_BOOK_SP";
}
