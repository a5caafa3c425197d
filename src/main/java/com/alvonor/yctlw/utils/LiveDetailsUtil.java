package com.alvonor.yctlw.utils;

/**
 * 类描述：直播详情(gson.LiveDetailsGson.live); no field of it is read by the app.
 */
public class LiveDetailsUtil {
}
