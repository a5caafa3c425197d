/*
 * Keeps the game area size in static fields shared across the process. Both stay 0 until set, and
 * GameView falls back to the display width while the width is 0.
 */
package com.alvonor.yctlw.game.keep_look;

/**
 * 游戏界面尺寸，由各游戏页面在加载布局前设置
 */
public class Config {
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static void setScreenWidth(int screenWidth) {
        Config.screenWidth = screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        Config.screenHeight = screenHeight;
    }
}
