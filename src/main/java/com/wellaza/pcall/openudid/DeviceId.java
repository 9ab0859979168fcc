/*
 * Creates a random identifier on first use and stores it in the setting preferences, so it stays
 * the same until the app data is cleared. init must run before getId, which returns null until
 * then.
 */
package com.wellaza.pcall.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaza.pcall.bapplication.AppConstants;

import java.util.UUID;

/**
 * 设备标识：每次安装生成一次，保存在设置里
 */
public class DeviceId {
    private static String id;

    public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AppConstants.PREF_SETTING, Context.MODE_PRIVATE);
        id = preferences.getString(AppConstants.KEY_DEVICE_ID, null);
        if (id == null) {
            // A random UUID with its dashes removed gives 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before init returns.
            preferences.edit().putString(AppConstants.KEY_DEVICE_ID, id).commit();
        }
    }

    public static String getId() {
        return id;
    }
}
