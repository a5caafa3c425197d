/*
 * Loads the matching game's levels, in file order, from a JSON asset into a GamePkg, which
 * GameView indexes by level number. An I/O failure, malformed JSON or a missing field becomes an
 * IllegalStateException naming the asset.
 */
package com.alvonor.yctlw.game.keep_look;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取assets中的关卡配置：{"levels":[{"row":2,"col":3,"time":60}, ...]}
 */
public class InnerGameReader {

    /**
     * 一关：行数、列数（行乘列为偶数）和限时（秒）
     */
    public static class Level {
        public final int row;
        public final int col;
        public final int time;

        public Level(int row, int col, int time) {
            this.row = row;
            this.col = col;
            this.time = time;
        }
    }

    public static class GamePkg {
        public final List<Level> levels = new ArrayList<>();
    }

    public static GamePkg readGame(Context context, String assetName) {
        GamePkg pkg = new GamePkg();
        try (InputStream in = context.getAssets().open(assetName)) {
            // All bytes are collected before decoding as UTF-8, so a multibyte character split
            // across two 1024-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray levels = new JSONObject(out.toString("UTF-8")).getJSONArray("levels");
            for (int i = 0; i < levels.length(); i++) {
                JSONObject level = levels.getJSONObject(i);
                // getInt throws JSONException when a key is missing, which the catch below turns
                // into the IllegalStateException.
                pkg.levels.add(new Level(level.getInt("row"), level.getInt("col"), level.getInt("time")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad game config " + assetName, e);
        }
        return pkg;
    }
}
