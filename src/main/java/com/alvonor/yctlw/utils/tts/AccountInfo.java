package com.alvonor.yctlw.utils.tts;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：灵云(HciCloud)账号信息
 * Read from the app's assets file AccountInfo.txt, one "key=value" a line (appKey, developerKey,
 * cloudUrl, capKey). Without that file no account is loaded and handwriting stays off.
 */
public class AccountInfo {
    private static final String ACCOUNT_FILE = "AccountInfo.txt";
    private static AccountInfo mInstance;
    private final Map<String, String> account = new HashMap<>();

    public static AccountInfo getInstance() {
        if (mInstance == null) {
            mInstance = new AccountInfo();
        }
        return mInstance;
    }

    /**
     * @return true when the file is there and names appKey, developerKey, cloudUrl and capKey
     */
    public boolean loadAccountInfo(Context context) {
        account.clear();
        try (InputStream in = context.getAssets().open(ACCOUNT_FILE);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int index = line.indexOf('=');
                if (line.isEmpty() || line.startsWith("#") || index <= 0) {
                    continue;
                }
                account.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
        } catch (IOException e) {
            return false;
        }
        return has("appKey") && has("developerKey") && has("cloudUrl") && has("capKey");
    }

    private boolean has(String key) {
        String value = account.get(key);
        return value != null && !value.isEmpty();
    }

    public String getAppKey() {
        return account.get("appKey");
    }

    public String getDeveloperKey() {
        return account.get("developerKey");
    }

    public String getCloudUrl() {
        return account.get("cloudUrl");
    }

    public String getCapKey() {
        return account.get("capKey");
    }
}
